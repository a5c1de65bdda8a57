/*
 * Wraps a plan builder for isolated Docker settings. extraContainer opens a nested block and wraps
 * the block's delegate in an ExtraContainer that shares this plan config. Other calls fall through
 * to the builder unless strict mode is on.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.ClosureUtil
import com.atlassian.plantemplates.extensions.utils.PlanConfig

import java.util.function.Consumer

class IsolatedDocker {
    private final PlanBuilder __ptBuilder
    final PlanConfig __planConfig

    IsolatedDocker(PlanBuilder __ptBuilder, PlanConfig __planConfig){
        this.__ptBuilder = __ptBuilder
        this.__planConfig = __planConfig
    }

    def add(IsolatedDockerConsumer consumer, IsolatedDockerConsumer... additionalConsumers) {
        consumer.accept(this)
        additionalConsumers.each { it.accept(this) }
        return this
    }

    def extraContainer(Map seeJavadoc, Consumer<ExtraContainer> closure = null) {
        // Inside the block, delegate is whatever the builder sets when it runs the block. With no
        // consumer, an empty block is still passed.
        __ptBuilder.extraContainer(seeJavadoc, closure != null ? { ClosureUtil.callWith(closure, new ExtraContainer(delegate, __planConfig)) } : {})
    }

    // Unknown calls go to the plan builder unless strict mode is on
    def methodMissing(String name, def args) {
        if (__planConfig.strict) {
            throw new MissingMethodException(name, this.class, args)
        }
        __ptBuilder.invokeMethod(name, args)
    }
}
