/*
 * The program's start: compiles each given template file, creates every PlanTemplateConsumer and
 * MultiplePlansCreator in it (once for each @InstantiateBy proxy, or by its no-arg constructor),
 * builds its templates, and stops with status 1 if a task builder was made but never added.
 * Otherwise it prints each template's DSL text under its full plan key and uploads it onto the
 * servers named by @UploadOnto and PlanTemplate.uploadOnto, with the text of its shortcut files.
 * A template that fails is reported with its stack trace on stderr and status 1.
 */
package com.atlassian.plantemplates.extensions

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.builders.PlanTemplate
import com.atlassian.plantemplates.extensions.builders.PlanTemplateConsumer
import com.atlassian.plantemplates.extensions.instantiate.InstantiateBy
import com.atlassian.plantemplates.extensions.upload.UploadOnto
import com.atlassian.plantemplates.extensions.utils.BuilderFinaliser
import com.atlassian.plantemplates.extensions.utils.PlanConfig

import java.lang.reflect.Modifier

class PlanTemplateRunner {

    static void main(String... templateFiles) {
        try {
            System.exit(run(templateFiles))
        } catch (Exception e) {
            // printed here: exec:java closes this class loader on return, and the message needs it
            e.printStackTrace()
            System.exit(1)
        }
    }

    static int run(String... templateFiles) {
        List<Map> built = []
        templateFiles.each { String file ->
            GroovyClassLoader loader = new GroovyClassLoader(PlanTemplateRunner.classLoader)
            loader.parseClass(new File(file))
            loader.loadedClasses.findAll { isTemplate(it) }.each { Class templateClass ->
                List<InstantiateBy> proxies = templateClass.getAnnotationsByType(InstantiateBy) as List
                (proxies ? proxies.collect { it.value() } : [null]).each { proxyClass ->
                    def template = proxyClass ? proxyClass.newInstance().instantiate(templateClass) : templateClass.newInstance()
                    Closure<PlanTemplate> newPlanTemplate = {
                        Map entry = [templateClass: templateClass, builder: new PlanBuilder(), config: new PlanConfig(instantiatingClass: proxyClass)]
                        entry.template = new PlanTemplate(entry.builder, entry.config)
                        built << entry
                        entry.template
                    }
                    if (template instanceof PlanTemplateConsumer) {
                        template.accept(newPlanTemplate())
                    } else {
                        template.create(newPlanTemplate as PlanTemplateFactory)
                    }
                }
            }
        }

        def notFinalised = BuilderFinaliser.instance.stacktracesOfNotFinalisedBuilders
        if (notFinalised) {
            System.err.println("Task builders made but never added to a job:")
            notFinalised.each { Throwable trace -> trace.printStackTrace() }
            return 1
        }

        int status = 0
        built.each { Map entry ->
            String dsl = entry.builder.renderDsl()
            println "// ${entry.template.fullPlanKey()}"
            println dsl
            String shortcuts = entry.config.shortcuts.collect { new File(it).text }.join('\n')
            List servers = (entry.templateClass.getAnnotationsByType(UploadOnto) as List)*.value() + entry.config.bambooServers
            servers.each { String server ->
                if (!upload(server, dsl, shortcuts)) {
                    status = 1
                }
            }
        }
        status
    }

    private static boolean isTemplate(Class candidate) {
        !candidate.interface && !Modifier.isAbstract(candidate.modifiers) &&
                (PlanTemplateConsumer.isAssignableFrom(candidate) || MultiplePlansCreator.isAssignableFrom(candidate))
    }

    private static boolean upload(String server, String dsl, String shortcuts) {
        try {
            HttpURLConnection connection = new URL(server).openConnection() as HttpURLConnection
            connection.requestMethod = 'POST'
            connection.doOutput = true
            connection.setRequestProperty('Content-Type', 'application/x-www-form-urlencoded')
            connection.outputStream.withWriter('UTF-8') {
                it << 'template=' << URLEncoder.encode(dsl, 'UTF-8') << '&shortcuts=' << URLEncoder.encode(shortcuts, 'UTF-8')
            }
            int code = connection.responseCode
            InputStream reply = code < 400 ? connection.inputStream : connection.errorStream
            println "Upload onto ${server}: ${code} ${reply?.getText('UTF-8') ?: ''}"
            code in 200..299
        } catch (IOException e) {
            System.err.println "Upload onto ${server} failed: ${e}"
            false
        }
    }
}
