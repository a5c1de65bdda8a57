/*
 * Single-method callback that receives a Dependencies wrapper to configure it.
 */
package com.atlassian.plantemplates.extensions.builders

/**
 * Simplified object acting as a functional interface
 */
interface DependenciesConsumer {
    void accept(Dependencies dependencies)
}
