/*
 * Wraps a plan builder for deployment configuration. Each section method passes its map to the
 * builder with a closure that, when the builder runs it, wraps the closure's delegate in a
 * Versioning, Environment or Permissions helper sharing this plan config and hands that helper to
 * the caller's consumer. add applies consumers in order and returns this wrapper; unknown calls
 * fall through to the builder unless strict.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.ClosureUtil
import com.atlassian.plantemplates.extensions.utils.PlanConfig

import java.util.function.Consumer

class Deployment {
    private final PlanBuilder __ptBuilder
    final PlanConfig __planConfig

    Deployment(PlanBuilder __ptBuilder, PlanConfig __planConfig) {
        this.__ptBuilder = __ptBuilder
        this.__planConfig = __planConfig
    }

    def add(DeploymentConsumer consumer, DeploymentConsumer... additionalConsumers) {

        consumer.accept(this)

        additionalConsumers.each { it.accept(this) }

        return this
    }

    /**
     * @param seeJavadoc the map passed on to the plan builder
     * @param closure called with an instance of {@link Versioning} wrapping the closure-delegate
     */
    def versioning(Map seeJavadoc, Consumer<Versioning> closure = null) {
        // Inside the closure, delegate is whatever the builder sets when it runs it. With no
        // consumer, a closure returning null is passed instead, so the builder receives a closure
        // either way.
        return __ptBuilder.versioning(seeJavadoc, closure != null ? { ClosureUtil.callWith(closure, new Versioning(delegate, __planConfig)) } : { null })
    }

    /**
     * @param seeJavadoc the map passed on to the plan builder
     * @param closure called with an instance of {@link Environment} wrapping the closure-delegate
     */
    def environment(Map seeJavadoc, Consumer<Environment> closure = null) {
        return __ptBuilder.environment(seeJavadoc, closure != null ? { ClosureUtil.callWith(closure, new Environment(delegate, __planConfig)) } : { null })
    }

    /**
     * @param closure called with an instance of {@link Permissions} wrapping the closure-delegate
     */
    def permissions(Consumer<Permissions> closure = null) {
        return __ptBuilder.permissions(closure != null ? { ClosureUtil.callWith(closure, new Permissions(delegate, __planConfig)) } : { null })
    }

    // Unknown calls go on to the plan builder, unless the plan config is strict
    def methodMissing(String name, def args) {
        if (__planConfig.strict) {
            throw new MissingMethodException(name, this.class, args)
        }
        return __ptBuilder.invokeMethod(name, args)
    }
}
