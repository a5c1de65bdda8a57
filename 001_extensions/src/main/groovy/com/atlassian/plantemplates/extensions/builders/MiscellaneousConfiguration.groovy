/*
 * Exposes a Bamboo plan-template PlanBuilder as a Groovy DSL section for miscellaneous plan
 * settings. Methods that take only a map forward it unchanged to the builder. Methods that take an
 * optional Consumer give the builder a closure; when that closure runs, it wraps its delegate in a
 * typed builder that shares this PlanConfig and passes it to the consumer through
 * ClosureUtil.callWith. Names not declared here fall through methodMissing to the builder, unless
 * the config is strict.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.ClosureUtil
import com.atlassian.plantemplates.extensions.utils.PlanConfig

import java.util.function.Consumer

class MiscellaneousConfiguration {
    private final PlanBuilder __ptBuilder
    final PlanConfig __planConfig

    MiscellaneousConfiguration(PlanBuilder ptBuilder, PlanConfig planConfig) {
        // Fields are set and read with .@ so access goes straight to the field rather than through
        // Groovy property dispatch.
        this.@__ptBuilder = ptBuilder
        this.@__planConfig = planConfig
    }

    /**
     * Runs the first consumer, then each extra one in order, all against this same instance, and
     * returns it so calls can chain.
     */
    def add(MiscellaneousConfigurationConsumer consumer, MiscellaneousConfigurationConsumer... additionalConsumers) {
        consumer.accept(this)

        additionalConsumers.each { it.accept(this) }

        return this
    }
/** For plugin docs: {@see PlanBuilder#patternMatchLabelling(java.util.Map)} */
def patternMatchLabelling(Map seeJavadoc) {
        this.@__ptBuilder.patternMatchLabelling(seeJavadoc)
    }
/** For plugin docs: {@see PlanBuilder#jobHungDetectionCriteria(java.util.Map)} */
def jobHungDetectionCriteria(Map seeJavadoc) {
        this.@__ptBuilder.jobHungDetectionCriteria(seeJavadoc)
    }
/** For plugin docs: {@see PlanBuilder#statsd(java.util.Map)} */
def statsd(Map seeJavadoc) {
        this.@__ptBuilder.statsd(seeJavadoc)
    }
/** For plugin docs: {@see PlanBuilder#clover(java.util.Map)} */
def clover(Map seeJavadoc) {
        this.@__ptBuilder.clover(seeJavadoc)
    }
/** For plugin docs: {@see PlanBuilder#coverageJSON(java.util.Map)} */
def coverageJSON(Map seeJavadoc) {
        this.@__ptBuilder.coverageJSON(seeJavadoc)
    }
/** For plugin docs: {@see PlanBuilder#mavenRepositorySharing(java.util.Map)} */
def mavenRepositorySharing(Map seeJavadoc) {
        this.@__ptBuilder.mavenRepositorySharing(seeJavadoc)
    }
/** For plugin docs: {@see PlanBuilder#jobCache} */
     def jobCache(Consumer<com.atlassian.plantemplates.extensions.builders.JobCache> closure = null) {
         // A null consumer still yields an empty closure, so the builder always receives a closure
         // argument.
         this.@__ptBuilder.jobCache( 
                     closure != null ? {
                         // delegate is resolved when the builder runs the closure, so JobCache
                         // wraps whatever delegate the builder has assigned by then.
                         ClosureUtil.callWith(closure,
                                 new JobCache(delegate, __planConfig))
                     } : {}
                )
     }
/** For plugin docs: {@see PlanBuilder#isolatedDocker(java.util.Map)} */
     def isolatedDocker(Map seeJavadoc, Consumer<com.atlassian.plantemplates.extensions.builders.IsolatedDocker> closure = null) {
         // Same closure pattern as jobCache, with the option map passed ahead of it.
         this.@__ptBuilder.isolatedDocker(seeJavadoc, 
                     closure != null ? {
                         ClosureUtil.callWith(closure,
                                 new IsolatedDocker(delegate, __planConfig))
                     } : {}
                )
     }
/** For plugin docs: {@see PlanBuilder#pbc(java.util.Map)} */
     def pbc(Map seeJavadoc, Consumer<com.atlassian.plantemplates.extensions.builders.Pbc> closure = null) {
         this.@__ptBuilder.pbc(seeJavadoc, 
                     closure != null ? {
                         ClosureUtil.callWith(closure,
                                 new Pbc(delegate, __planConfig))
                     } : {}
                )
     }
/** For plugin docs: {@see PlanBuilder#docker(java.util.Map)} */
     def docker(Map seeJavadoc, Consumer<com.atlassian.plantemplates.extensions.builders.Docker> closure = null) {
         this.@__ptBuilder.docker(seeJavadoc, 
                     closure != null ? {
                         ClosureUtil.callWith(closure,
                                 new Docker(delegate, __planConfig))
                     } : {}
                )
     }

    def methodMissing(final String name, final Object args) {
        // In strict mode an unknown name raises MissingMethodException against this class;
        // otherwise it is invoked on the builder with the raw args, and its result is returned.
        if (__planConfig.strict) {
            throw new MissingMethodException(name, this.class, args)
        } else {
            return this.@__ptBuilder.invokeMethod(name, args)
        }
    }

}
