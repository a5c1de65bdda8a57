/*
 * Wraps a plan builder so that extra-container settings can be written as typed calls. command and
 * envVariable pass their maps straight to the builder, and any other call is forwarded unless the
 * plan config is strict.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.PlanConfig

class ExtraContainer {
    private final PlanBuilder __ptBuilder
    final PlanConfig __planConfig

    ExtraContainer(PlanBuilder __ptBuilder, PlanConfig __planConfig){
        this.__ptBuilder = __ptBuilder
        this.__planConfig = __planConfig
    }

    /**
     * Runs the first consumer, then each additional one in order, and returns this for chaining.
     */
    def add(ExtraContainerConsumer consumer, ExtraContainerConsumer... additionalConsumers) {
        consumer.accept(this)
        additionalConsumers.each { it.accept(this) }
        return this
    }

    def command(Map seeJavadoc) {
        __ptBuilder.command(seeJavadoc)
    }

    def envVariable(Map seeJavadoc) {
        __ptBuilder.envVariable(seeJavadoc)
    }

    // Unknown calls go to the plan builder unless strict mode is on
    def methodMissing(String name, def args) {
        // In strict mode, unsupported calls fail here instead of reaching the builder.
        if (__planConfig.strict) {
            throw new MissingMethodException(name, this.class, args)
        }
        __ptBuilder.invokeMethod(name, args)
    }

}
