/*
 * Stand-in for the Plan Templates plugin's PlanTemplateValidationRules, which no registry serves.
 * getRules gives plain rule data for the node tree that the 001_extensions wrappers forward to the
 * PlanBuilder, with the attribute keys that their code passes. No logic.
 */
package com.atlassian.bamboo.plugin.plantemplates

class PlanTemplateValidationRules {
    private static final List<String> BOOLEAN = ['true', 'false']

    List<Map> getRules() {
        [
                [node: 'plan', root: true, allowAttributes: ['key', 'name', 'description', 'enabled'], required: ['key', 'name'],
                 allowValues: [enabled: BOOLEAN]],
                [node: 'deployment', root: true, allowAttributes: ['name', 'planKey', 'description'], required: ['name', 'planKey']],
                [node: 'include', root: true, required: ['name']],
                [node: 'templateRepository', root: true, required: ['name']],
                [node: 'deployer', root: true, required: ['name']],
                [node: 'project', parent: 'plan', allowAttributes: ['key', 'name', 'description'], required: ['key', 'name']],
                [node: 'label', parent: 'plan', required: ['name']],
                [node: 'stage', parent: 'plan', allowAttributes: ['name', 'manual', 'description'], required: ['name'],
                 allowValues: [manual: BOOLEAN]],
                [node: 'repository', parent: ['plan', 'task', 'trigger'], allowAttributes: ['name', 'checkoutDirectory'], required: ['name']],
                [node: 'trigger', parent: ['plan', 'environment'],
                 allowAttributes: ['type', 'description', 'time', 'cronExpression', 'strategy', 'frequency', 'requireIdleChildPlans', 'planKey', 'stageName'],
                 required: ['type'], allowValues: [type: ['stash', 'polling', 'daily', 'cron', 'afterSuccessfulStage'], strategy: ['periodically', 'scheduled']]],
                [node: 'variable', parent: ['plan', 'environment'], allowAttributes: ['key', 'value', 'override'], required: ['key', 'value'],
                 allowValues: [override: BOOLEAN]],
                [node: 'notification', parent: ['plan', 'environment'],
                 allowAttributes: ['type', 'recipient', 'email', 'user', 'group', 'room', 'apiKey', 'notify', 'webhookUrl', 'channel'],
                 required: ['type', 'recipient']],
                [node: 'branchMonitoring', parent: 'plan'],
                [node: 'dependencies', parent: 'plan'],
                [node: 'childPlan', parent: 'dependencies', required: ['planKey']],
                [node: 'planMiscellaneous', parent: 'plan'],
                [node: 'concurrentBuilds', parent: 'planMiscellaneous', allowAttributes: ['enabled', 'max'], allowValues: [enabled: BOOLEAN]],
                [node: 'permissions', parent: ['plan', 'deployment', 'environment']],
                [node: 'user', parent: 'permissions', allowAttributes: ['name', 'permissions'], required: ['name']],
                [node: 'group', parent: 'permissions', allowAttributes: ['name', 'permissions'], required: ['name']],
                [node: 'branch', parent: 'plan', required: ['name']],
                [node: 'job', parent: 'stage', allowAttributes: ['key', 'name', 'description'], required: ['key', 'name']],
                [node: 'task', parent: ['job', 'environment'], required: ['type']],
                [node: 'artifact', parent: 'task', allowAttributes: ['name', 'localPath'], required: ['name']],
                [node: 'artifactDefinition', parent: 'job', allowAttributes: ['name', 'location', 'pattern', 'shared'], required: ['name', 'pattern'],
                 allowValues: [shared: BOOLEAN]],
                [node: 'requirement', parent: 'job', allowAttributes: ['key', 'condition'], required: ['key', 'condition']],
                [node: 'miscellaneousConfiguration', parent: 'job'],
                [node: 'pbc', parent: 'miscellaneousConfiguration', allowAttributes: ['enabled', 'image', 'size'], required: ['image'],
                 allowValues: [enabled: BOOLEAN, size: ['small', 'regular', 'large', 'xlarge']]],
                [node: 'extraContainer', parent: 'pbc', allowAttributes: ['name', 'image', 'size'], required: ['name', 'image'],
                 allowValues: [size: ['small', 'regular', 'large', 'xlarge']]],
                [node: 'environment', parent: 'deployment', allowAttributes: ['name', 'description'], required: ['name']],
                [node: 'versioning', parent: 'deployment', required: ['version']],
                [node: 'variableToAutoIncrement', parent: 'versioning', required: ['key']],
        ]
    }
}
