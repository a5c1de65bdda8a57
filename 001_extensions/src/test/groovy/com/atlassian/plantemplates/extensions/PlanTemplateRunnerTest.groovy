/*
 * Drives PlanTemplateRunner.run on template sources written to temporary files, each behind a
 * shared import header, and captures stdout and stderr to check the status, the printed DSL and
 * what reaches local HTTP servers. The tests cover a plain consumer, one instance per
 * @InstantiateBy proxy, a MultiplePlansCreator, a task builder never added, and an upload that one
 * server refuses. A last test runs main through Maven in its own process. After each test the
 * servers it started are stopped and the BuilderFinaliser singleton is emptied, so leftovers from
 * one test cannot fail the next.
 */
package com.atlassian.plantemplates.extensions

import com.atlassian.plantemplates.extensions.utils.BuilderFinaliser
import com.atlassian.plantemplates.stubs.BambooServer
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class PlanTemplateRunnerTest {
    /**
     * Prepended to every source, because the runner compiles each file alone in its own
     * GroovyClassLoader and the DSL types must resolve there.
     */
    private static final String IMPORTS = '''\
import com.atlassian.plantemplates.extensions.*
import com.atlassian.plantemplates.extensions.builders.*
import com.atlassian.plantemplates.extensions.elements.Project
import com.atlassian.plantemplates.extensions.instantiate.*
import com.atlassian.plantemplates.extensions.upload.UploadOnto
'''

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder()

    List<HttpServer> servers = []

    @After
    void stopServersAndFinaliseLeftovers() {
        servers*.stop(0)
        // The finaliser is process-wide. A builder left registered here, as ForgetfulTemplate
        // leaves one, would make every later run report it and return 1.
        BuilderFinaliser.instance.@builders.clear()
    }

    @Test
    void consumerTemplateIsPrinted() {
        Map result = runTemplate '''
class WebTemplate implements PlanTemplateConsumer {
    void accept(PlanTemplate template) {
        template.plan(key: 'WEB', name: 'Web') { plan ->
            plan.add(new Project('PROJ', 'Project'))
            plan.stage(name: 'Build') { stage ->
                stage.job(key: 'JOB', name: 'Job') { job -> job.add(new CommandTaskBuilder('Maven').argument('verify')) }
            }
        }
    }
}'''

        assert result.status == 0
        // The first printed line is the full plan key: project key PROJ and plan key WEB give
        // PROJ-WEB. The DSL text follows it.
        assert result.out.startsWith("// PROJ-WEB\nplan(key: 'WEB', name: 'Web') {\n")
        assert result.out.contains("  stage(name: 'Build') {\n    job(key: 'JOB', name: 'Job') {\n      task(description: null, createTaskKey: 'com.atlassian.bamboo.plugins.scripttask:task.builder.command', type: 'custom', label: 'Maven', argument: 'verify')\n")
    }

    @Test
    void eachInstantiateByProxyCreatesTheTemplateOnce() {
        Map result = runTemplate '''
class ProxyA implements InstantiateProxy {
    def <T> T instantiate(Class<? extends T> templateClass) { templateClass.newInstance(madeBy: 'A') }
}
class ProxyB implements InstantiateProxy {
    def <T> T instantiate(Class<? extends T> templateClass) { templateClass.newInstance(madeBy: 'B') }
}
@InstantiateBy(ProxyA)
@InstantiateBy(ProxyB)
class ProxiedTemplate implements PlanTemplateConsumer {
    String madeBy
    void accept(PlanTemplate template) {
        template.plan(key: madeBy, name: template.@__planConfig.instantiatingClass.simpleName)
    }
}'''

        assert result.status == 0
        // Two @InstantiateBy annotations give two instances and two plans, in annotation order.
        // Each plan names the proxy class that the runner put into PlanConfig.instantiatingClass.
        assert result.out.findAll(/plan\(.*\)/) == ["plan(key: 'A', name: 'ProxyA')", "plan(key: 'B', name: 'ProxyB')"]
    }

    @Test
    void multiplePlansCreatorPrintsEveryPlan() {
        // The template is a static nested class. parseClass loads it too, and isTemplate skips the
        // outer Plans class because Plans implements neither interface.
        Map result = runTemplate '''
class Plans {
    static class TwoPlans implements MultiplePlansCreator {
        def create(PlanTemplateFactory factory) {
            ['A', 'B'].each { factory.newPlanTemplate().plan(projectKey: 'PROJ', key: it, name: it) }
        }
    }
}'''

        assert result.status == 0
        // Each newPlanTemplate call adds one entry, and the entries print in creation order. A
        // blank line follows each plan because renderDsl ends in a newline and println adds
        // another.
        assert result.out == "// PROJ-A\nplan(projectKey: 'PROJ', key: 'A', name: 'A')\n\n" +
                "// PROJ-B\nplan(projectKey: 'PROJ', key: 'B', name: 'B')\n\n"
    }

    @Test
    void unfinishedTaskBuilderFailsTheRunAndUploadsNothing() {
        File uploads = temporaryFolder.newFolder('uploads')
        // The builder is made but never added. The runner therefore returns 1 before it prints or
        // uploads anything, and the reported trace points into accept.
        Map result = runTemplate """
@UploadOnto('${startBambooStandIn(uploads)}')
class ForgetfulTemplate implements PlanTemplateConsumer {
    void accept(PlanTemplate template) {
        new CommandTaskBuilder('Maven')
        template.plan(key: 'WEB', name: 'Web')
    }
}"""

        assert result.status == 1
        assert result.out == ''
        assert result.err.contains('at ForgetfulTemplate.accept(')
        assert uploads.list() == [] as String[]
    }

    @Test
    void uploadsTemplateAndShortcutsAndFailsOnARefusal() {
        File uploads = temporaryFolder.newFolder('uploads')
        File shortcuts = temporaryFolder.newFile('shortcuts.groovy')
        shortcuts.text = "maven3 = [type: 'maven3']"
        // Port 0 lets the system pick a free port. This server answers every request with 400 and
        // no body.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.loopbackAddress, 0), 0)
        refusing.createContext('/') { it.sendResponseHeaders(400, -1); it.close() }
        refusing.start()
        servers << refusing
        Map result = runTemplate """
@UploadOnto('${startBambooStandIn(uploads)}')
class UploadedTemplate implements PlanTemplateConsumer {
    void accept(PlanTemplate template) {
        template.withShortcuts('${shortcuts.path}').uploadOnto('http://localhost:${refusing.address.port}/')
        template.plan(key: 'WEB', name: 'Web')
    }
}"""

        // One refused upload is enough for status 1, but the @UploadOnto server still receives
        // both the template and the shortcuts.
        assert result.status == 1
        assert result.out.contains('Upload onto http://localhost:' + refusing.address.port + '/: 400')
        // The receiving folder holds the rendered DSL and the shortcut file's text as separate
        // files, each numbered 1 for the first upload.
        assert new File(uploads, 'template-1.groovy').text == "plan(key: 'WEB', name: 'Web')\n"
        assert new File(uploads, 'shortcuts-1.groovy').text == shortcuts.text
    }

    @Test
    void mainPrintsTheTemplatesOwnErrorAndExitsNonZero() {
        File templateFile = temporaryFolder.newFile()
        templateFile.text = IMPORTS + """
class Typo implements PlanTemplateConsumer {
    void accept(PlanTemplate template) {
        template.plan(key: 'T', name: 'T') { it.stagee(name: 'x') }
    }
}"""
        // the README's start: exec:java closes its class loader before Maven renders an escaped exception
        Process process = new ProcessBuilder('mvn', '-q', '-B', '-pl', '001_extensions', 'exec:java', "-Dexec.args=${templateFile.path}")
                .directory(new File('..').canonicalFile).redirectErrorStream(true).start()
        // redirectErrorStream merges stderr into this stream, so the printed stack trace lands in
        // printed.
        String printed = process.inputStream.text

        // Only a separate process can observe the status that main hands to System.exit, and can
        // show that the template's own MissingMethodException message was printed.
        assert process.waitFor() != 0
        assert printed.contains('No signature of method: com.atlassian.plantemplates.extensions.builders.Plan.stagee()')
    }

    private String startBambooStandIn(File folder) {
        // Port 0 picks a free port. The returned URL is pasted into the template's @UploadOnto.
        HttpServer server = BambooServer.start(0, folder)
        servers << server
        "http://localhost:${server.address.port}/"
    }

    private Map runTemplate(String source) {
        File templateFile = temporaryFolder.newFile()
        templateFile.text = IMPORTS + source
        // The runner writes through System.out and System.err, so both are swapped for buffers
        // here and restored in finally even if run throws.
        PrintStream out = System.out, err = System.err
        ByteArrayOutputStream printed = new ByteArrayOutputStream(), errors = new ByteArrayOutputStream()
        System.out = new PrintStream(printed, true)
        System.err = new PrintStream(errors, true)
        try {
            // run is called rather than main, because main would exit the test JVM.
            int status = PlanTemplateRunner.run(templateFile.path)
            [status: status, out: printed.toString(), err: errors.toString()]
        } finally {
            System.out = out
            System.err = err
        }
    }
}
