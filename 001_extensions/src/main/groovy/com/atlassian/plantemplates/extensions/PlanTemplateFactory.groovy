/*
 * Factory contract yielding new PlanTemplate instances for building plans.
 */
package com.atlassian.plantemplates.extensions

import com.atlassian.plantemplates.extensions.builders.PlanTemplate

interface PlanTemplateFactory {
    PlanTemplate newPlanTemplate()
}
