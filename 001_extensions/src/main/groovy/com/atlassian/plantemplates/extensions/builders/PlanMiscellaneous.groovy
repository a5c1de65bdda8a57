/*
 * Wraps a plan builder for the miscellaneous settings of a plan. The named settings methods pass
 * their maps straight to the builder, and add lets consumer objects configure this same wrapper in
 * turn. Any other call goes through methodMissing, where the shared plan configuration's strict
 * flag decides between failing and forwarding.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.PlanConfig

class PlanMiscellaneous {

    private final PlanBuilder __ptBuilder
    private final PlanConfig __planConfig

    /**
     * Do not call manually.
     */
    PlanMiscellaneous(PlanBuilder ptBuilder, PlanConfig planConfig) {
        __ptBuilder = ptBuilder
        __planConfig = planConfig
    }

    /**
     * Use subConfigurations to split a larger plan into subsets of functionality.
     */
    def add(PlanMiscellaneousConsumer consumer, PlanMiscellaneousConsumer... additionalConsumers) {
        // The first consumer runs before the extras, each in the order given, and returning this
        // allows calls to be chained.
        consumer.accept(this)
        additionalConsumers.each { it.accept(this) }
        this
    }

    /**
     * Sets the number of concurrent builds for the plan.
     */
    def concurrentBuilds(Map map) {
        __ptBuilder.concurrentBuilds(map)
    }

    def statsd(Map map) {
        __ptBuilder.statsd(map)
    }

    def nexusStaging(Map map) {
        __ptBuilder.nexusStaging(map)
    }

    def hungBuildKiller(Map map) {
        __ptBuilder.hungBuildKiller(map)
    }

    def planOwnership(Map map) {
        __ptBuilder.planOwnership(map)
    }

    /**
     * In strict mode unknown methods fail; otherwise they are passed on to the underlying builder.
     */
    def methodMissing(String name, def args) {
        if (__planConfig.strict) {
            throw new MissingMethodException(name, this.class, args)
        }
        __ptBuilder.invokeMethod(name, args)
    }

}
