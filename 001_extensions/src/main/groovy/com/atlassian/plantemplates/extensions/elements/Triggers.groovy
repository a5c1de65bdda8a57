/*
 * Builds trigger elements and attaches them to a Plan or an Environment. The static factories
 * create single triggers, and the two wrapper classes, reached through forPlan and forEnvironment,
 * add triggers to the target they hold. Each wrapper method adds its trigger to the target and
 * then returns the wrapper, so calls can be chained. Triggers tied to a repository come from
 * repository.triggers() and are added to the plan of the enclosing PlanTriggers.
 */
package com.atlassian.plantemplates.extensions.elements

import com.atlassian.plantemplates.extensions.builders.Environment
import com.atlassian.plantemplates.extensions.builders.EnvironmentConsumer
import com.atlassian.plantemplates.extensions.builders.Plan
import com.atlassian.plantemplates.extensions.elements.triggers.CronTrigger
import com.atlassian.plantemplates.extensions.elements.triggers.DailyTrigger
import com.atlassian.plantemplates.extensions.elements.triggers.StageCompletionTrigger

class Triggers {

    static DailyTrigger daily(String at) {
        new DailyTrigger(at)
    }

    /**
     * Returned as EnvironmentConsumer rather than as the concrete trigger. When fullPlanKey is
     * omitted it is null, and it is passed on unchanged.
     */
    static EnvironmentConsumer onStageCompleted(String stageName, String fullPlanKey = null) {
        new StageCompletionTrigger(stageName, fullPlanKey)
    }

    static PlanTriggers forPlan(Plan plan) {
        new PlanTriggers(plan)
    }

    static EnvironmentTriggers forEnvironment(Environment environment) {
        new EnvironmentTriggers(environment)
    }

    static class PlanTriggers {

        Plan plan

        PlanTriggers(Plan plan) {
            this.plan = plan
        }

        PlanTriggers triggeredDaily(String at) {
            plan.add(daily(at))
            return this
        }

        PlanTriggers triggeredByCron(String cronExpression) {
            plan.add(new CronTrigger(cronExpression))
            return this
        }

        /**
         * Adds nothing itself: the chain moves on to a wrapper bound to this plan, so calls made
         * on it add to the same plan.
         */
        RepositoryTriggers onChangesIn(Repository repository) {
            return new RepositoryTriggers(repository)
        }

        /**
         * A non-static inner class, so each instance keeps its enclosing PlanTriggers; that is how
         * plan is resolved in the methods below.
         */
        class RepositoryTriggers {

            Repository repository

            RepositoryTriggers(Repository repository) {
                this.repository = repository
            }

            RepositoryTriggers triggeredByStash() {
                plan.add(repository.triggers().stashTrigger())
                return this
            }

            /**
             * When requireIdleChildPlans is omitted it defaults to false.
             */
            RepositoryTriggers triggeredByPollingForUpdates(int intervalInMinutes, boolean requireIdleChildPlans = false) {
                plan.add(repository.triggers().pollingTrigger(intervalInMinutes, requireIdleChildPlans))
                return this
            }

            RepositoryTriggers triggeredDailyIfUpdated(String at) {
                plan.add(repository.triggers().dailyIfUpdated(at))
                return this
            }

            /**
             * This overload takes the hour and the minute as separate strings rather than one time
             * string.
             */
            RepositoryTriggers triggeredDailyIfUpdated(String hour, String minute) {
                plan.add(repository.triggers().dailyIfUpdated(hour, minute))
                return this
            }

            RepositoryTriggers triggeredByCronIfUpdated(String trigger) {
                plan.add(repository.triggers().byCronExpressionIfUpdated(trigger))
                return this
            }

            /**
             * Unlike PlanTriggers.triggeredDaily, the trigger here is built by the repository's
             * triggers() and not as a plain DailyTrigger.
             */
            RepositoryTriggers triggeredDaily(String at) {
                plan.add(repository.triggers().triggeredDaily(at))
                return this
            }

        }
    }

    static class EnvironmentTriggers {

        Environment environment

        EnvironmentTriggers(Environment environment) {
            this.environment = environment
        }

        /**
         * Uses the same factory as onStageCompleted, so a null fullPlanKey is passed through
         * unchanged.
         */
        EnvironmentTriggers triggeredByStageCompletion(String stageName, String fullPlanKey = null) {
            environment.add(onStageCompleted(stageName, fullPlanKey))
            return this
        }

        EnvironmentTriggers triggeredDaily(String at) {
            environment.add(daily(at))
            return this
        }

        EnvironmentTriggers triggeredByCron(String cronExpression) {
            environment.add(new CronTrigger(cronExpression))
            return this
        }

    }

}
