/*
 * Callback contract for producing plans through a supplied PlanTemplateFactory.
 */
package com.atlassian.plantemplates.extensions

public interface MultiplePlansCreator {
    def create(final PlanTemplateFactory factory)
}
