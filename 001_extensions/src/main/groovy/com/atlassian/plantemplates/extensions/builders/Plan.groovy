/*
 * Wraps a plan-templates PlanBuilder in a DSL whose section methods forward their map to the
 * builder. When a consumer is given, they also pass a closure that wraps that closure's delegate
 * in a matching type, such as Stage, Branch or Permissions, and hands it to the consumer through
 * ClosureUtil. Each wrapper built here gets the same PlanConfig, so the project key recorded here
 * and the strict flag are seen by nested sections.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.ClosureUtil
import com.atlassian.plantemplates.extensions.utils.PlanConfig

import java.util.function.Consumer

class Plan {
    private final PlanBuilder __ptBuilder
    /**
     * Shared with every nested wrapper; as a final field without a modifier, Groovy exposes it as
     * a read-only property.
     */
    final PlanConfig __planConfig

    Plan(PlanBuilder __ptBuilder, PlanConfig __planConfig) {
        this.__ptBuilder = __ptBuilder
        this.__planConfig = __planConfig
    }

    /**
     * Each consumer gets this same Plan, first one first, then the rest in order; returning this
     * allows chaining.
     */
    def add(PlanConsumer consumer, PlanConsumer... additionalConsumers) {
        consumer.accept(this)
        additionalConsumers.each { it.accept(this) }
        return this
    }

    def planMiscellaneous(Consumer<PlanMiscellaneous> closure = null) {
        // With no consumer, a closure returning null is still passed, so the builder always
        // receives a closure.
        __ptBuilder.planMiscellaneous(closure == null ? { null } : {
            ClosureUtil.callWith(closure, new PlanMiscellaneous(delegate, __planConfig))
        })
    }

    def dependencies(Map seeJavadoc, Consumer<Dependencies> closure = null) {
        __ptBuilder.dependencies(seeJavadoc, closure == null ? { null } : {
            ClosureUtil.callWith(closure, new Dependencies(delegate, __planConfig))
        })
    }

    def project(Map seeJavadoc) {
        // Only a non-null key overwrites the stored project key; the map reaches the builder
        // unchanged either way.
        if (seeJavadoc['key'] != null) {
            __planConfig.projectKey = seeJavadoc['key']
        }
        __ptBuilder.project(seeJavadoc)
    }

    def label(Map seeJavadoc) {
        __ptBuilder.label(seeJavadoc)
    }

    def branch(Map seeJavadoc, Consumer<Branch> closure = null) {
        __ptBuilder.branch(seeJavadoc, closure == null ? { null } : {
            ClosureUtil.callWith(closure, new Branch(delegate, __planConfig))
        })
    }

    def variable(Map seeJavadoc) {
        __ptBuilder.variable(seeJavadoc)
    }

    def branchMonitoring(Map seeJavadoc, Consumer<BranchMonitoring> closure = null) {
        __ptBuilder.branchMonitoring(seeJavadoc, closure == null ? { null } : {
            ClosureUtil.callWith(closure, new BranchMonitoring(delegate, __planConfig))
        })
    }

    def repository(Map seeJavadoc) {
        __ptBuilder.repository(seeJavadoc)
    }

    /**
     * Unlike other sections, the closure gets the raw delegate, with no wrapper or PlanConfig.
     */
    def trigger(Map seeJavadoc, Closure closure = null) {
        __ptBuilder.trigger(seeJavadoc, closure == null ? { null } : {
            ClosureUtil.callWith(closure, delegate)
        })
    }

    def stage(Map seeJavadoc, Consumer<Stage> closure = null) {
        __ptBuilder.stage(seeJavadoc, closure == null ? { null } : { ClosureUtil.callWith(closure, new Stage(delegate, __planConfig)) })
    }

    def buildExpiry(Map seeJavadoc) {
        __ptBuilder.buildExpiry(seeJavadoc)
    }

    def notification(Map seeJavadoc) {
        __ptBuilder.notification(seeJavadoc)
    }

    def permissions(Consumer<Permissions> closure = null) {
        __ptBuilder.permissions(closure == null ? { null } : {
            ClosureUtil.callWith(closure, new Permissions(delegate, __planConfig))
        })
    }

    // Unknown methods go to the builder unless strict mode is on
    def methodMissing(String name, def args) {
        if (__planConfig.strict) {
            throw new MissingMethodException(name, this.class, args)
        }
        __ptBuilder.invokeMethod(name, args)
    }
}
