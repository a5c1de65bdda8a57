/*
 * Wraps a required registry path and starts either an extra-container builder or an agent
 * job-config builder that already carries this image.
 */
package com.atlassian.plantemplates.extensions.pbc

import com.google.common.base.Preconditions

class PbcImage {
    String registryPath

    PbcImage(String registryPath) {
        // A null path fails here with a NullPointerException rather than later, when the path is
        // used.
        this.registryPath = Preconditions.checkNotNull(registryPath)
    }

    PbcExtraContainer.PbcExtraContainerBuilder asExtraContainer(String extraContainerName) {
        return PbcExtraContainer.builder()
                .withImage(this)
                .withName(extraContainerName)
    }

    PbcJobConfig.PbcJobConfigBuilder asAgent() {
        return PbcJobConfig.builder().withImage(this)
    }
}
