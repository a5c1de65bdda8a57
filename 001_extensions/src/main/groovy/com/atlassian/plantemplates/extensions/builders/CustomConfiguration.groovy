/*
 * Forwards custom-configuration blocks to a PlanBuilder and wraps each nested block in a Pbc or
 * Docker helper that shares this PlanConfig. add applies consumers in order, and unknown names
 * reach the builder through methodMissing unless strict mode is on.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.ClosureUtil
import com.atlassian.plantemplates.extensions.utils.PlanConfig

import java.util.function.Consumer

class CustomConfiguration {
   private final PlanBuilder __ptBuilder
   final PlanConfig __planConfig

   CustomConfiguration(PlanBuilder __ptBuilder, PlanConfig __planConfig) {
      this.@__ptBuilder = __ptBuilder
      this.@__planConfig = __planConfig
   }

   def add(CustomConfigurationConsumer consumer, CustomConfigurationConsumer... additionalConsumers) {
      consumer.accept(this)
      additionalConsumers.each { it.accept(this) }
      return this
   }

  /**
   * invokes PlanBuilder.pbc
   */
  def pbc(Map seeJavadoc, Consumer<Pbc> closure = null) {
    // With no consumer, an empty closure is passed, so the builder always gets a block. delegate
    // is read when the builder runs the closure, so Pbc wraps whatever delegate the builder set by
    // then.
    __ptBuilder.pbc(seeJavadoc, null != closure ? { ClosureUtil.callWith(closure, new Pbc(delegate, __planConfig)) } : { })
  }

  /**
   * invokes PlanBuilder.docker
   */
  def docker(Map seeJavadoc, Consumer<Docker> closure = null) {
    __ptBuilder.docker(seeJavadoc, null != closure ? { ClosureUtil.callWith(closure, new Docker(delegate, __planConfig)) } : { })
  }

  // unknown calls are handed to the plan builder unless strict mode is on
  def methodMissing(String name, def args) {
    if (__planConfig.strict) {
      throw new MissingMethodException(name, this.class, args)
    }
    __ptBuilder.invokeMethod(name, args)
  }

}
