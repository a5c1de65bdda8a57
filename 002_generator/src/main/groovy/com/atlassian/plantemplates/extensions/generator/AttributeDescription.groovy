/*
 * Immutable description of one attribute: its name, whether it is required, and a read-only view
 * of its allowed values.
 */
package com.atlassian.plantemplates.extensions.generator

class AttributeDescription
{
    final String name
    final boolean required
    final List<String> values

    AttributeDescription(final String name, final List<String> values, final boolean required)
    {
        this.name = name
        this.values = values.asImmutable()
        this.required = required
    }
}
