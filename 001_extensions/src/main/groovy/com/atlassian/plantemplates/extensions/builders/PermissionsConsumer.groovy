/*
 * Reusable set of permission entries, applied to Permissions by add.
 */
package com.atlassian.plantemplates.extensions.builders

interface PermissionsConsumer {
    void accept(Permissions permissions)
}
