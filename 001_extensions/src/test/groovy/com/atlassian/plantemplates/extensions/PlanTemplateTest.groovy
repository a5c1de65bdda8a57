/*
 * Exercises PlanTemplate and the element helpers against a recording PlanBuilder, comparing the
 * rendered DSL text either exactly or by fragment. Each test gets a fresh builder and template
 * with a default PlanConfig, which rejects unknown DSL calls until nonStrict or withShortcuts is
 * used. The tests cover plans with repositories, triggers and tasks, deployments with
 * environments, job and plan sections, and buffered notifications. They also cover which task
 * builders BuilderFinaliser reports, and its singleton is emptied after every test.
 */
package com.atlassian.plantemplates.extensions

import com.atlassian.bamboo.plugin.plantemplates.PlanBuilder
import com.atlassian.plantemplates.extensions.builders.Branch
import com.atlassian.plantemplates.extensions.builders.PlanTemplate
import com.atlassian.plantemplates.extensions.elements.Project
import com.atlassian.plantemplates.extensions.elements.Repository
import com.atlassian.plantemplates.extensions.elements.Triggers
import com.atlassian.plantemplates.extensions.elements.Variable
import com.atlassian.plantemplates.extensions.elements.notifications.Notifications
import com.atlassian.plantemplates.extensions.pbc.PbcImage
import com.atlassian.plantemplates.extensions.utils.BuilderFinaliser
import com.atlassian.plantemplates.extensions.utils.PlanConfig
import org.junit.After
import org.junit.Test

import static com.atlassian.plantemplates.extensions.elements.notifications.NotificationType.DEPLOYMENT_FAILED
import static com.atlassian.plantemplates.extensions.elements.notifications.NotificationType.FAILED_BUILDS_AND_FIRST_SUCCESSFUL

class PlanTemplateTest {
    /**
     * JUnit makes a new instance for each test, so every test renders only the calls it made
     * itself.
     */
    PlanBuilder builder = new PlanBuilder()
    PlanTemplate template = new PlanTemplate(builder, new PlanConfig())

    @After
    void finaliseLeftovers() {
        // Clears the process-wide finaliser, so a builder that a test leaves unadded on purpose
        // does not show up in other tests.
        BuilderFinaliser.instance.@builders.clear()
    }

    @Test
    void buildsPlanWithStageJobTasksRepositoryAndVariables() {
        // One Repository both declares the repository on the plan and, once added to the job,
        // becomes its checkout task, so the name and the checkout directory always match.
        def repository = new Repository('web-repo', 'src')
        template.plan(key: 'KEY', name: 'Web') { plan ->
            plan.add(new Project('PROJ', 'Project'), new Variable('version', '1.0'))
            // Polling every 5 minutes renders frequency '300', counted in seconds. The daily time
            // 09:30 becomes the cron expression 0 30 09 ? * *, and both triggers name the
            // repository as a child.
            repository.defineIn(plan).triggeredByPollingForUpdates(5).triggeredDailyIfUpdated('09:30')
            plan.stage(name: 'Build') { stage ->
                stage.job(key: 'JOB', name: 'Job') { job ->
                    job.add(repository, new CommandTaskBuilder('Maven').argument('verify'))
                    // One helper adds itself through addTask, while the ScriptTask map goes in
                    // through the raw job.task call. Neither may leave a registered builder
                    // behind, which the last assertion checks.
                    InjectBambooVariablesTask.task().filePath('vars.properties').addTask(job)
                    job.task(ScriptTask.task().scriptBody('echo hi').argument('x').toMap())
                }
            }
        }

        // fullPlanKey joins the added Project's key with the plan key, so PROJ and KEY give
        // PROJ-KEY.
        assert template.fullPlanKey() == 'PROJ-KEY'
        // The test itself never writes the plan-templates label or the variable's override
        // 'false', so they come from the helpers. Because quote only wraps strings, a null
        // description renders as a bare null.
        assert builder.renderDsl() == '''\
plan(key: 'KEY', name: 'Web') {
  project(key: 'PROJ', name: 'Project', description: '')
  label(name: 'plan-templates')
  variable(key: 'version', value: '1.0', override: 'false')
  repository(name: 'web-repo', checkoutDirectory: 'src')
  trigger(description: 'Polling repo every 5 minutes', type: 'polling', strategy: 'periodically', frequency: '300', requireIdleChildPlans: 'false') {
    repository(name: 'web-repo')
  }
  trigger(description: 'Single daily build', type: 'polling', cronExpression: '0 30 09 ? * *', strategy: 'scheduled') {
    repository(name: 'web-repo')
  }
  stage(name: 'Build') {
    job(key: 'JOB', name: 'Job') {
      task(type: 'checkout', description: 'Source Code Checkout', cleanCheckout: 'false') {
        repository(name: 'web-repo', checkoutDirectory: 'src')
      }
      task(description: null, createTaskKey: 'com.atlassian.bamboo.plugins.scripttask:task.builder.command', type: 'custom', label: 'Maven', argument: 'verify')
      task(createTaskKey: 'com.atlassian.bamboo.plugins.bamboo-variable-inject-plugin:inject', type: 'custom', scope: 'LOCAL', description: null, filePath: 'vars.properties', taskDisabled: 'false', namespace: 'inject')
      task(description: null, createTaskKey: 'com.atlassian.bamboo.plugins.scripttask:task.builder.script', scriptLocation: 'INLINE', scriptBody: 'echo hi', argument: 'x')
    }
  }
}
'''
        // Every builder made in this test was added, so none is reported.
        assert BuilderFinaliser.instance.stacktracesOfNotFinalisedBuilders.empty
    }

