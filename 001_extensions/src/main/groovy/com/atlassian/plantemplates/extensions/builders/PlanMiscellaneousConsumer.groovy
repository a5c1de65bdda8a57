/*
 * Callback contract for PlanMiscellaneous.add: each implementation receives the wrapper and
 * configures its part.
 */
package com.atlassian.plantemplates.extensions.builders

/**
 * Define a sub-section of the plan.
 * <p> Declare {@code consumer} as an implementation of this interface and pass it to {@link PlanMiscellaneous#add(PlanMiscellaneousConsumer, PlanMiscellaneousConsumer...)}
 *
 */
interface PlanMiscellaneousConsumer {
    void accept(PlanMiscellaneous delegate)
}
