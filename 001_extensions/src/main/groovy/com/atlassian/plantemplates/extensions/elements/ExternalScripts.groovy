/*
 * Packs the readable, non-empty classpath resources under a prefix into one script task that is
 * added to a job. Both import methods use one shared resolver to get the prefix root and a
 * URL-sorted resource list. They hand both to an emitter that turns the files into text, then wrap
 * that text in a bash body that starts with the batch trampoline. The task receives the target
 * folder as its first argument, which the body reads as $1.
 */
package com.atlassian.plantemplates.extensions.elements

import com.atlassian.plantemplates.extensions.ScriptTaskBuilder
import com.atlassian.plantemplates.extensions.builders.Job
import com.atlassian.plantemplates.extensions.elements.emmiter.ResourceBashEmmiter
import com.atlassian.plantemplates.extensions.elements.emmiter.ResourceZipEmmiter
import org.springframework.core.io.Resource
import org.springframework.core.io.support.PathMatchingResourcePatternResolver
import org.springframework.util.StringUtils

import java.nio.charset.StandardCharsets

/**
 * Get external script files, and add them to a job
 */
public class ExternalScripts {

    private final String pathPrefix

    /**
     * Heredoc delimiter around the base64 text; the heredoc would end early if any line of the
     * encoded output were exactly this word.
     */
    public static final String ENCODED_SCRIPTS_SEPARATOR = "__Scripts__"

    private final PathMatchingResourcePatternResolver resourcePatternResolver

    /**
     * The purpose of this hack is to add extra functionality in Windows environment. The assumption is that bash is
     * available for this Windows environment (e.g msys). Therefore cmd runs the batch lines, which call bash on this
     * same file. Bash skips these lines as a heredoc and continues
     */
    private static final String BATCH_TO_BASH_TRAMPOLINE = """
            : <<TRAMPOLINE
            @echo off
            bash -c "exit 0" || (echo.No bash found in PATH! & exit /b 1)
            bash "%~f0" "%*" 
            goto :EOF 
            TRAMPOLINE
            #####################
            #!/usr/bin/env bash
            """.stripIndent()

    /**
     * @param pathPrefix Encoded resources, relative to the classpath
     * @param resourceLoader (optional) classloader responsible for loading resources.
     */
    public ExternalScripts(String pathPrefix, ClassLoader resourceLoader = null) {
        this.pathPrefix = pathPrefix
        // A null loader is passed straight to the resolver, which then falls back to its default
        // class loader; the cast makes a null pick the ClassLoader constructor.
        resourcePatternResolver = new PathMatchingResourcePatternResolver((ClassLoader) resourceLoader)
    }

    /**
     * Loads binary files, and outputs them as a base64 encoded zip file in a heredoc, into the job.
     */
    public void importBinariesToJob(Job job, String targetFolder, boolean makeExecutable = true) {
        def root = getRootResource()
        def resources = getResources()
        def packer = new ResourceZipEmmiter()
        def packedScripts = packer.encodeFilesInDirToString(root, resources)
        // The zip is decoded into the working directory, extracted into $1 (the target folder
        // argument), then deleted, so the chmod here must also name $1.
        def tempZipFile = "__scripts_temp__.zip"
        String mkExecutable = makeExecutable ? "chmod -R u+x \$1" : ""
        job.task(new ScriptTaskBuilder()
                .argument(targetFolder)
                .description("Load files from: " + pathPrefix)
                .scriptBody("""
${BATCH_TO_BASH_TRAMPOLINE}
base64 -d <<${ENCODED_SCRIPTS_SEPARATOR} >${tempZipFile}
${packedScripts}
${ENCODED_SCRIPTS_SEPARATOR}
unzip ${tempZipFile} -d \$1
rm ${tempZipFile}
${mkExecutable}
""").toMap())
    }

    /**
     * Loads scripts, and outputs them into a heredoc, in the job.
     */
    public void importScriptsToJob(Job job, String targetFolder, boolean makeExecutable = true) {
        def root = getRootResource()
        def resources = getResources()
        def packer = new ResourceBashEmmiter()
        String emittedScripts = packer.encodeFilesInDirToString(root, resources)
        // Here chmod uses the current directory because the body has already moved into the target
        // folder with pushd.
        String mkExecutable = makeExecutable ? "chmod -R u+x ." : ""
        // mkdir -p creates the target folder if it is missing, and the emitted text runs between
        // pushd and popd so its relative paths land inside that folder.
        job.task(new ScriptTaskBuilder()
                .argument(targetFolder)
                .description("Load files from: " + pathPrefix)
                .scriptBody("""
${BATCH_TO_BASH_TRAMPOLINE}
mkdir -p \$1
pushd \$1
${emittedScripts}
${mkExecutable}
popd
""").toMap())
    }

    private Collection<Resource> getResources() {
        // Sort resources so scripts always go in the same order, e.g: [a, a/b, a/b/c, a.sh, c]
        Resource[] resources = resourcePatternResolver.getResources("classpath:${pathPrefix}/**")
        // Comparing full URL strings puts a parent before its children and orders names by
        // character code, as in the example above, so the generated script is identical between
        // runs.
        Arrays.sort(resources, {
            x, y ->
                x.getURL().toString().compareTo(y.getURL().toString())
        })
        // Unreadable and zero-length entries are dropped; grep yields a List, which satisfies the
        // Collection return type.
        resources.grep { Resource resource -> resource.readable && resource.contentLength() > 0 }
    }

    private Resource getRootResource() {
        // The trailing slash resolves the prefix directory itself, which the import methods pass
        // to the emitters alongside the resource list.
        resourcePatternResolver.getResource("classpath:${pathPrefix}/")
    }

    public static String relativizePath(URI base, URI target) {
        def baseString = base.toString()
        def targetString = target.toString()
        // This is a plain string prefix test: base file:/x/ with target file:/x/a/b.sh gives
        // a/b.sh, while a target outside the base is returned whole. The relative part is
        // percent-decoded, so file:/x/my%20a.sh gives the file name my a.sh.
        if (targetString.startsWith(baseString)) {
            return StringUtils.uriDecode(targetString.substring(baseString.length()), StandardCharsets.UTF_8)
        }
        targetString
    }
}

/* vim: set ts=4 sw=4 tw=78 et: */
