/*
 * Renders one Groovy builder class for each plan node that needs one and writes it as a UTF-8
 * .groovy file under the builders package directory of an output folder. The constructor takes the
 * output folder and the version string, and generateClass renders a node's class with
 * StringTemplate, then stores it. Each generated class wraps a PlanBuilder and forwards each child
 * method to it. A child with its own class gets its closure run against a new instance of that
 * class, which shares the same PlanConfig. Unknown methods throw in strict mode and otherwise go
 * straight to the builder.
 */
package com.atlassian.plantemplates.extensions.generator

import org.stringtemplate.v4.ST

/**
 * Generates builder classes used by Plan Templates plugin.
 *
 * Arguments: outputFolder planTemplatesVersion
 */
class GroovyClassGenerator {
    /**
     * Serves both as the package declared in generated classes and, with dots turned into slashes,
     * as the output subdirectory.
     */
    public static final String BUILDERS_PACKAGE = 'com.atlassian.plantemplates.extensions.builders'

    final File directoryWithPackageName
    private final String bambooPlanTemplatesVersion

    /**
     * The doubled backslashes leave one backslash in the string, so StringTemplate emits literal
     * angle brackets and closing braces instead of reading them as template syntax or as the end
     * of the childNode subtemplate. Only the root class gets the one-argument constructor with a
     * fresh PlanConfig and the nonStrict and withShortcuts switches.
     */
    private final String NODE_TEMPLATE = '''
package <nodePackage>;

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.utils.PlanConfig
import com.atlassian.plantemplates.extensions.utils.ClosureUtil

/**
 * This class was generated using version <ptVersion> of Plan Templates plugin.
 */
class <nodeClass> {
    private final PlanBuilder __ptBuilder
    private final PlanConfig __planConfig

    <nodeClass>(PlanBuilder __ptBuilder, PlanConfig __planConfig) {
        this.__ptBuilder = __ptBuilder
        this.__planConfig = __planConfig
    }

<if(rootNode)>
    <nodeClass>(PlanBuilder __ptBuilder) {
        this.__ptBuilder = __ptBuilder
        this.__planConfig = new PlanConfig()
    }

    /**
     * Allow unknown method calls. Unknown methods will be passed directly to DSL builder.
     */
    def PlanTemplate nonStrict() {
        __planConfig.strict = false
        return this
    }

    /**
     * When building DSL look for shortcuts under provided path. This implies #nonStrict()
     */
    def PlanTemplate withShortcuts(String path) {
        nonStrict()
        __planConfig.addShortcuts(path)
        return this
    }
<endif>

    <children : {childNode |
/**
 * \\<dl>
<childNode.attributes : {attribute |
 * \\<dt> <attribute.name> <if(attribute.required)>(required)<endif> \\</dt>\\<dd> <attribute.values; separator=", "> \\</dd>
}> * \\</dl>
 * Generated based on version <ptVersion> of Plan Templates plugin.
 */
<if(childNode.substituteWithGenericBuilder)>
def <childNode.name>(Map seeJavadoc, Closure closure = null) {
    __ptBuilder.<childNode.name>(seeJavadoc, null!=closure ?
        { ClosureUtil.callWith(closure, delegate) \\} :
        { \\})
\\}
<elseif(childNode.hasChildren)>
def <childNode.name>(<if(!childNode.attributes.empty)>Map seeJavadoc, <endif>Closure closure) {
    __ptBuilder.<childNode.name>(<if(!childNode.attributes.empty)>seeJavadoc, <endif>{ ClosureUtil.callWith(closure, new <childNode.className>(delegate, __planConfig)) \\})
\\}
<else>
def <childNode.name>(<if(!childNode.attributes.empty)>Map seeJavadoc<endif>) {
    __ptBuilder.<childNode.name>(<if(!childNode.attributes.empty)>seeJavadoc <endif>)
\\}
<endif>
    }>
    def methodMissing(String name, args) {
        if(__planConfig.strict) {
            throw new MissingMethodException(name, this.class, args)
        } else {
            __ptBuilder.invokeMethod(name, args)
        }
    }
}
'''

    /**
     * Expects the output folder first and the version second; with fewer than two arguments the
     * array access throws.
     */
    GroovyClassGenerator(String... arguments) {
        // For example, "out" becomes out/com/atlassian/plantemplates/extensions/builders.
        directoryWithPackageName = new File(arguments[0], BUILDERS_PACKAGE.replace('.', '/'))
        bambooPlanTemplatesVersion = arguments[1]
    }

    void generateClass(PlanNode node) {
        // Leaf nodes and generic-builder nodes get no file of their own and appear only as methods
        // in their parent's class; a root without children gets none either.
        if (node.needsNewClass) {
            String classBody = generateNodeBody(node)

            store(directoryWithPackageName, node.className, classBody)
        }
    }

    private def generateNodeBody(PlanNode node) {
        // A new ST is built on each call because add on an existing attribute appends a value
        // instead of replacing it.
        ST nodeTemplate = new ST(NODE_TEMPLATE)
        nodeTemplate.add('nodePackage', BUILDERS_PACKAGE)
        nodeTemplate.add('nodeClass', node.className)
        // The template reads each child's name, className, attributes, hasChildren and
        // substituteWithGenericBuilder through the PlanNode getters.
        nodeTemplate.add('children', node.children)
        nodeTemplate.add('ptVersion', bambooPlanTemplatesVersion)
        nodeTemplate.add('rootNode', node.isRootNode())

        nodeTemplate.render()
    }

    void store(File destinationFolder, String className, String classBody) {
        // Creates any missing parent directories, and write replaces an existing file with the
        // same class name.
        destinationFolder.mkdirs()
        def destinationFile = new File(destinationFolder, "${className}.groovy")

        destinationFile.write(classBody, 'utf-8')
    }
}
