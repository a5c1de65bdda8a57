/*
 * Wraps a plan builder for the settings of a plan branch. Every call reaches the builder through
 * methodMissing, unless the shared plan configuration is strict.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.PlanConfig

class Branch {
    private final PlanBuilder __ptBuilder
    final PlanConfig __planConfig

    Branch(PlanBuilder __ptBuilder, PlanConfig __planConfig) {
        this.__ptBuilder = __ptBuilder
        this.__planConfig = __planConfig
    }

    // Unknown calls go on to the plan builder, unless the plan config is strict
    def methodMissing(String name, def args) {
        if (__planConfig.strict) {
            throw new MissingMethodException(name, this.class, args)
        }
        return __ptBuilder.invokeMethod(name, args)
    }
}
