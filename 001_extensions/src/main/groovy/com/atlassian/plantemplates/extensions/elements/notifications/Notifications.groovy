/*
 * Builds notification configuration maps and hands each one to a sink chosen at construction. A
 * no-arg instance buffers the maps in a list. Instances from forPlan or forEnvironment pass each
 * map straight to that target's notification method. Every notify method adds one map per
 * requested type and returns the instance for chaining. Applying a buffered instance through
 * accept replays the buffer into a target-bound instance, in the order the maps were added.
 */
package com.atlassian.plantemplates.extensions.elements.notifications

import com.atlassian.plantemplates.extensions.builders.Environment
import com.atlassian.plantemplates.extensions.builders.EnvironmentConsumer
import com.atlassian.plantemplates.extensions.builders.Plan
import com.atlassian.plantemplates.extensions.builders.PlanConsumer

class Notifications implements PlanConsumer, EnvironmentConsumer {

    /**
     * Set once by a constructor and used by every notify method, so the constructor alone decides
     * whether a map is buffered or delivered.
     */
    private Closure registerNotification
    /**
     * Only the no-arg constructor's closure fills this list; plan- or environment-bound instances
     * leave it empty, so calling accept on them registers nothing.
     */
    private List<Map> deferredNotifications = []

    // Standalone instances collect notifications until they are applied to a plan or environment
    Notifications() {
        registerNotification = { Map notificationConfiguration -> deferredNotifications.add(notificationConfiguration) }
    }

    private Notifications(Plan plan) {
        registerNotification = { Map notificationConfiguration -> plan.notification(notificationConfiguration) }
    }

    private Notifications(Environment environment) {
        registerNotification = { Map notificationConfiguration -> environment.notification(notificationConfiguration) }
    }

    static Notifications forPlan(Plan plan) {
        return new Notifications(plan)
    }

    static Notifications forEnvironment(Environment environment) {
        return new Notifications(environment)
    }

    /**
     * Delegates with the room's name, so the result is the same as passing that name as a string.
     */
    Notifications notifyHipchat(HipchatRoom room, NotificationType... notificationTypes) {
        notifyHipchat(room.name, notificationTypes)
    }

    Notifications notifyHipchat(String room, NotificationType... notificationTypes) {
        // Registers one map per type, so notifyHipchat(room, A, B) adds two maps that differ only
        // in type; with no types nothing is registered, but the instance is still returned.
        for (type in notificationTypes) {
            registerNotification([
                    type     : type.typeValue,
                    apiKey   : '${bamboo.atlassian.hipchat.apikey.password}',
                    room     : room,
                    recipient: 'hipchat',
                    notify   : 'true'
            ])
        }
        return this
    }

    Notifications notifyEmail(String email, NotificationType... notificationTypes) {
        for (type in notificationTypes) {
            registerNotification([type: type.typeValue, recipient: 'email', email: email])
        }
        return this
    }

    Notifications notifyOpsGenie(String opsGenieIntegrationEmail, NotificationType... notificationTypes) {
        // Produces ordinary email recipient maps, indistinguishable from those of notifyEmail.
        notifyEmail(opsGenieIntegrationEmail, notificationTypes)
    }

    Notifications notifyUser(String user, NotificationType... notificationTypes) {
        for (type in notificationTypes) {
            registerNotification([type: type.typeValue, recipient: 'user', user: user])
        }
        return this
    }

    Notifications notifyGroup(String group, NotificationType... notificationTypes) {
        for (type in notificationTypes) {
            registerNotification([type: type.typeValue, recipient: 'group', group: group])
        }
        return this
    }

    Notifications notifySlack(String channel, NotificationType... notificationTypes) {
        for (type in notificationTypes) {
            registerNotification([
                    type      : type.typeValue,
                    recipient : 'slack',
                    webhookUrl: '${bamboo.atlassian.slack.webhook.url.password}',
                    channel   : channel
            ])
        }
        return this
    }

    Notifications notifyCommitters(NotificationType... notificationTypes) {
        notify('committers', notificationTypes)
    }

    Notifications notifyStash(NotificationType... notificationTypes) {
        notify('stash', notificationTypes)
    }

    Notifications notifyWatchers(NotificationType... notificationTypes) {
        notify('watchers', notificationTypes)
    }

    Notifications notifyResponsible(NotificationType... notificationTypes) {
        notify('responsible', notificationTypes)
    }

    /**
     * Shared by the role-based methods; these maps hold only the type and the recipient name, with
     * no address or channel field.
     */
    private Notifications notify(String target, NotificationType... notificationTypes) {
        for (type in notificationTypes) {
            registerNotification([type: type.typeValue, recipient: target])
        }
        return this
    }

    @Override
    void accept(Plan plan) {
        // A fresh bound instance is made on each call and the buffer is never cleared, so one
        // buffer can be applied to several plans, and repeating accept on the same plan registers
        // every map again.
        def planNotifications = Notifications.forPlan(plan)

        this.deferredNotifications.each { planNotifications.registerNotification(it) }
    }

    @Override
    void accept(Environment environment) {
        def environmentNotifications = Notifications.forEnvironment(environment)

        // Replays the same maps as the plan path, in insertion order.
        this.deferredNotifications.each { environmentNotifications.registerNotification(it) }
    }
}