    @Test
    void strictModeRejectsUnknownCallsUntilNonStrictOrShortcuts() {
        // buildNumbering is not accepted inside the plan block under strict mode, so the call
        // throws MissingMethodException naming it.
        try {
            template.plan(key: 'KEY', name: 'Web') { plan -> plan.buildNumbering(start: '1') }
            assert false, 'strict mode let an unknown call through'
        } catch (MissingMethodException expected) {
            assert expected.method == 'buildNumbering'
        }
        try {
            // The same rule holds for calls on the template itself.
            template.templateOwner(name: 'me')
            assert false, 'strict mode let an unknown call through'
        } catch (MissingMethodException expected) {
            assert expected.method == 'templateOwner'
        }

        PlanBuilder shortcutBuilder = new PlanBuilder()
        // Naming a shortcut file also lets unknown calls through, so templateOwner is recorded on
        // shortcutBuilder.
        new PlanTemplate(shortcutBuilder, new PlanConfig()).withShortcuts('shortcuts.groovy').templateOwner(name: 'me')
        // nonStrict also reaches nested blocks, so custom inside a stage is recorded as it is
        // written.
        template.nonStrict().plan(key: 'KEY', name: 'Web') { plan -> plan.stage(name: 'S') { it.custom(value: 'x') } }

        assert shortcutBuilder.renderDsl() == "templateOwner(name: 'me')\n"
        // Only the end is compared, because the strict attempt above may already have recorded its
        // plan node before it threw.
        assert builder.renderDsl().endsWith("plan(key: 'KEY', name: 'Web') {\n  stage(name: 'S') {\n    custom(value: 'x')\n  }\n}\n")
    }

    @Test
    void buildsDeploymentWithEnvironmentsVersioningPermissionsAndNotifications() {
        // Without a closure the plan node has no children and renders on one line.
        template.plan(projectKey: 'PROJ', key: 'WEB', name: 'Web')
        template.deployment(name: 'Release', planKey: 'PROJ-WEB') { deployment ->
            deployment.versioning(version: 'release-1') { it.variableToAutoIncrement(key: 'build') }
            deployment.permissions { it.user(name: 'admin', permissions: 'read,write') }
            deployment.environment(name: 'Production') { environment ->
                Triggers.forEnvironment(environment).triggeredByStageCompletion('Build')
                // The recipient is email, and the type text comes from DEPLOYMENT_FAILED.
                Notifications.forEnvironment(environment).notifyEmail('ops@example.com', DEPLOYMENT_FAILED)
                environment.permissions { it.group(name: 'ops') }
            }
        }

        // A closure with no other arguments renders as permissions() with empty parentheses,
        // because that node has children but no arguments.
        assert builder.renderDsl() == '''\
plan(projectKey: 'PROJ', key: 'WEB', name: 'Web')
deployment(name: 'Release', planKey: 'PROJ-WEB') {
  versioning(version: 'release-1') {
    variableToAutoIncrement(key: 'build')
  }
  permissions() {
    user(name: 'admin', permissions: 'read,write')
  }
  environment(name: 'Production') {
    trigger(type: 'afterSuccessfulStage', planKey: 'PROJ-WEB', stageName: 'Build')
    notification(type: 'Deployment Failed', recipient: 'email', email: 'ops@example.com')
    permissions() {
      group(name: 'ops')
    }
  }
}
'''
    }

