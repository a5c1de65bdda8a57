/*
 * Builds a map for a variable-injection task and appends it to a job. The constructor registers
 * the builder with BuilderFinaliser. Fields default to local scope and the "inject" namespace.
 * Unlike CommandTaskBuilder, toMap does not finalise; only addTask does, after adding the task.
 */
package com.atlassian.plantemplates.extensions

import com.atlassian.plantemplates.extensions.builders.Job
import com.atlassian.plantemplates.extensions.builders.JobConsumer
import com.atlassian.plantemplates.extensions.utils.BuilderFinaliser

class InjectBambooVariablesTaskBuilder implements JobConsumer {
    public static final def SCOPE_LOCAL = "LOCAL"
    /**
     * The plan-level scope is sent as the string "RESULT".
     */
    public static final def SCOPE_PLAN = "RESULT"

    private String filePath
    private String description
    private String scope = SCOPE_LOCAL
    private String namespace = "inject"

    InjectBambooVariablesTaskBuilder() {
        BuilderFinaliser.instance.registerBuilder(this)
    }

    Map toMap()
    {
        // Every key is always present, so an unset filePath or description goes out as null.
        // taskDisabled is fixed at "false".
        [
                createTaskKey: "com.atlassian.bamboo.plugins.bamboo-variable-inject-plugin:inject",
                type: "custom",
                scope: scope,
                description: description,
                filePath: filePath,
                taskDisabled: "false",
                namespace: namespace
        ]
    }

    InjectBambooVariablesTaskBuilder filePath(final String path) {
        this.filePath = path
        return this
    }

    InjectBambooVariablesTaskBuilder description(final String description) {
        this.description = description
        return this
    }

    InjectBambooVariablesTaskBuilder scope(final String scope) {
        this.scope = scope
        return this
    }

    InjectBambooVariablesTaskBuilder namespace(final String namespace) {
        this.namespace = namespace
        return this
    }

    void addTask(Job job) {
        job.task(toMap())

        // Reached only after job.task returns; if it throws, the builder stays unfinalised.
        BuilderFinaliser.instance.finaliseBuilder(this)
    }

    @Deprecated
    def rightShift(final Job job) {
        addTask(job)
    }

    @Override
    void accept(Job job) {
        addTask(job)
    }
}
