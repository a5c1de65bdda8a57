/*
 * Builds a job from the test resources with ExternalScripts, takes the scriptBody of the single
 * task it records, and runs that text under bash into a temporary folder. One test checks that
 * scripts come back with matching text and the executable bit. The other checks that binaries are
 * unzipped byte for byte, not executable, and that no temporary zip is left behind.
 */
package com.atlassian.plantemplates.extensions.elements

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.builders.PlanTemplate
import com.atlassian.plantemplates.extensions.utils.PlanConfig
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import java.nio.file.Files

class ExternalScriptsTest {
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder()

    /**
     * Holds the expected copies of the same files that the ExternalScripts paths name under the
     * test resources.
     */
    File resources = new File('src/test/resources/external')

    @Test
    void scriptBodyRecreatesTheScriptsExecutable() {
        File out = runScriptBody { job -> new ExternalScripts('external/scripts').importScriptsToJob(job, 'out') }

        // A space in a path reaches the script as a space, not as %20, and is quoted there.
        ['tools/build.sh', 'my tools/my tool.sh'].each {
            File script = new File(out, it)
            // The emitter ends every heredoc with a newline of its own.
            assert script.bytes == (new File(resources, "scripts/$it").text + '\n').bytes
            assert Files.isExecutable(script.toPath())
        }
    }

    @Test
    void scriptBodyUnzipsTheFilesByteForByte() {
        File out = runScriptBody { job -> new ExternalScripts('external').importBinariesToJob(job, 'out', false) }

        ['data.bin', 'scripts/tools/build.sh', 'scripts/my tools/my tool.sh'].each {
            assert new File(out, it).bytes == new File(resources, it).bytes
        }
        assert !Files.isExecutable(new File(out, 'scripts/tools/build.sh').toPath())
        assert !new File(out.parentFile, '__scripts_temp__.zip').exists()
    }

    private File runScriptBody(Closure importInto) {
        PlanBuilder builder = new PlanBuilder()
        new PlanTemplate(builder, new PlanConfig()).plan(key: 'KEY', name: 'Plan') { plan ->
            plan.stage(name: 'Stage') { stage -> stage.job(key: 'JOB', name: 'Job', importInto) }
        }
        // Walks the recorded tree from plan to stage to job to the job's first task, then reads
        // its single argument map.
        PlanBuilder task = builder.@__nodeChildren[0].@__nodeChildren[0].@__nodeChildren[0].@__nodeChildren[0]
        File body = temporaryFolder.newFile('body.sh')
        body.text = task.@__nodeArguments[0].scriptBody
        File out = new File(temporaryFolder.root, 'out')
        // The output folder reaches the body as its first argument. The body runs in the temporary
        // root, next to where a leftover zip would appear.
        Process bash = new ProcessBuilder('bash', body.path, out.path).directory(temporaryFolder.root).redirectErrorStream(true).start()
        String output = bash.inputStream.text
        assert bash.waitFor() == 0 : output
        // Any printed warning fails the test, even when the exit status is 0.
        assert !output.contains('warning') : output
        out
    }
}
