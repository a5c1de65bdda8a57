package com.atlassian.plantemplates.extensions.instantiate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that the annotated type is to be instantiated by the given
 * {@link InstantiateProxy}.
 *
 */
@Retention (RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Repeatable(InstantiateMultipleTimes.class)
public @interface InstantiateBy
{

    // Being repeatable, two or more of these on one type are wrapped in InstantiateMultipleTimes,
    // so read them with getAnnotationsByType, not getAnnotation.
    Class<? extends InstantiateProxy> value();
}
