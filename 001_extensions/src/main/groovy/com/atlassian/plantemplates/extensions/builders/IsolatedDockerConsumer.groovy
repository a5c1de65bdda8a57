/*
 * Callback that configures an IsolatedDocker, run in order by IsolatedDocker.add.
 */
package com.atlassian.plantemplates.extensions.builders

interface IsolatedDockerConsumer {
    void accept(IsolatedDocker isolatedDocker)
}
