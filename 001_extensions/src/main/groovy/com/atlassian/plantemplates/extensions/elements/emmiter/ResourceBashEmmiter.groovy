/*
 * Turns a set of resources into bash script text that recreates each file at its path relative to
 * root. Each file becomes a header comment, a mkdir -p of its parent directory and a heredoc that
 * writes its UTF-8 content, appended in collection order.
 */
package com.atlassian.plantemplates.extensions.elements.emmiter

import com.atlassian.plantemplates.extensions.elements.ExternalScripts
import org.springframework.core.io.Resource

class ResourceBashEmmiter {

    private static String SCRIPT_EMITTER_TOKEN = 'ptex-script-emitter-termination-token-d28512ec'

    String encodeFilesInDirToString(Resource root, Collection<Resource> resources) {
        StringBuilder builder = new StringBuilder()
        resources.each { Resource resource -> builder.append(packResource(root, resource))}
        builder.toString()
    }

    String packResource(Resource root, Resource addedResource) {
        String path = ExternalScripts.relativizePath(root.getURI(), addedResource.getURI())
        StringBuilder catResource = new StringBuilder()
        catResource.append("# ------------- ${path} -------------\n")
        catResource.append('mkdir -p "$(dirname "' + path + '")"\n')
        // The quoted delimiter makes the shell write the content literally, without expanding $ or
        // backticks.
        catResource.append("cat <<'${SCRIPT_EMITTER_TOKEN}' >\"${path}\"\n")
        // The added newline puts the terminating token on its own line even when the file lacks a
        // final newline.
        catResource.append(addedResource.inputStream.getText("utf-8") + '\n')
        catResource.append(SCRIPT_EMITTER_TOKEN + '\n')
        catResource.toString()
    }
}
