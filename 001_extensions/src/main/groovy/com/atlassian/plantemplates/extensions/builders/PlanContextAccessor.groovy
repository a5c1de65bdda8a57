/*
 * Reads plan identity from any builder object that exposes a __planConfig property, such as Pbc or
 * Permissions, through a dynamic property lookup.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.plantemplates.extensions.utils.PlanConfig

class PlanContextAccessor {

    private final Object ptexObject

    PlanContextAccessor(Object ptexObject) {
        this.ptexObject = ptexObject
    }

    static Object forObject(Object ptexObject) {
        return new PlanContextAccessor(ptexObject)
    }

    String getFullPlanKey() {
        final PlanConfig config = extractPlanConfig(ptexObject)
        // The keys are joined with a hyphen: project key PROJ and plan key BUILD give PROJ-BUILD.
        return [config.projectKey, config.planKey].join("-")
    }

    private PlanConfig extractPlanConfig(Object ptexBuilderObject) {
        return ptexBuilderObject.__planConfig
    }
}
