/*
 * Tracks one shared artifact by name: a job declares it with a file pattern, which records the
 * declaring plan's key, and later jobs or deployment environments subscribe to it. Each subscribe
 * call returns the local path that matches the pattern. The inner ArtifactSubscription puts off
 * either kind of subscription until it is handed a job or an environment. Declare before
 * subscribing, because the returned path and the default plan key both come from the declaration.
 */
package com.atlassian.plantemplates.extensions.elements

import com.atlassian.plantemplates.extensions.builders.Environment
import com.atlassian.plantemplates.extensions.builders.EnvironmentConsumer
import com.atlassian.plantemplates.extensions.builders.Job
import com.atlassian.plantemplates.extensions.builders.JobConsumer
import com.atlassian.plantemplates.extensions.builders.PlanContextAccessor

class SharedArtifact {
    private String pattern
    final String artifactName
    private String declaredInPlan
    /**
     * Set by any declare call after the first; environment subscriptions then need an explicit
     * plan key.
     */
    boolean declaredTwice = false

    SharedArtifact(String artifactName) {
        this.artifactName = artifactName
    }

    void declare(Job job, String pattern, String location = '.') {
        this.pattern = pattern
        job.artifactDefinition(name: artifactName, location: location, pattern: pattern, shared: 'true')
        // Only the first declaration records the plan key, and later ones leave it unchanged.
        if (declaredInPlan != null) {
            declaredTwice = true
        } else {
            declaredInPlan = PlanContextAccessor.forObject(job).getFullPlanKey()
        }
    }

    /**
     * Returns a consumer that declares this artifact on the job it is given.
     */
    JobConsumer declare(String pattern, String location = '.') {
        return { job -> declare(job, pattern, location) } as JobConsumer
    }

    String subscribe(Job job, String targetPath = '.') {
        job.artifactSubscription(name: artifactName, destination: targetPath)
        return targetPath == '.' ? pattern : "$targetPath/$pattern"
    }

    String subscribe(Environment environment, String targetPath = '.', String fullPlanKey = null) {
        if (fullPlanKey == null && declaredTwice) {
            throw new IllegalStateException("Cannot subscribe to a shared artifact instance declared twice without "
                    + "explicitly passing the fullPlanKey as parameter.")
        }

        // An explicit fullPlanKey takes precedence over the plan recorded by the first
        // declaration.
        String artifactPlanKey = Optional.ofNullable(fullPlanKey).orElse(this.declaredInPlan)
        environment.task(type: 'artifactDownload', description: 'Download artifact ' + artifactName,
                planKey: artifactPlanKey) { task ->
            task.artifact(name: artifactName, localPath: targetPath)
        }
        return targetPath == '.' ? pattern : "$targetPath/$pattern"
    }

    ArtifactSubscription subscribe(String targetPath = '.', String fullPlanKey = null) {
        return new ArtifactSubscription(targetPath, fullPlanKey)
    }

    /**
     * An inner class, so its subscribe calls go to the enclosing SharedArtifact.
     */
    class ArtifactSubscription implements JobConsumer, EnvironmentConsumer {

        private final String fullPlanKey
        private final String targetPath

        private ArtifactSubscription(String targetPath, String fullPlanKey) {
            this.fullPlanKey = fullPlanKey
            this.targetPath = targetPath
        }

        @Override
        void accept(Job job) {
            subscribe(job, targetPath)
        }

        @Override
        void accept(Environment environment) {
            subscribe(environment, targetPath, fullPlanKey)
        }
    }
}
