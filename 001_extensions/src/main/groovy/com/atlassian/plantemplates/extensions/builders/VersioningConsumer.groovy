/*
 * Callback that Versioning.add runs against a versioning object to apply reusable settings.
 */
package com.atlassian.plantemplates.extensions.builders

interface VersioningConsumer {
    void accept(Versioning versioning)
}
