/*
 * Wraps one named variable with an initial value and a default override flag, and registers it on
 * a Plan or Environment through their variable call. The consumer accept methods and the
 * deprecated rightShift methods all route to defineIn. It also gives the reference form of the
 * variable and a JVM -D switch built from it. The shared constants define common variables whose
 * initial value is a marker string.
 */
package com.atlassian.plantemplates.extensions.elements

import com.atlassian.plantemplates.extensions.builders.Environment
import com.atlassian.plantemplates.extensions.builders.EnvironmentConsumer
import com.atlassian.plantemplates.extensions.builders.Plan
import com.atlassian.plantemplates.extensions.builders.PlanConsumer

/**
 * Represents plan global variable that can be defined in plan
 */
class Variable implements PlanConsumer, EnvironmentConsumer {

    /**
     * Marker initial values; the predefined variables below use VALUE_INTERNAL.
     */
    public static final String VALUE_INTERNAL = 'BAMBOO_INTERNAL_DO_NOT_DEFINE_IN_PLANS'

    public static final String VALUE_GLOBAL = 'GLOBAL_DO_NOT_DEFINE_IN_PLANS'

    public static final String VALUE_RUNTIME = 'Will be set in plan execution time'

    /**
     * Shared predefined variables, each with VALUE_INTERNAL as its initial value and override
     * false.
     */
    public static final Variable PLAN_KEY = new Variable('planKey', VALUE_INTERNAL)

    public static final Variable BUILD_NUMBER = new Variable('buildNumber', VALUE_INTERNAL)

    public static final Variable BUILD_WORKING_DIRECTORY = new Variable('build.working.directory', VALUE_INTERNAL)

    public static final Variable REPOSITORY_BRANCH_NAME = new Variable('repository.branch.name', VALUE_INTERNAL)

    public static final Variable PLAN_REPOSITORY_BRANCH_NAME = new Variable('planRepository.branchName', VALUE_INTERNAL)

    private final String variableName

    private final String variableUsage

    private final String initialValue

    private final boolean overrideValueOnDeploy

    /**
     *
     * @param variableName variable name ex: myVar
     * @param initialValue value that will be assigned during plans/releases creation
     */
    Variable(String variableName, String initialValue, boolean overrideValueOnDeploy = false) {
        this.initialValue = initialValue
        this.variableName = variableName
        // The escaped dollar keeps a literal reference, so variableName 'myVar' gives
        // '${bamboo.myVar}'; the String field coerces the GString on assignment.
        this.variableUsage = "\${bamboo.${variableName}}"
        this.overrideValueOnDeploy = overrideValueOnDeploy
    }

    /**
     * Deprecated use defineIn instead
     */
    @Deprecated
    void rightShift(Plan plan) {
        defineIn(plan)
    }

    /**
     * The override argument defaults to this instance's flag and is passed as the string "true" or
     * "false".
     */
    void defineIn(Plan plan, boolean override = overrideValueOnDeploy) {
        plan.variable key: variableName, value: initialValue, override: Boolean.toString(override)
    }

    /**
     * Deprecated use defineIn instead
     */
    @Deprecated
    void rightShift(Environment environment) {
        defineIn(environment)
    }

    /**
     * Same registration as the Plan overload, made on an Environment.
     */
    void defineIn(Environment environment, boolean override = overrideValueOnDeploy) {
        environment.variable key: variableName, value: initialValue, override: Boolean.toString(override)
    }

    String variableUsage() {
        return variableUsage
    }

    /**
     * For 'myVar' this yields '-DmyVar=${bamboo.myVar}'.
     */
    String asJavaSwitch() {
        "-D${variableName}=${variableUsage}".toString()
    }

    String variableName() {
        return variableName
    }

    /**
     * Consumer entry points use the instance's default override flag.
     */
    @Override
    void accept(Plan plan) {
        defineIn(plan)
    }

    @Override
    void accept(Environment environment) {
        defineIn(environment)
    }
}
