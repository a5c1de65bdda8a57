/*
 * Tracks, per thread, builders that were registered but not yet finalised, keeping a stack trace
 * from registration so unfinished builders can be reported with where they started.
 */
package com.atlassian.plantemplates.extensions.utils

import groovy.transform.PackageScope
import org.codehaus.groovy.runtime.StackTraceUtils

class BuilderFinaliser {
    /**
     * withInitial gives each thread its own finaliser, so registrations on one thread are not seen
     * by another.
     */
    private static ThreadLocal<BuilderFinaliser> threadLocalInstance = ThreadLocal.withInitial({ new BuilderFinaliser() })

    private Set<BuilderEntry> builders = new HashSet<>()

    static BuilderFinaliser getInstance() {
        return threadLocalInstance.get()
    }

    def registerBuilder(Object builder) {
        // The Exception is never thrown; it only records the caller's stack, which sanitize trims
        // of Groovy runtime frames.
        return builders.add(new BuilderEntry(builder, StackTraceUtils.sanitize(new Exception())))
    }

    def finaliseBuilder(Object builder) {
        // The probe entry has no trace, but equals and hashCode ignore the trace, so it matches
        // this builder's entry.
        return builders.remove(new BuilderEntry(builder))

    }

    def getStacktracesOfNotFinalisedBuilders() {
        return builders.collect({it.stackTrace})
    }


    @PackageScope
    class BuilderEntry {
        final Object builderInstance
        final Throwable stackTrace

        BuilderEntry(Object builderInstance, Throwable stackTrace = null) {
            this.builderInstance = builderInstance
            this.stackTrace = stackTrace
        }

        @Override
        boolean equals(Object o) {
            return o!= null && getClass() == o.class && builderInstance == o.builderInstance
        }

        @Override
        int hashCode() {
            return builderInstance != null ? System.identityHashCode(builderInstance): 0
        }
    }
}
