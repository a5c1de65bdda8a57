package com.atlassian.plantemplates.extensions.upload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that the annotated type wants its result to be
 * uploaded onto the server at the given path.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Repeatable(UploadOntoMultipleServers.class)
public @interface UploadOnto
{
    /**
     * @return the path to upload onto
     */
    String value();
}
