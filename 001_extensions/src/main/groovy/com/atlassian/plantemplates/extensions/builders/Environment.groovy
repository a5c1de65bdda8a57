/*
 * Exposes a PlanBuilder's environment-level calls through a typed wrapper, forwarding each call to
 * the builder. Optional closures are wrapped so the builder's delegate reaches them through
 * ClosureUtil.callWith. Custom configuration and permissions blocks instead receive new wrappers
 * that share this PlanConfig.
 */
package com.atlassian.plantemplates.extensions.builders

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.ClosureUtil
import com.atlassian.plantemplates.extensions.utils.PlanConfig

import java.util.function.Consumer

class Environment {

  private final PlanBuilder __ptBuilder
  final PlanConfig __planConfig

  Environment(PlanBuilder __ptBuilder, PlanConfig __planConfig) {
    this.__ptBuilder = __ptBuilder
    this.__planConfig = __planConfig
  }

  /**
   * Consumers run in argument order on this same instance, which is returned so calls can be
   * chained.
   */
  def add(EnvironmentConsumer consumer, EnvironmentConsumer... additionalConsumers) {
    consumer.accept(this)
    additionalConsumers.each { it.accept(this) }
    this
  }

  def variable(Map seeJavadoc) {
    __ptBuilder.variable(seeJavadoc)
  }

  def trigger(Map seeJavadoc, Closure closure = null) {
    // A missing closure becomes an empty one, so the builder always gets a body; otherwise the
    // caller's closure runs against whatever delegate the builder assigns.
    __ptBuilder.trigger(seeJavadoc, closure != null ? { ClosureUtil.callWith(closure, delegate) } : {})
  }

  def notification(Map seeJavadoc) {
    __ptBuilder.notification(seeJavadoc)
  }

  def customConfiguration(Consumer<CustomConfiguration> closure = null) {
    __ptBuilder.customConfiguration(closure != null ? { ClosureUtil.callWith(closure, new CustomConfiguration(delegate, __planConfig)) } : {})
  }

  def task(Map seeJavadoc, Closure closure = null) {
    __ptBuilder.task(seeJavadoc, closure != null ? { ClosureUtil.callWith(closure, delegate) } : {})
  }

  def permissions(Consumer<Permissions> closure = null) {
    __ptBuilder.permissions(closure != null ? { ClosureUtil.callWith(closure, new Permissions(delegate, __planConfig)) } : {})
  }

  // In strict mode unknown methods fail; otherwise they are passed on to the plan builder
  def methodMissing(String name, args) {
    if (__planConfig.strict) {
      throw new MissingMethodException(name, this.class, args)
    }
    __ptBuilder.invokeMethod(name, args)
  }
}
