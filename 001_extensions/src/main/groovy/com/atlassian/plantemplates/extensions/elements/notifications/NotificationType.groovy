/*
 * Bamboo's notification events, each with the event name written as a notification's type.
 */
package com.atlassian.plantemplates.extensions.elements.notifications

/**
 * Each constant carries the text that appears verbatim in the rendered DSL, for example
 * DEPLOYMENT_FAILED renders as type: 'Deployment Failed'.
 */
enum NotificationType {
    ALL_BUILDS_COMPLETED('All Builds Completed'),
    FAILED_BUILDS_AND_FIRST_SUCCESSFUL('Failed Builds and First Successful'),
    CHANGE_OF_BUILD_STATUS('Change of Build Status'),
    FIRST_FAILED_JOB_FOR_PLAN('First Failed Job for Plan'),
    COMMENT_ADDED('Comment Added'),
    CHANGE_OF_RESPONSIBILITIES('Change of Responsibilities'),
    JOB_HUNG('Job Hung'),
    DEPLOYMENT_STARTED_AND_FINISHED('Deployment Started and Finished'),
    DEPLOYMENT_FINISHED('Deployment Finished'),
    DEPLOYMENT_FAILED('Deployment Failed')

    /**
     * Editing this string changes every generated notification of that kind.
     */
    final String typeValue

    /**
     * Runs once per constant when the enum loads, so each typeValue is fixed from then on.
     */
    NotificationType(String typeValue) {
        this.typeValue = typeValue
    }
}
