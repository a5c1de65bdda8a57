/*
 * Single-method callback that JobCache.add calls with itself to configure caching.
 */
package com.atlassian.plantemplates.extensions.builders

interface JobCacheConsumer {
    void accept(JobCache jobCache)
}
