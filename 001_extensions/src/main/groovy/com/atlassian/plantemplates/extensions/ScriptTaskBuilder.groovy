/*
 * Builds a Bamboo inline script-task definition as a map. The constructor registers the builder
 * with the shared BuilderFinaliser, the fluent setters fill the fields, and toMap assembles the
 * map and reports the builder to finaliseBuilder.
 */
package com.atlassian.plantemplates.extensions

import com.atlassian.plantemplates.extensions.utils.BuilderFinaliser

class ScriptTaskBuilder {
    private String description
    private String argument
    private String scriptBody

    ScriptTaskBuilder() {
        BuilderFinaliser.instance.registerBuilder(this)
    }

    ScriptTaskBuilder description(final String description) {
        this.description = description
        return this
    }

    ScriptTaskBuilder argument(final String argument) {
        this.argument = argument
        return this
    }

    ScriptTaskBuilder scriptBody(final String scriptBody) {
        this.scriptBody = scriptBody
        return this
    }

    Map toMap() {
        Map res = [description: description, createTaskKey: "com.atlassian.bamboo.plugins.scripttask:task.builder.script",
                   scriptLocation: "INLINE", scriptBody: scriptBody]

        if(argument) {
            res['argument'] = argument
        }

        BuilderFinaliser.instance.finaliseBuilder(this)
        res
    }
}
