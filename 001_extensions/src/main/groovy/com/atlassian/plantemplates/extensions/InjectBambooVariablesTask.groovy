/*
 * Static entry point returning a new, already registered variable-injection task builder.
 */
package com.atlassian.plantemplates.extensions

class InjectBambooVariablesTask {
    static InjectBambooVariablesTaskBuilder task() {
        new InjectBambooVariablesTaskBuilder()
    }
}
