/*
 * Builds attribute descriptions from a node description map, using its allowAttributes, required
 * and allowValues entries. readAttributes chooses the attribute names, then readAttribute pairs
 * each name with its allowed values and required flag in an AttributeDescription. Attributes
 * without listed values get the single ANY_STRING placeholder.
 */
package com.atlassian.plantemplates.extensions.generator

import com.google.common.collect.ImmutableList

class AttributesReader
{
    public static final String ANY_STRING = "(any string expression)"
    private final Map<String, Object> nodeDescription

    AttributesReader(final Map<String, Object> nodeDescription)
    {
        this.nodeDescription = nodeDescription
    }

    List<AttributeDescription> readAttributes()
    {
        List attributeNames = nodeDescription["allowAttributes"]
        // Without explicitly allowed attributes, the required ones are used
        if (attributeNames == null || attributeNames.empty)
        {
            // Example: allowAttributes [] and required ['id'] yields one description, for 'id'.
            attributeNames = nodeDescription["required"]
            if (attributeNames == null)
            {
                attributeNames = ImmutableList.of()
            }
        }
        // The result keeps the order of the chosen name list.
        return attributeNames.collect { readAttribute(it) }
    }

    AttributeDescription readAttribute(final String attributeName)
    {
        return new AttributeDescription(
                attributeName, readAttributeValues(attributeName), readRequired(attributeName)
        )
    }

    List<String> readAttributeValues(final String attributeName)
    {
        Map allowedValues = nodeDescription["allowValues"]
        if (null == allowedValues)
        {
            return ImmutableList.of(ANY_STRING)
        }
        // An allowValues map that lacks this attribute also falls back to ANY_STRING.
        def values = allowedValues[attributeName]
        values == null ? ImmutableList.of(ANY_STRING) : values
    }

    boolean readRequired(final String attributeName)
    {
        List requiredAttributes = nodeDescription["required"]
        if (null != requiredAttributes)
        {
            // Example: with required ['id'], 'id' is required and 'name' is not.
            return attributeName in requiredAttributes
        } else
        {
            return false
        }
    }
}
