/*
 * Wraps a plan builder and its plan configuration so plan-level calls can be grouped into reusable
 * PbcConsumer units applied by add. Unknown methods fall through methodMissing to the builder
 * unless the configuration is strict, when they throw instead.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.ClosureUtil
import com.atlassian.plantemplates.extensions.utils.PlanConfig

import java.util.function.Consumer

class Pbc {
    private final PlanBuilder __ptBuilder
    final PlanConfig __planConfig

    Pbc(final PlanBuilder ptBuilder, final PlanConfig planConfig) {
        __ptBuilder = ptBuilder
        __planConfig = planConfig
    }

    def add(PbcConsumer consumer, PbcConsumer... additionalConsumers) {
        consumer.accept(this)
        additionalConsumers.each { it.accept(this) }
        return this
    }

    /**
     * Appends an extra container through the plan builder.
     *
     * @param seeJavadoc the container metadata for this container
     * @param closure to configure the container with, wrapped in an {@link ExtraContainer}
     * @return the result of the plan builder's extraContainer call
     */
    def extraContainer(Map seeJavadoc, Consumer<ExtraContainer> closure = null) {
        // A null closure is replaced by a no-op closure. Otherwise delegate is the builder-side
        // closure's delegate when it runs, and it is wrapped in an ExtraContainer that shares this
        // configuration.
        return __ptBuilder.extraContainer(seeJavadoc, closure == null ? { null } : { ClosureUtil.callWith(closure, new ExtraContainer(delegate, __planConfig)) })
    }

    def methodMissing(final String name, final def args) {
        if (__planConfig.strict) {
            throw new MissingMethodException(name, this.class, args)
        } else {
            return __ptBuilder.invokeMethod(name, args)
        }
    }
}
