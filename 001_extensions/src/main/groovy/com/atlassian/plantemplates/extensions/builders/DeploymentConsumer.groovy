/*
 * Single-method callback that is handed a Deployment to act on.
 */
package com.atlassian.plantemplates.extensions.builders

interface DeploymentConsumer {
    void accept(Deployment deployment)
}
