/*
 * Static entry point returning a new ScriptTaskBuilder on each call.
 */
package com.atlassian.plantemplates.extensions

class ScriptTask {
    static ScriptTaskBuilder task() {
        return new ScriptTaskBuilder()
    }
}
