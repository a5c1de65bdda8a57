/*
 * Single-method callback that is handed a Docker wrapper to configure.
 */
package com.atlassian.plantemplates.extensions.builders

interface DockerConsumer {
    void accept(Docker docker)
}
