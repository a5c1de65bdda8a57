/*
 * Describes an extra container for a Pbc builder and, when accepted, hands it the name, the
 * image's registry path and the size identifier. Instances come from a Groovy external-strategy
 * builder, whose generated with-prefixed setters gain size shortcuts.
 */
package com.atlassian.plantemplates.extensions.pbc

import com.atlassian.plantemplates.extensions.builders.Pbc
import com.atlassian.plantemplates.extensions.builders.PbcConsumer
import groovy.transform.builder.Builder
import groovy.transform.builder.ExternalStrategy

class PbcExtraContainer implements PbcConsumer {
    PbcImage image
    String name
    PbcSize size

    static def builder() {
        return new PbcExtraContainerBuilder()
    }

    @Override
    void accept(Pbc pbc) {
        // Image and size are dereferenced without null checks, so both must be set before accept
        // runs.
        pbc.extraContainer(name: name, image: image.registryPath, size: size.identifier)
    }

    @Builder(builderStrategy = ExternalStrategy, prefix = 'with', forClass = PbcExtraContainer)
    static class PbcExtraContainerBuilder {

        /**
         * Each shortcut delegates to the generated withSize, which returns the builder, so calls
         * chain.
         */
        def withSmallSize() {
            return withSize(PbcSize.SIZE_SMALL)
        }

        def withRegularSize() {
            return withSize(PbcSize.SIZE_REGULAR)
        }

        def withLargeSize() {
            return withSize(PbcSize.SIZE_LARGE)
        }

        def withXLargeSize() {
            return withSize(PbcSize.SIZE_XLARGE)
        }
    }
}
