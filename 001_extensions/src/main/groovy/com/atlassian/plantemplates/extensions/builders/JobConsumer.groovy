/*
 * Single-method callback that Job.add invokes with the job wrapper being configured.
 */
package com.atlassian.plantemplates.extensions.builders

interface JobConsumer {
    void accept(Job job)
}
