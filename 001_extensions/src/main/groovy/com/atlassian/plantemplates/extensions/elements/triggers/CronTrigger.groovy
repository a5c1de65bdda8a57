/*
 * Adds a cron trigger to either a plan or an environment, sending the same description, type and
 * expression through whichever consumer method the builder calls.
 */
package com.atlassian.plantemplates.extensions.elements.triggers

import com.atlassian.plantemplates.extensions.builders.Environment
import com.atlassian.plantemplates.extensions.builders.EnvironmentConsumer
import com.atlassian.plantemplates.extensions.builders.Plan
import com.atlassian.plantemplates.extensions.builders.PlanConsumer

class CronTrigger implements PlanConsumer, EnvironmentConsumer {
    /**
     * Stored as given with no validation, so a null or malformed expression reaches both trigger
     * calls unchanged.
     */
    private final String cronExpression

    CronTrigger(String cronExpression) {
        this.cronExpression = cronExpression
    }

    @Override
    void accept(Plan plan) {
        plan.trigger(description: 'CronTrigger', type: 'cron', cronExpression: cronExpression)
    }

    @Override
    void accept(Environment environment) {
        environment.trigger(description: 'CronTrigger', type: 'cron', cronExpression: cronExpression)
    }
}
