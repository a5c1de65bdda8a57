/*
 * Wraps a PlanBuilder so stage settings can be grouped and reused. add runs each consumer against
 * this same stage in argument order and returns it for chaining. job hands an optional Consumer a
 * Job built on the builder's delegate and the shared PlanConfig. Other calls are forwarded to the
 * builder unless strict mode rejects them.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.ClosureUtil
import com.atlassian.plantemplates.extensions.utils.PlanConfig

import java.util.function.Consumer

class Stage {
    private final PlanBuilder __ptBuilder
    final PlanConfig __planConfig

    Stage(PlanBuilder __ptBuilder, PlanConfig __planConfig) {
        this.__ptBuilder = __ptBuilder
        this.__planConfig = __planConfig
    }

    def add(StageConsumer consumer, StageConsumer... additionalConsumers) {
        consumer.accept(this)
        additionalConsumers.each { it.accept(this) }
        return this
    }

    def job(Map seeJavadoc, Consumer<Job> closure = null) {
        // A null Consumer becomes an empty closure, so the builder always gets a closure.
        // Otherwise ClosureUtil.callWith passes the Consumer a Job that wraps the closure's
        // delegate.
        return __ptBuilder.job(seeJavadoc, closure != null
                ? { ClosureUtil.callWith(closure, new Job(delegate, __planConfig)) }
                : { })
    }

    // Unknown methods go to the plan builder unless the config is strict
    def methodMissing(String name, def args) {
        if (__planConfig.strict) {
            throw new MissingMethodException(name, this.class, args)
        }
        return __ptBuilder.invokeMethod(name, args)
    }
}
