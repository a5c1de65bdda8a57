/*
 * Wraps a PlanBuilder for versioning settings. add runs each consumer against this object in
 * argument order and returns it. variableToAutoIncrement passes its map straight to the builder.
 * Other calls are forwarded to the builder unless the shared PlanConfig is strict.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.PlanConfig

class Versioning {
    private final PlanBuilder __ptBuilder
    final PlanConfig __planConfig

    Versioning(PlanBuilder __ptBuilder, PlanConfig __planConfig) {
        this.__ptBuilder = __ptBuilder
        this.__planConfig = __planConfig

    }

    def add(VersioningConsumer consumer, VersioningConsumer... additionalConsumers) {
        consumer.accept(this)
        // Additional consumers run after the first; with none given, only the first runs.
        additionalConsumers.each { it.accept(this) }
        return this
    }

    def variableToAutoIncrement(Map seeJavadoc) {
        return __ptBuilder.variableToAutoIncrement(seeJavadoc)
    }

    // Unknown methods go to the plan builder unless the config is strict
    def methodMissing(String name, def args) {
        if (__planConfig.strict) {
            throw new MissingMethodException(name, this.class, args)
        }
        return __ptBuilder.invokeMethod(name, args)
    }
}
