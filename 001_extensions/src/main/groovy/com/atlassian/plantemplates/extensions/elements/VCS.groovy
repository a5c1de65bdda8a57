/*
 * Helpers that add version-control requirements to a job; here, that the system.git.executable
 * capability exists.
 */
package com.atlassian.plantemplates.extensions.elements

import com.atlassian.plantemplates.extensions.builders.Job

class VCS {


    /**
     * This method allows you to add a requirement to use native git
     * @param job the job
     */
    static void requireNativeGitFor(Job job) {
        job.requirement(key:'system.git.executable', condition:'exists')
    }
}
