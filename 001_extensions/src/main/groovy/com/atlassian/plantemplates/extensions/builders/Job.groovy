/*
 * Lets a job be configured through JobConsumer objects instead of nested closures by wrapping a
 * PlanBuilder. add passes this wrapper to each consumer, and the named methods forward their maps
 * to the builder. Block-taking calls give the builder a closure that runs the caller's block
 * through ClosureUtil.callWith, and other calls reach methodMissing.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.ClosureUtil
import com.atlassian.plantemplates.extensions.utils.PlanConfig

import java.util.function.Consumer

/**
 * Adapter for job building logic. It allows to configure builder using lambdas instead of closures
 */
class Job {

    private final PlanBuilder __ptBuilder
    final PlanConfig __planConfig

    Job(PlanBuilder __ptBuilder, PlanConfig __planConfig) {
        this.__ptBuilder = __ptBuilder
        this.__planConfig = __planConfig
    }

    /**
     * Consumers run in argument order on this same instance, and returning this allows chaining.
     */
    def add(JobConsumer consumer, JobConsumer... additionalConsumers) {
        consumer.accept(this)
        additionalConsumers.each { it.accept(this) }
        return this
    }

    def requirement(Map seeJavadoc) {
        return __ptBuilder.requirement(seeJavadoc)
    }

    def artifactDefinition(Map seeJavadoc) {
        return __ptBuilder.artifactDefinition(seeJavadoc)
    }

    def artifactSubscription(Map seeJavadoc) {
        return __ptBuilder.artifactSubscription(seeJavadoc)
    }

    def miscellaneousConfiguration(Map seeJavadoc, Consumer<MiscellaneousConfiguration> closure = null) {
        // With no block the builder still receives an empty closure; otherwise the builder
        // closure's delegate is wrapped with this plan config.
        return __ptBuilder.miscellaneousConfiguration(seeJavadoc, closure != null
                ? { ClosureUtil.callWith(closure, new MiscellaneousConfiguration(delegate, __planConfig)) }
                : { return })
    }

    def task(Map seeJavadoc, Closure closure = null) {
        return __ptBuilder.task(seeJavadoc, closure != null
                ? { ClosureUtil.callWith(closure, delegate) }
                : { return })
    }

    // Unknown calls are handed on to the plan builder unless the config is strict
    def methodMissing(String name, def args) {
        if (__planConfig.strict) {
            throw new MissingMethodException(name, this.class, args)
        }
        return __ptBuilder.invokeMethod(name, args)
    }
}
