/*
 * Repository describes a named source repository in a plan-template builder DSL and applies it to
 * plans, jobs and deployment environments. Defining it in a plan declares the repository with its
 * checkout directory and returns a trigger builder bound to that plan. Checking it out in a job or
 * environment adds a checkout task whose nested block names the repository and directory. The
 * accept methods let a Repository be passed wherever a plan, job or environment consumer is
 * expected. The inner RepositoryTriggers class returns closures, used as PlanConsumer, that add
 * stash, polling, daily or cron triggers to a plan, each naming this repository.
 */
package com.atlassian.plantemplates.extensions.elements

import com.atlassian.plantemplates.extensions.builders.Environment
import com.atlassian.plantemplates.extensions.builders.EnvironmentConsumer
import com.atlassian.plantemplates.extensions.builders.Job
import com.atlassian.plantemplates.extensions.builders.JobConsumer
import com.atlassian.plantemplates.extensions.builders.Plan
import com.atlassian.plantemplates.extensions.builders.PlanConsumer

class Repository implements PlanConsumer, EnvironmentConsumer, JobConsumer {

    public static final String DEFAULT_CHECKOUT_DESCRIPTION = 'Source Code Checkout'

    final String name
    /**
     * Defaults to "." and is fixed after construction; the checkout methods use it unless a caller
     * passes an override directory.
     */
    final String checkoutDirectory

    String url

    Repository(String name, String checkoutDirectory = ".") {
        this.checkoutDirectory = checkoutDirectory
        this.name = name
    }

    /**
     *   @deprecated use defineIn(Plan plan)
     */
    @Deprecated
    def defineIn(Plan plan, String unused) {
        plan.repository(name: name, checkoutDirectory: checkoutDirectory)
    }

    /**
     * Declares the repository on the plan first, then returns the trigger builder from Triggers
     * for this plan; the deprecated trigger helpers below chain their calls onto this return
     * value.
     */
    Triggers.PlanTriggers.RepositoryTriggers defineIn(Plan plan) {
        plan.repository(name: name, checkoutDirectory: checkoutDirectory)
        Triggers.forPlan(plan).onChangesIn(this)
    }

    /**
     *    allows conveniently write `myRepo >> plan` instead of `myRepo.defineIn(plan)`
     * @deprecated use `defineIn(Plan)`
     */
    @Deprecated
    def rightShift(Plan plan) {
        defineIn(plan)
    }

    /**
     * @deprecated use `~ triggers().stashTrigger()`
     */
    @Deprecated
    def triggeredByStash(Plan plan) {
        defineIn(plan).triggeredByStash()
    }

    /**
     * @deprecated use `~ triggers().pollingTrigger(intervalInMinutes, requireIdleChildPlans)`
     */
    @Deprecated
    def polling(Plan plan, int intervalInMinutes, boolean requireIdleChildPlans = false) {
        defineIn(plan).triggeredByPollingForUpdates(intervalInMinutes, requireIdleChildPlans)
    }

    /**
     * @deprecated use `~ triggers().dailyIfUpdated(String at)`
     */
    @Deprecated
    def daily(Plan plan, String at) {
        defineIn(plan).triggeredDailyIfUpdated(at)
    }

    /**
     * @deprecated use `~ triggers().dailyIfUpdated(hour, minute)`
     */
    @Deprecated
    def daily(Plan plan, String hour, String minute) {
        defineIn(plan).triggeredDailyIfUpdated(hour, minute)
    }

    /**
     * The clean variant always passes true for cleanCheckout; the default override is read from
     * this instance's checkoutDirectory at call time.
     */
    Object cleanCheckoutIn(Job job, String taskDescription = DEFAULT_CHECKOUT_DESCRIPTION, String overrideCheckoutDirectory = this.checkoutDirectory) {
        doCheckout(job, taskDescription, true, overrideCheckoutDirectory)
    }

    Object checkoutIn(Job job, String taskDescription = DEFAULT_CHECKOUT_DESCRIPTION, Boolean cleanCheckout = false, String overrideCheckoutDirectory = this.checkoutDirectory) {
        doCheckout(job, taskDescription, cleanCheckout, overrideCheckoutDirectory)
    }

