/*
 * Wraps a plan builder for configuring dependencies: add applies each given consumer to this
 * wrapper and returns it for chaining, childPlan passes its map straight to the builder, and other
 * calls are forwarded unless the plan config is strict.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.PlanConfig

class Dependencies {
    private final PlanBuilder __ptBuilder
    final PlanConfig __planConfig

    Dependencies(final PlanBuilder __ptBuilder, final PlanConfig __planConfig) {
        this.__ptBuilder = __ptBuilder
        this.__planConfig = __planConfig
    }

    def add(DependenciesConsumer consumer, DependenciesConsumer... additionalConsumers) {

        consumer.accept(this)

        // Extra consumers run after the first, in argument order.
        additionalConsumers.each { it.accept(this) }

        return this
    }

    def childPlan(Map seeJavadoc) {
        return __ptBuilder.childPlan(seeJavadoc)
    }

    // Unknown calls go on to the plan builder, unless the plan config is strict
    def methodMissing(String name, def args) {
        if (__planConfig.strict) {
            throw new MissingMethodException(name, this.class, args)
        }
        return __ptBuilder.invokeMethod(name, args)
    }
}
