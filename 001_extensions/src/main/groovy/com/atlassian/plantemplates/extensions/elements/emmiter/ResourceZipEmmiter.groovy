/*
 * Packs resources into an in-memory zip archive, names each entry by its path relative to root,
 * Base64-encodes the archive and breaks the text into 80-character lines. Every entry is written
 * before the stream is closed, and the bytes are read only after closing.
 */
package com.atlassian.plantemplates.extensions.elements.emmiter

import com.atlassian.plantemplates.extensions.elements.ExternalScripts
import org.springframework.core.io.Resource

import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import javax.xml.bind.DatatypeConverter

class ResourceZipEmmiter {

    String encodeFilesInDirToString(Resource root, Collection<Resource> resources) {
        ByteArrayOutputStream tempStorage = new ByteArrayOutputStream()
        ZipOutputStream stream = new ZipOutputStream(tempStorage)
        resources.each { Resource resource -> packResource(root, resource, stream)}
        // Closing writes the zip central directory; reading the bytes before this would give an
        // incomplete archive.
        stream.close()
        def scriptsAsString = DatatypeConverter.printBase64Binary(tempStorage.toByteArray())
        return splitToLines(scriptsAsString)
    }

    private static void packResource(Resource root, Resource addedResource, ZipOutputStream out) {
        String path = ExternalScripts.relativizePath(root.getURI(), addedResource.getURI())
        ZipEntry zipEntry = new ZipEntry(path)
        // Entry size and timestamp come from the resource's own metadata.
        zipEntry.setSize(addedResource.contentLength())
        zipEntry.setTime(addedResource.lastModified())
        out.putNextEntry(zipEntry)
        InputStream input = addedResource.inputStream
        try {
            // Groovy's leftShift copies the whole input stream into the current entry.
            out << input
        } finally {
            input.close()
        }
        out.closeEntry()
    }

    /**
     * For 200 characters of input this gives lines of 80, 80 and 40, each ending in a newline;
     * empty input returns an empty string.
     */
    private static String splitToLines(String filesInDir, int lineSize = 80) {
        Reader fileReader = new StringReader(filesInDir)
        StringBuilder newLineBuilder = new StringBuilder()
        char[] lineBuffer = new char[lineSize]
        int charRead = 0
        while (-1 != (charRead = fileReader.read(lineBuffer))) {
            newLineBuilder.append(lineBuffer, 0, charRead).append('\n')
        }
        return newLineBuilder.toString()
    }

}
