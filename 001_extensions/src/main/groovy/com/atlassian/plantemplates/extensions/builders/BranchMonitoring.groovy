/*
 * Forwards branch-monitoring settings to a PlanBuilder: each named method passes its map to the
 * builder method of the same name. add applies consumers to this wrapper, and other names fall
 * through methodMissing to the builder unless PlanConfig is strict.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.PlanConfig

class BranchMonitoring {
   private final PlanBuilder __ptBuilder
   final PlanConfig __planConfig

   BranchMonitoring(PlanBuilder __ptBuilder, PlanConfig __planConfig) {
      // this.@ writes the fields directly, bypassing Groovy property dispatch.
      this.@__ptBuilder = __ptBuilder
      this.@__planConfig = __planConfig
   }

   /**
    * Consumers run in argument order on this same object, and returning this allows chained add
    * calls.
    */
   def add(BranchMonitoringConsumer consumer, BranchMonitoringConsumer... additionalConsumers) {
      consumer.accept(this)
      additionalConsumers.each { it.accept(this) }
      return this
   }

  /**
   * invokes PlanBuilder.createBranch
   */
  def createBranch(Map seeJavadoc) {
    __ptBuilder.createBranch(seeJavadoc)
  }

  /**
   * invokes PlanBuilder.createPRBranch
   */
  def createPRBranch(Map seeJavadoc) {
    __ptBuilder.createPRBranch(seeJavadoc)
  }

  /**
   * invokes PlanBuilder.deletedBranchCleanup
   */
  def deletedBranchCleanup(Map seeJavadoc) {
    __ptBuilder.deletedBranchCleanup(seeJavadoc)
  }

  /**
   * invokes PlanBuilder.inactiveBranchCleanup
   */
  def inactiveBranchCleanup(Map seeJavadoc) {
    __ptBuilder.inactiveBranchCleanup(seeJavadoc)
  }

  /**
   * invokes PlanBuilder.merging
   */
  def merging(Map seeJavadoc) {
    __ptBuilder.merging(seeJavadoc)
  }

  // unknown calls are handed to the plan builder unless strict mode is on
  def methodMissing(String name, def args) {
    if (__planConfig.strict) {
      throw new MissingMethodException(name, this.class, args)
    }
    // The builder's result is returned, so forwarded calls behave like direct builder calls.
    __ptBuilder.invokeMethod(name, args)
  }

}
