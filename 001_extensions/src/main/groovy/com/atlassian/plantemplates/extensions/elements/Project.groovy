/*
 * Models a Bamboo project that attaches itself to plans. When handed a plan through the
 * PlanConsumer contract, it records its key, name and description on the plan and tags the plan
 * with a fixed label.
 */
package com.atlassian.plantemplates.extensions.elements

import com.atlassian.plantemplates.extensions.builders.Plan
import com.atlassian.plantemplates.extensions.builders.PlanConsumer

/**
 * Class model for a Bamboo Project
 */
public class Project implements PlanConsumer {
    final String name
    final String key
    final String description

    Project(String key, String name, String description = '' ) {
        this.name = name
        this.key = key
        this.description = description
    }

    @Override
    public void accept(Plan plan) {
        // Delegates to addPlan and discards the returned project, since accept returns nothing.
        addPlan(plan)
    }

    /**
     * Add the plan to the project, as well as a plan label
     * @param plan the plan to add
     * @return this project
     */
    public Project addPlan(Plan plan) {
        plan.project(key:key, name:name, description:description)
        plan.label(name:'plan-templates')

        // Returning this project lets several addPlan calls be chained.
        this
    }
}

/* vim: set ts=4 sw=4 tw=78 et: */
