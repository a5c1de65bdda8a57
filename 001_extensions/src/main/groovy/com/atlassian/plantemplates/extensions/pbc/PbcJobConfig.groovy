/*
 * Collects an image, a size and any extra containers through a generated builder, then writes them
 * as one enabled pbc block into miscellaneous configuration when accepted. The builder's size
 * shortcuts each pick one of four PbcSize constants.
 */
package com.atlassian.plantemplates.extensions.pbc

import com.atlassian.plantemplates.extensions.builders.MiscellaneousConfiguration
import com.atlassian.plantemplates.extensions.builders.MiscellaneousConfigurationConsumer
import groovy.transform.builder.Builder
import groovy.transform.builder.ExternalStrategy

class PbcJobConfig implements MiscellaneousConfigurationConsumer {

    PbcImage image
    PbcSize size
    List<PbcExtraContainer> extraContainers = []

    def static builder() {
        return new PbcJobConfigBuilder()
    }

    /**
     * Image and size must both be set, since their fields are read directly. A null
     * extraContainers list writes no containers.
     */
    @Override
    void accept(MiscellaneousConfiguration miscConfig) {
        // each extra container writes its own configuration into the pbc block
        miscConfig.pbc(enabled: "true", image: image.registryPath, size: size.identifier) { pbc ->
            extraContainers?.each { extraContainer ->
                extraContainer.accept(pbc)
            }
        }
    }

    /**
     * ExternalStrategy generates withImage, withSize and withExtraContainers setters, plus
     * build(), from PbcJobConfig's properties, so the shortcuts below can chain on withSize.
     */
    @Builder(builderStrategy = ExternalStrategy, prefix = "with", forClass = PbcJobConfig)
    public static class PbcJobConfigBuilder {

        public PbcJobConfigBuilder withSmallSize() {
            return this.withSize(PbcSize.SIZE_SMALL)
        }

        public PbcJobConfigBuilder withRegularSize() {
            return this.withSize(PbcSize.SIZE_REGULAR)
        }

        public PbcJobConfigBuilder withLargeSize() {
            return this.withSize(PbcSize.SIZE_LARGE)
        }

        public PbcJobConfigBuilder withXLargeSize() {
            return this.withSize(PbcSize.SIZE_XLARGE)
        }
    }
}
