/*
 * Single-method callback that receives a MiscellaneousConfiguration wrapper to configure it.
 */
package com.atlassian.plantemplates.extensions.builders

interface MiscellaneousConfigurationConsumer {
    void accept(MiscellaneousConfiguration miscConfig)
}
