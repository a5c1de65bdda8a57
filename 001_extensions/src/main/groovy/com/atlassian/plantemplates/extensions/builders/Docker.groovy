/*
 * Wraps a plan builder so Docker settings can be applied through consumer callbacks, passing
 * volume and any unrecognised calls on to that builder.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.PlanConfig

class Docker {
    private final PlanBuilder ptBuilder
    final PlanConfig __planConfig

    Docker(PlanBuilder ptBuilder, PlanConfig planConfig) {
        this.ptBuilder = ptBuilder
        this.__planConfig = planConfig
    }

    /**
     * Applies the required consumer first, then each extra in order, and returns this so calls can
     * be chained.
     */
    def add(DockerConsumer consumer, DockerConsumer... additionalConsumers) {
        consumer.accept(this)
        additionalConsumers.each {it.accept(this)}
        return this
    }

    /**
     * Returns whatever the builder's volume call returns, not this wrapper.
     */
    def volume(Map seeJavadoc) {
        return ptBuilder.volume(seeJavadoc)
    }

    // Unknown methods go to the plan builder unless the config is strict
    def methodMissing(String name, def args) {
        if (__planConfig.strict) {
            throw new MissingMethodException(name, this.class, args)
        }
        return ptBuilder.invokeMethod(name, args)
    }

}
