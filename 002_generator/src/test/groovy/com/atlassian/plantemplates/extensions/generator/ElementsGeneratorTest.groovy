/*
 * Checks the generator that writes builder classes from node descriptions. Its main writes one
 * Groovy file per node that has children, and those files must compile together. The tests also
 * check how attribute descriptions fill in missing values and how buildNodes links each node to
 * its parents.
 */
package com.atlassian.plantemplates.extensions.generator

import org.codehaus.groovy.control.CompilationUnit
import org.codehaus.groovy.control.CompilerConfiguration
import org.codehaus.groovy.control.Phases
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ElementsGeneratorTest {
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder()

    @Test
    void generatesCompilingClassesForNodesWithChildren() {
        ElementsGenerator.main(temporaryFolder.root.path, '1.0')

        File builders = new File(temporaryFolder.root, 'com/atlassian/plantemplates/extensions/builders')
        assert builders.list().sort() == ['Dependencies', 'Deployment', 'Environment', 'Job', 'MiscellaneousConfiguration', 'Pbc',
                                          'Permissions', 'Plan', 'PlanMiscellaneous', 'PlanTemplate', 'Stage', 'Versioning']*.concat('.groovy')
        // Stopping at CLASS_GENERATION shows that the generated sources resolve and compile
        // against the test classpath.
        CompilationUnit unit = new CompilationUnit(CompilerConfiguration.DEFAULT, null, new GroovyClassLoader(getClass().classLoader))
        unit.addSources(builders.listFiles())
        unit.compile(Phases.CLASS_GENERATION)
        Map classes = unit.AST.classes.collectEntries { [(it.nameWithoutPackage): it] }
        // Only PlanTemplate, the top-level entry, gets nonStrict and withShortcuts; nested
        // builders such as Plan must not have them.
        assert classes.PlanTemplate.getMethods('nonStrict') && classes.PlanTemplate.getMethods('withShortcuts')
        assert !classes.Plan.getMethods('nonStrict') && !classes.Plan.getMethods('withShortcuts')
        assert classes.Plan.getMethods('stage') && classes.Stage.getMethods('job')
    }

    @Test
    void attributesFallBackToRequiredNamesAndAnyString() {
        // With allowAttributes empty, the required names become the attributes. allowValues
        // narrows key to A or B, while name falls back to ANY_STRING.
        List<AttributeDescription> attributes = new AttributesReader(
                [allowAttributes: [], required: ['key', 'name'], allowValues: [key: ['A', 'B']]]).readAttributes()

        assert attributes.collect { [it.name, it.values, it.required] } ==
                [['key', ['A', 'B'], true], ['name', [AttributesReader.ANY_STRING], true]]
        // A listed attribute without allowValues takes any string and is optional.
        assert new AttributesReader([allowAttributes: ['enabled']]).readAttributes().collect { [it.values, it.required] } ==
                [[[AttributesReader.ANY_STRING], false]]
    }

    @Test
    void nodesAreLinkedToEveryParentWhateverTheOrder() {
        // A parent may be given as one name or a list, and repository appears before its parents
        // do. The 42 names no node, so stage ends up linked nowhere.
        Map<String, PlanNode> nodes = new ElementsGenerator().buildNodes([
                [node: 'repository', parent: ['plan', 'task']],
                [node: 'task', parent: 'plan'],
                [node: 'stage', parent: 42],
                [node: 'plan', root: true],
        ]).collectEntries { [(it.name): it] }

        // The entry marked root becomes the only child of the node named ROOT_NODE_NAME.
        assert nodes[ElementsGenerator.ROOT_NODE_NAME].children*.name == ['plan']
        assert nodes.plan.children*.name == ['repository', 'task']
        // task has a child yet is flagged substituteWithGenericBuilder, which fits the absence of
        // Task.groovy from the generated list above.
        assert nodes.task.children*.name == ['repository'] && nodes.task.substituteWithGenericBuilder
        assert !nodes.stage.hasChildren && !nodes.values().any { it.children.contains(nodes.stage) }
    }
}
