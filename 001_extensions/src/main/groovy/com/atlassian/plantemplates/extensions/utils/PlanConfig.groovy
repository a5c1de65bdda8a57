/*
 * Mutable holder of plan settings: strict mode, shortcut paths, Bamboo server URLs, plan and
 * project keys, and an instantiating class.
 */
package com.atlassian.plantemplates.extensions.utils

import com.atlassian.plantemplates.extensions.instantiate.InstantiateProxy

class PlanConfig {
    boolean strict = true
    def shortcuts=[]
    def bambooServers=[]
    def planKey
    def projectKey

    PlanConfig() {
    }

    def addShortcuts(String path) {
        shortcuts.add(path)
    }

    def addBambooServer(String bambooUrl) {
        bambooServers.add(bambooUrl)
    }
    Class<? extends InstantiateProxy> instantiatingClass
}