    private Object doCheckout(Job job, String taskDescription, Boolean cleanCheckout, String checkoutDirectory) {
        // The task takes cleanCheckout as the text "true" or "false"; the closure receives the new
        // task's builder as it.
        job.task(type: 'checkout', description: taskDescription, cleanCheckout: Boolean.toString(cleanCheckout)) {
            // Here checkoutDirectory is the parameter, which shadows the field, so an override
            // given by the caller wins.
            it.repository(name: name, checkoutDirectory: checkoutDirectory)
        }
    }

    Object cleanCheckoutIn(Environment environment, String taskDescription = DEFAULT_CHECKOUT_DESCRIPTION, String overrideCheckoutDirectory = this.checkoutDirectory) {
        doCheckout(environment, taskDescription, true, overrideCheckoutDirectory)
    }

    Object checkoutIn(Environment environment, String taskDescription = DEFAULT_CHECKOUT_DESCRIPTION, Boolean cleanCheckout = false, String overrideCheckoutDirectory = this.checkoutDirectory) {
        doCheckout(environment, taskDescription, cleanCheckout, overrideCheckoutDirectory)
    }

    /**
     * Same task shape as the Job version, added to a deployment environment instead.
     */
    private Object doCheckout(Environment environment, String taskDescription, Boolean cleanCheckout, String checkoutDirectory) {
        environment.task(type: 'checkout', description: taskDescription, cleanCheckout: Boolean.toString(cleanCheckout)) {
            it.repository(name: name, checkoutDirectory: checkoutDirectory)
        }
    }

    /**
     * allows conveniently write `myRepo >> job` instead of `myRepo.checkoutIn(job)`
     * @deprecated use `checkoutIn(Job)`
     */
    @Deprecated
    def rightShift(Job job) {
        checkoutIn(job)
    }

    /**
     * The trigger builder returned by defineIn is discarded here, so accepting a plan only
     * declares the repository.
     */
    @Override
    void accept(Plan plan) {
        this.defineIn(plan)
    }

    @Override
    void accept(Job job) {
        this.checkoutIn(job)
    }

    @Override
    void accept(Environment environment) {
        this.checkoutIn(environment)
    }

    /**
     * Each call builds a new inner instance; as a non-static inner class it reads name from the
     * enclosing Repository.
     */
    RepositoryTriggers triggers() {
        new RepositoryTriggers()
    }

    Repository setUrl(String url) {
        this.url = url
        return this
    }

    class RepositoryTriggers {

        PlanConsumer stashTrigger() {
            return { plan ->
                plan.trigger(type: 'stash') { it.repository(name: name) }
            }
        }

        PlanConsumer pollingTrigger(int intervalInMinutes, boolean requireIdleChildPlans = false) {
            return { plan ->
                plan.trigger(description: "Polling repo every ${intervalInMinutes} minutes",
                    type: 'polling', strategy: 'periodically', frequency: "${intervalInMinutes * 60}",
                    requireIdleChildPlans: Boolean.toString(requireIdleChildPlans).toLowerCase()) {
                        it.repository(name: name)
                }
            }
        }

        // at is given as "hour:minute"
        PlanConsumer dailyIfUpdated(String at) {
            // "09:30" splits into hour "09" and minute "30"; text without a colon leaves no second
            // element, so the index access throws.
            String[] splitted = at.split(':')
            return dailyIfUpdated(splitted[0], splitted[1])
        }

        /**
         * Passes the time text unchanged to a 'daily' trigger, unlike dailyIfUpdated, which builds
         * a scheduled polling trigger.
         */
        PlanConsumer triggeredDaily(String at) {
            return { plan ->
                plan.trigger(type: 'daily', time: at) { it.repository(name: name) }
            }
        }

        PlanConsumer dailyIfUpdated(String hour, String minute) {
            return { plan ->
                plan.trigger(description: 'Single daily build', type: 'polling',
                    cronExpression: "0 ${minute} ${hour} ? * *", strategy: 'scheduled')
                    {it.repository(name: name)}
            }
        }

        /**
         * The cron expression is passed through unchanged, so the caller must supply the full
         * expression.
         */
        PlanConsumer byCronExpressionIfUpdated(String trigger) {
            return { plan ->
                plan.trigger(description: 'Cron Trigger polling', type: 'polling', cronExpression: trigger,
                    strategy: 'scheduled') {it.repository(name: name)}
            }
        }
    }
}
