/*
 * Adds to an environment a trigger of type afterSuccessfulStage for a named stage, pointing at an
 * explicit plan key or at one read from the environment's plan context.
 */
package com.atlassian.plantemplates.extensions.elements.triggers

import com.atlassian.plantemplates.extensions.builders.Environment
import com.atlassian.plantemplates.extensions.builders.EnvironmentConsumer
import com.atlassian.plantemplates.extensions.builders.PlanContextAccessor

class StageCompletionTrigger implements EnvironmentConsumer {
    private final String stageName
    private final String fullPlanKey

    StageCompletionTrigger(String stageName, String fullPlanKey = null) {
        this.fullPlanKey = fullPlanKey
        this.stageName = stageName
    }

    @Override
    void accept(Environment environment) {
        // The context lookup runs only when no key was supplied, so an explicit key never touches
        // the environment's context.
        def planKey = Optional.ofNullable(fullPlanKey).orElseGet {
            new PlanContextAccessor(environment).fullPlanKey
        }
        environment.trigger(
            type: 'afterSuccessfulStage',
            planKey: planKey,
            stageName: stageName
        )
    }
}
