/*
 * Callback that receives a CustomConfiguration wrapper to configure it.
 */
package com.atlassian.plantemplates.extensions.builders

interface CustomConfigurationConsumer {
   void accept(CustomConfiguration configuration)
}
