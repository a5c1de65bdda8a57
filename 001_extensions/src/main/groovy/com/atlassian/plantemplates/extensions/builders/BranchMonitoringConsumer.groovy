/*
 * Callback that receives a BranchMonitoring wrapper to configure it.
 */
package com.atlassian.plantemplates.extensions.builders

interface BranchMonitoringConsumer {
   void accept(BranchMonitoring monitoring)
}
