/*
 * Wraps a PlanBuilder so job caching can be configured through JobCacheConsumer objects. add runs
 * each consumer on this wrapper, cacheItem forwards its map unchanged to the builder, and any
 * other call goes through methodMissing.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.PlanConfig

/**
 * Adapter for job caching logic. It allows to configure caching using lambdas instead of closures
 */
class JobCache {

    private final PlanBuilder __ptBuilder
    final PlanConfig __planConfig

    JobCache(PlanBuilder __ptBuilder, PlanConfig __planConfig) {
        this.__ptBuilder = __ptBuilder
        this.__planConfig = __planConfig
    }

    /**
     * The first consumer is required; the rest run after it in argument order, and this is
     * returned for chaining.
     */
    def add(JobCacheConsumer consumer, JobCacheConsumer... additionalConsumers) {
        consumer.accept(this)
        additionalConsumers.each { it.accept(this) }
        return this
    }

    def cacheItem(Map seeJavadoc) {
        return __ptBuilder.cacheItem(seeJavadoc)
    }

    // Unknown calls are handed on to the plan builder unless the config is strict
    def methodMissing(String name, def args) {
        if (__planConfig.strict) {
            throw new MissingMethodException(name, this.class, args)
        }
        return __ptBuilder.invokeMethod(name, args)
    }
}
