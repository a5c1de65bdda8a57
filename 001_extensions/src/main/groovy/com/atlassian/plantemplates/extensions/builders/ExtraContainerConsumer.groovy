/*
 * Callback that configures an ExtraContainer, run in order by ExtraContainer.add.
 */
package com.atlassian.plantemplates.extensions.builders

interface ExtraContainerConsumer {
    void accept(ExtraContainer extraContainer)
}
