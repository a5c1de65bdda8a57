/*
 * Callback taking a Plan, so plan configuration can be packaged for reuse.
 */
package com.atlassian.plantemplates.extensions.builders

interface PlanConsumer {
    void accept(Plan plan)
}
