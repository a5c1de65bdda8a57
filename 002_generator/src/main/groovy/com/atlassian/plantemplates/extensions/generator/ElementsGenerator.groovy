/*
 * Builds the plan-template node tree from the PlanTemplateValidationRules rule maps and passes
 * each node to a GroovyClassGenerator built from the command-line arguments. Each rule map becomes
 * one PlanNode with its attributes, and its parent names are recorded in a parent-to-children
 * multimap. Children lists are filled in only after every node exists, so a child listed before
 * its parent still gets linked.
 */
package com.atlassian.plantemplates.extensions.generator

import com.atlassian.bamboo.plugin.plantemplates.PlanTemplateValidationRules
import com.google.common.collect.ArrayListMultimap
import com.google.common.collect.ImmutableList

class ElementsGenerator {
    /**
     * Nodes named task or trigger are marked generic in their PlanNode.
     */
    private static final Set<String> GENERIC_NODES = ['task', 'trigger']
    public static final String ROOT_NODE_NAME = 'planTemplate'

    static void main(String... args) {
        def generator = new GroovyClassGenerator(args)
        new ElementsGenerator().generateNodes().each { planNode -> generator.generateClass(planNode) }
    }

    PlanNode[] generateNodes() {
        def rules = new PlanTemplateValidationRules().getRules()
        buildNodes(rules) as PlanNode[]
    }

    Collection<PlanNode> buildNodes(List<Map> nodes) {
        // The root has no rule entry and no attributes; rules whose root flag is true become its
        // children.
        def rootNode = new PlanNode(ROOT_NODE_NAME, false, true, ImmutableList.of())
        // parent node name -> names of its child nodes
        def children = new ArrayListMultimap<String, String>()
        def allNodes = new HashMap<String, PlanNode>()
        allNodes.put(rootNode.name, rootNode)

        nodes.each { nodeDescriptionMap ->
            String nodeName = nodeDescriptionMap['node']

            getParents(nodeDescriptionMap).each { children.put(it, nodeName) }
            if (nodeDescriptionMap['root'] == true) children.put(ROOT_NODE_NAME, nodeName)
            AttributesReader attrReader = new AttributesReader(nodeDescriptionMap)
            // If a node name appears twice, the later PlanNode replaces the earlier one, but the
            // parent links from both entries stay.
            allNodes.put(nodeName, createNodeConfig(nodeName, attrReader.readAttributes()))
        }

        def allPlanNodes = allNodes.values()
        allPlanNodes.each { planNode ->
            planNode.children = children.get(planNode.name).collect { allNodes.get(it) }
        }
        allPlanNodes
    }

    /**
     * The parent value may be a list of names or one name; any other value, or none, gives no
     * parents.
     */
    private Collection<String> getParents(Map<String, Object> nodeDescriptionMap) {
        def nodeParents = nodeDescriptionMap['parent']
        if(nodeParents instanceof List)
            return nodeParents
        if(nodeParents instanceof String)
            return ImmutableList.of(nodeParents)
        ImmutableList.of()
    }

    private def createNodeConfig(String nodeName, List<AttributeDescription> attributes) {
        new PlanNode(nodeName, nodeName in GENERIC_NODES, false, attributes)
    }
}
