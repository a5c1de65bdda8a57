/*
 * The agent sizes a pbc block or extra container can ask for, each with the identifier written as
 * its size.
 */
package com.atlassian.plantemplates.extensions.pbc

enum PbcSize {
    SIZE_SMALL('small'),
    SIZE_REGULAR('regular'),
    SIZE_LARGE('large'),
    SIZE_XLARGE('xlarge')

    final String identifier

    PbcSize(String identifier) {
        this.identifier = identifier
    }
}
