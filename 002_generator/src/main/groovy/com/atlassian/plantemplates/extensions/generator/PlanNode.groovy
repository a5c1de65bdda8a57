/*
 * Describes one node of the plan DSL tree: the method name it generates, its documented
 * attributes, its children and the flags that decide how it is rendered. The generator and its
 * template read the derived properties className, hasChildren and needsNewClass through getters.
 * Children are set after construction and stay empty until then.
 */
package com.atlassian.plantemplates.extensions.generator

import com.google.common.collect.ImmutableList

class PlanNode {
    private final String name
    private final boolean substituteWithGenericBuilder
    private final boolean rootNode
    private final List<AttributeDescription> attributes
    /**
     * Not final because setChildren replaces it after construction; it starts empty, so
     * hasChildren is false until then.
     */
    private List<PlanNode> children

    PlanNode(String name, boolean substituteWithGenericBuilder, boolean rootNode, List<AttributeDescription> attributes) {
        this.rootNode = rootNode
        this.name = name
        this.children = ImmutableList.of()
        this.substituteWithGenericBuilder = substituteWithGenericBuilder
        this.attributes = attributes.asImmutable()
    }

    List<AttributeDescription> getAttributes() {
        attributes
    }

    void setChildren(List<PlanNode> children) {
        this.children = children.asImmutable()
    }

    String getName() {
        name
    }

    String getClassName() {
        // For example, "stage" gives "Stage"; an empty name makes substring throw.
        capitalize(name)
    }

    String capitalize(String str) {
        str.substring(0, 1).toUpperCase() + str.substring(1)
    }

    def getChildren() {
        children
    }

    def getHasChildren() {
        !children.empty
    }

    def getNeedsNewClass() {
        // True only for a node with children that is not replaced by the generic builder, for
        // example a node with one child and the flag false.
        hasChildren && !substituteWithGenericBuilder
    }

    boolean getSubstituteWithGenericBuilder() {
        substituteWithGenericBuilder
    }

    boolean isRootNode() {
        rootNode
    }
}
