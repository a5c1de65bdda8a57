package com.atlassian.plantemplates.extensions.instantiate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allows a type to be annotated with multiple
 * {@link InstantiateBy} instances.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( {ElementType.TYPE})
public @interface InstantiateMultipleTimes
{

    // Filled in by the compiler for repeated InstantiateBy; its retention and targets must stay
    // compatible with InstantiateBy's or compilation fails.
    InstantiateBy[] value();
}
