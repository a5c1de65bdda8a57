/*
 * Stand-in for the Plan Templates plugin's PlanBuilder, which no registry serves. Every DSL call
 * records one node (its name, its arguments and its children, in order); a trailing closure runs
 * with the new node as its delegate and argument. renderDsl gives the recorded tree as DSL text.
 * It declares no property or other method, so every DSL name reaches the recording.
 */
package com.atlassian.bamboo.plugin.plantemplates

import org.codehaus.groovy.runtime.InvokerHelper

class PlanBuilder {
    private final String __nodeName
    private final List __nodeArguments
    private final List<PlanBuilder> __nodeChildren = []

    PlanBuilder(String nodeName = null, List nodeArguments = []) {
        __nodeName = nodeName
        __nodeArguments = nodeArguments
    }

    def invokeMethod(String name, Object args) {
        List arguments = InvokerHelper.asList(args)
        Closure body = arguments && arguments.last() instanceof Closure ? arguments.last() as Closure : null
        PlanBuilder child = new PlanBuilder(name, body ? arguments.init() : arguments)
        __nodeChildren << child
        if (body) {
            Closure scoped = body.clone() as Closure
            scoped.delegate = child
            scoped.call(child)
        }
        child
    }

    String renderDsl() {
        StringBuilder text = new StringBuilder()
        __nodeChildren.each { it.renderNode(text, '') }
        text.toString()
    }

    private void renderNode(StringBuilder text, String indent) {
        List rendered = __nodeArguments.collectMany { argument ->
            argument instanceof Map ? argument.collect { key, value -> "${key}: ${quote(value)}" } : [quote(argument)]
        }
        text.append(indent).append(__nodeName).append('(').append(rendered.join(', ')).append(')')
        if (__nodeChildren) {
            text.append(' {\n')
            __nodeChildren.each { it.renderNode(text, indent + '  ') }
            text.append(indent).append('}')
        }
        text.append('\n')
    }

    private static String quote(Object value) {
        if (!(value instanceof CharSequence)) {
            return String.valueOf(value)
        }
        "'" + value.toString().replace('\\', '\\\\').replace("'", "\\'").replace('\n', '\\n').replace('\r', '\\r') + "'"
    }
}
