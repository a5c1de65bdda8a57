/*
 * Builds a Bamboo command-task definition as a map and appends it to a job. Both constructors
 * register the builder with the shared BuilderFinaliser. The fluent setters then fill the fields.
 * toMap assembles the map and reports the builder to finaliseBuilder. accept, addTask and the
 * deprecated >> operator all pass that map to job.task.
 */
package com.atlassian.plantemplates.extensions

import com.atlassian.plantemplates.extensions.builders.Job
import com.atlassian.plantemplates.extensions.builders.JobConsumer
import com.atlassian.plantemplates.extensions.utils.BuilderFinaliser

class CommandTaskBuilder implements JobConsumer
{
    private String description
    private String environmentVariables
    private String argument
    private String workingSubDirectory
    // Stays "custom" unless the two-argument constructor supplies another type.
    private String type = "custom"
    private String label
    private boolean _final = false

    CommandTaskBuilder(String label) {
        this.label = label

        BuilderFinaliser.instance.registerBuilder(this)
    }

    CommandTaskBuilder(String type, String label) {
        this.type = type
        this.label = label

        BuilderFinaliser.instance.registerBuilder(this)
    }

    CommandTaskBuilder description(final String description) {
        this.description = description
        return this
    }

    CommandTaskBuilder environmentVariables(final String environmentVariables) {
        this.environmentVariables = environmentVariables
        return this
    }

    CommandTaskBuilder argument(final String argument) {
        this.argument = argument
        return this
    }

    CommandTaskBuilder workingSubDirectory(final String workingSubDirectory) {
        this.workingSubDirectory = workingSubDirectory
        return this
    }

    CommandTaskBuilder setFinal(final boolean val) {
        this._final = val
        return this
    }

    void addTask(Job job) {
        job.task(toMap())
    }

    @Deprecated
    def rightShift(final Job job) {
        addTask(job)
    }

    Map toMap() {
        // description and createTaskKey are always present, description even when null. The later
        // keys are added only when Groovy truth holds, so null or empty strings are left out.
        Map res = [description: description, createTaskKey: "com.atlassian.bamboo.plugins.scripttask:task.builder.command"]

        if(type) {
            res["type"] = type
        }

        if(label) {
            res["label"] = label
        }

        if(environmentVariables) {
            res['environmentVariables'] = environmentVariables
        }

        if(argument) {
            res['argument'] = argument
        }

        if(workingSubDirectory) {
            res['workingSubDirectory'] = workingSubDirectory
        }

        // The key appears only when the flag is true, and then as the string "true". false omits
        // it.
        if(_final) {
            res['final'] = _final.toString()
        }

        // Runs on every toMap call, including direct calls whose map never reaches a job.
        BuilderFinaliser.instance.finaliseBuilder(this)
        res
    }

    @Override
    void accept(Job job) {
        addTask(job)
    }
}
