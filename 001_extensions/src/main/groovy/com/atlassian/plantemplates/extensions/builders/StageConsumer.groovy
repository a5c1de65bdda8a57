/*
 * Callback that Stage.add runs against a stage to apply reusable configuration.
 */
package com.atlassian.plantemplates.extensions.builders

interface StageConsumer {
    void accept(Stage stage)
}
