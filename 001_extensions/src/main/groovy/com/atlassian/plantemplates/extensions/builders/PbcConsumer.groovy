/*
 * Reusable unit of plan configuration, run against a Pbc by add.
 */
package com.atlassian.plantemplates.extensions.builders

interface PbcConsumer {
    void accept(Pbc pbc)
}