    @Test
    void buildsJobMiscellaneousConfiguration() {
        // One image becomes the job's agent definition, and a second image becomes a named extra
        // container nested inside it.
        PbcImage image = new PbcImage('docker.example.com/build:1')
        template.plan(key: 'KEY', name: 'Web') { plan ->
            plan.stage(name: 'Build') { stage ->
                stage.job(key: 'JOB', name: 'Job') { job ->
                    job.miscellaneousConfiguration([:]) { misc ->
                        misc.add(image.asAgent().withLargeSize()
                                .withExtraContainers([new PbcImage('postgres:15').asExtraContainer('db').withSmallSize().build()]).build())
                        misc.jobCache { it.cacheItem(path: '.m2') }
                        misc.isolatedDocker(enabled: 'true') { it.extraContainer(name: 'redis') { it.command(value: 'redis-server') } }
                    }
                }
            }
        }

        // withLargeSize and withSmallSize render as the identifiers 'large' and 'small', and the
        // agent gets enabled 'true'. The empty map passed to miscellaneousConfiguration renders as
        // no arguments at all.
        assert builder.renderDsl().contains('''\
      miscellaneousConfiguration() {
        pbc(enabled: 'true', image: 'docker.example.com/build:1', size: 'large') {
          extraContainer(name: 'db', image: 'postgres:15', size: 'small')
        }
        jobCache() {
          cacheItem(path: '.m2')
        }
        isolatedDocker(enabled: 'true') {
          extraContainer(name: 'redis') {
            command(value: 'redis-server')
          }
        }
      }
''')
    }

    @Test
    void buildsPlanSections() {
        template.plan(key: 'KEY', name: 'Web') { plan ->
            plan.planMiscellaneous { it.concurrentBuilds(enabled: 'true', max: '2') }
            plan.dependencies(triggerOnSuccess: 'true') { it.childPlan(planKey: 'PROJ-CHILD') }
            // branch hands its closure a Branch wrapper rather than the raw builder. With nothing
            // added inside, the node renders without braces.
            plan.branch(name: 'feature') { branch -> assert branch instanceof Branch }
            plan.branchMonitoring(enabled: 'true') { it.merging(strategy: 'gatekeeper') }
            // Two calls in one closure become two child nodes, kept in call order.
            plan.permissions { it.anonymous(permissions: 'read'); it.loggedInUser(permissions: 'read') }
        }

        assert builder.renderDsl() == '''\
plan(key: 'KEY', name: 'Web') {
  planMiscellaneous() {
    concurrentBuilds(enabled: 'true', max: '2')
  }
  dependencies(triggerOnSuccess: 'true') {
    childPlan(planKey: 'PROJ-CHILD')
  }
  branch(name: 'feature')
  branchMonitoring(enabled: 'true') {
    merging(strategy: 'gatekeeper')
  }
  permissions() {
    anonymous(permissions: 'read')
    loggedInUser(permissions: 'read')
  }
}
'''
    }

    @Test
    void bufferedNotificationsAreAcceptedOntoPlanAndEnvironment() {
        // Built without a target, the Notifications object buffers its entries until it is added,
        // so the same instance can go onto both a plan and an environment.
        Notifications notifications = new Notifications()
                .notifySlack('#builds', FAILED_BUILDS_AND_FIRST_SUCCESSFUL)
                .notifyCommitters(FAILED_BUILDS_AND_FIRST_SUCCESSFUL)
        template.plan(key: 'KEY', name: 'Web') { it.add(notifications) }
        template.deployment(name: 'Release', planKey: 'PROJ-KEY') { deployment ->
            deployment.environment(name: 'Production') { it.add(notifications) }
        }

        // The backslash keeps Groovy from interpolating this reference, so the expected text holds
        // it literally.
        String slack = "notification(type: 'Failed Builds and First Successful', recipient: 'slack', webhookUrl: '\${bamboo.atlassian.slack.webhook.url.password}', channel: '#builds')"
        String committers = "notification(type: 'Failed Builds and First Successful', recipient: 'committers')"
        // Both targets render the same two lines, so adding the buffer to the plan did not empty
        // it.
        assert builder.renderDsl() == """\
plan(key: 'KEY', name: 'Web') {
  ${slack}
  ${committers}
}
deployment(name: 'Release', planKey: 'PROJ-KEY') {
  environment(name: 'Production') {
    ${slack}
    ${committers}
  }
}
"""
    }

    @Test
    void builderFinaliserReportsOnlyBuildersNeverAdded() {
        template.plan(key: 'KEY', name: 'Web') { plan ->
            plan.stage(name: 'Build') { stage ->
                stage.job(key: 'JOB', name: 'Job') { it.add(new CommandTaskBuilder('added')) }
            }
        }
        // Adding the command builder to a job finalised it.
        assert BuilderFinaliser.instance.stacktracesOfNotFinalisedBuilders.empty

        // This builder is never added, so it stays registered.
        new CommandTaskBuilder('forgotten')
        List<Throwable> traces = BuilderFinaliser.instance.stacktracesOfNotFinalisedBuilders
        assert traces.size() == 1
        // Each report is a trace captured when the builder was made, so it points at the test
        // method that created it.
        assert traces[0].stackTrace.any { it.methodName == 'builderFinaliserReportsOnlyBuildersNeverAdded' }
    }
}
