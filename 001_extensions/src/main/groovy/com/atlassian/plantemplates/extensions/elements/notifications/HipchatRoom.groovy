/*
 * Declares the one property a room argument must supply, its name.
 */
package com.atlassian.plantemplates.extensions.elements.notifications

interface HipchatRoom {
    String getName()
}
