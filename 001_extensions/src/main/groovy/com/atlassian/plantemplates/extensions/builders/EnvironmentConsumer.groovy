/*
 * Callback that fills in an Environment, applied by Environment.add.
 */
package com.atlassian.plantemplates.extensions.builders

interface EnvironmentConsumer {
  void accept(Environment environment)
}
