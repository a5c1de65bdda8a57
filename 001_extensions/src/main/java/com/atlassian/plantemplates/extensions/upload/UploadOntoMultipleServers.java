package com.atlassian.plantemplates.extensions.upload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allows a type to be annotated with multiple
 * {@link UploadOnto} instances, so as to upload onto multiple
 * servers.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface UploadOntoMultipleServers
{

    // Filled in by the compiler when UploadOnto is repeated, one element per path;
    // getAnnotationsByType reads single and repeated uses alike.
    UploadOnto[] value();
}
