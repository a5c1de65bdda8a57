/*
 * Wraps a plan builder as the top-level entry for composing a template, and keeps a PlanConfig
 * that records strictness, shortcuts, a target server and the default project and plan keys. The
 * setup methods change that config and return this for chaining. plan and deployment forward to
 * the builder and wrap the user's consumer in Plan or Deployment objects that share the same
 * config. Other named methods forward directly, and unknown ones go through methodMissing.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.ClosureUtil
import com.atlassian.plantemplates.extensions.utils.PlanConfig

import java.util.function.Consumer

/**
 * Delegate used when composing a custom template.
 * <p>
 * This decorator overrides the existing API with the following changes:
 * <ul>
 *   <li> Enables non-strict mode
 *   <li> Enables ability to load custom shortcuts
 *   <li> Enables ability to specify BAMBOO instance to which template will be uploaded to
 *   <li> Records default project-key and plan-key from root {@code plan(key: "PROJ-KEY"){...}} level.
 * </ul>
 */
class PlanTemplate {

    private final PlanBuilder __ptBuilder
    private final PlanConfig __planConfig

    /**
     * Do not call manually.
     */
    PlanTemplate(PlanBuilder ptBuilder, PlanConfig planConfig) {
        __ptBuilder = ptBuilder
        __planConfig = planConfig
    }

    /**
     * Creates a fresh {@link PlanConfig}. Strict mode can be turned off with {@link #nonStrict()}.
     * <p>
     * Do not call manually.
     */
    PlanTemplate(PlanBuilder ptBuilder) {
        __ptBuilder = ptBuilder
        // Each instance built this way gets its own config, so its settings are not shared with
        // separately built templates.
        __planConfig = new PlanConfig()
    }

    /**
     * Enables non-strict mode
     */
    PlanTemplate nonStrict() {
        __planConfig.strict = false
        return this
    }

    /**
     * Loads custom shortcuts from the given path.
     * <p>
     * Will also enable non-strict mode.
     */
    PlanTemplate withShortcuts(String pathToShortcuts) {
        nonStrict()
        __planConfig.addShortcuts(pathToShortcuts)
        return this
    }

    /**
     * Enables ability to specify BAMBOO instance to which template will be uploaded to
     */
    PlanTemplate uploadOnto(String bambooServerUrl) {
        __planConfig.addBambooServer(bambooServerUrl)
        return this
    }

    /**
     * Useful for logging.
     * <p> Should not be used for actually creating/deploying the plan.
     *
     * @return 'PROJ-KEY'
     */
    String fullPlanKey() {
        // Joins the keys that plan() last recorded, so projectKey 'PROJ' and key 'WEB' give
        // 'PROJ-WEB'. A key that was never recorded appears as 'null', because Groovy's join
        // renders null elements that way.
        return [__planConfig.projectKey, __planConfig.planKey].join('-')
    }

    /**
     * Use subConfigurations to split a larger plan into subsets of functionality.
     */
    def add(PlanTemplateConsumer consumer, PlanTemplateConsumer... additionalConsumers) {
        consumer.accept(this)
        additionalConsumers.each { it.accept(this) }
        this
    }

    /**
     * Include templates from an existing template repository.
     *
     * @see #deployment
     */
    def include(Map map) {
        __ptBuilder.include(map)
    }

    /**
     * Define plan deployment configuration.
     * Minimal working example is <pre><code>{@code deployment(name: 'Override Release Name', planKey: TEST_P) {
     *  environments {
     *       'main'
     *   }
     *}}</code></pre>
     *
     */
    Object deployment(Map map, Consumer<Deployment> closure = null) {
        // Without a consumer an empty closure is still passed, so the builder always gets a block.
        // With one, the consumer receives a Deployment built from the closure's delegate at run
        // time together with the shared config.
        __ptBuilder.deployment(map, closure != null ? {
            ClosureUtil.callWith(closure, new Deployment(delegate, __planConfig))
        } : { })
    }


    /**
     * Define plan configuration.
     * <p>
     * When {@code projectKey} or {@code key} is given, it is stored in the template context as the default
     * {@code projectKey} or {@code planKey}.
     * <p>
     * Minimal working example is <pre><code>{@code plan(project: 'TEST', key: 'TEST', name: 'TEST BUILD') {
     *   description('Build plan description for TEST-TEST.')
     *}}</code></pre>
     *
     */
    Object plan(Map map, Consumer<Plan> closure = null) {
        // Only the projectKey and key entries are read, and only non-null values overwrite earlier
        // ones, so a later plan call without them keeps the previous defaults. They are recorded
        // before delegating, so the config already holds them when the nested consumer runs.
        if (map["projectKey"] != null) {
            __planConfig.projectKey = map["projectKey"]
        }
        if (map["key"] != null) {
            __planConfig.planKey = map["key"]
        }
        // block without closure does not make sense, but anyway delegate it to Bamboo
        __ptBuilder.plan(map, closure != null ? {
            ClosureUtil.callWith(closure, new Plan(delegate, __planConfig))
        } : { })
    }

    def templateRepository(Map map) {
        __ptBuilder.templateRepository(map)
    }


    def deployer(Map map) {
        __ptBuilder.deployer(map)
    }

    /**
     * In strict mode unknown methods fail; otherwise they are passed on to the underlying builder.
     */
    def methodMissing(String name, def args) {
        // Strict mode rejects any name this class lacks; otherwise the arguments are forwarded to
        // the builder unchanged.
        if (__planConfig.strict) {
            throw new MissingMethodException(name, this.class, args)
        }
        __ptBuilder.invokeMethod(name, args)
    }
}
