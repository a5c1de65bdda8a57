/*
 * Groups permission entries for a plan. The user, group, anonymous and logged-in-user calls pass
 * their maps straight to the plan builder, and reusable PermissionsConsumer units are applied
 * through add.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.PlanConfig

class Permissions {
    private final PlanBuilder __ptBuilder
    final PlanConfig __planConfig

    Permissions(final PlanBuilder ptBuilder, final PlanConfig planConfig) {
        __ptBuilder = ptBuilder
        __planConfig = planConfig
    }

    def add(PermissionsConsumer consumer, PermissionsConsumer... additionalConsumers) {
        consumer.accept(this)
        additionalConsumers.each { it.accept(this) }
        return this
    }

    def user(final Map seeJavadoc) { __ptBuilder.user(seeJavadoc) }

    def group(final Map seeJavadoc) { __ptBuilder.group(seeJavadoc) }

    def anonymous(final Map seeJavadoc) { __ptBuilder.anonymous(seeJavadoc) }

    def loggedInUser(final Map seeJavadoc) { __ptBuilder.loggedInUser(seeJavadoc) }

    /**
     * With a strict configuration, an unknown call becomes an error here. Otherwise its name and
     * arguments go to the plan builder unchanged.
     */
    def methodMissing(final String name, final def args) {
        if (__planConfig.strict) {
            throw new MissingMethodException(name, this.class, args)
        } else {
            return __ptBuilder.invokeMethod(name, args)
        }
    }
}
