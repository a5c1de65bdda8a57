/*
 * Adds a daily trigger at a fixed time to a plan or an environment, sending the same type and time
 * to both.
 */
package com.atlassian.plantemplates.extensions.elements.triggers

import com.atlassian.plantemplates.extensions.builders.Environment
import com.atlassian.plantemplates.extensions.builders.EnvironmentConsumer
import com.atlassian.plantemplates.extensions.builders.Plan
import com.atlassian.plantemplates.extensions.builders.PlanConsumer

class DailyTrigger implements PlanConsumer, EnvironmentConsumer {
    /**
     * The string is passed on with no format check, and unlike the cron trigger no description key
     * is sent.
     */
    private final String time

    DailyTrigger(String at) {
        this.time = at
    }

    @Override
    void accept(Environment environment) {
        environment.trigger(type: 'daily', time: time)
    }

    @Override
    void accept(Plan plan) {
        plan.trigger(type: 'daily', time: time)
    }
}
