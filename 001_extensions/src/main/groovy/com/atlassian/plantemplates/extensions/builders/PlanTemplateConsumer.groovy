/*
 * Callback contract for PlanTemplate.add, which lets a whole plan definition live in its own class
 * and be combined with others. The template calls accept on each consumer in turn and passes
 * itself, so every consumer writes into the same builder and PlanConfig. Keys, strictness and
 * shortcuts set by an earlier consumer are therefore visible to later ones.
 */
package com.atlassian.plantemplates.extensions.builders

/**
 * Define whole plan.
 *
 * <p> Declare {@code consumer} as an implementation of this interface and pass it to
 * {@link PlanTemplate#add(PlanTemplateConsumer, PlanTemplateConsumer...)}
 * <p> Example {@code YourTemplate.groovy} class
 * <pre><code>
 * {@code
 *
 * public class YourTemplate implements PlanTemplateConsumer {
 *     \@Override
 *     void accept(@DelegatesTo(type = 'com.atlassian.plantemplates.extensions.builders.PlanTemplate', strategy = Closure.DELEGATE_FIRST) PlanTemplate builder) {
 *         builder.withReference("PROJ-KEY") {
 *            onlyDocker = false
 *            miscellaneous {
 *                // YOUR CODE HERE
 *            }
 *            dockerPipelines {
 *                docker('myWebAppName', 'PROD') {
 *                "myWebApp" defaultTag 'prod'
 *                    withApt("zip")
 *                    withEnv(key: "value")
 *                    major 0
 *                    minor 3
 *                    patch 4
 *                    digest 'YOUR_SHA256_REPLACE_ME'
 *                    maintainer 'Example Maintainer <maintainer@mail.example>'
 *                    include 'build2/myPackage1/build/libs/myPackage1*.jar'
 *                    include 'build3/myPackage1/build'
 *                    exclude 'build3/myPackage1/build/libs/myPackage1*.war'
 *                    exclude '*.txt'
 *                    exclude '*.zip'
 *                    targetFolder '/usr/local/tomcat/current/webapps/'
 *                    pushToRepository 'atlassian/java', 'mytag'
 *                    cache 'jakkarta.dependencies', '${bamboo.build.working.directory}/buildsDockerFiles'
 *                }
 *            }
 *
 *         }
 *     }
 * }
 * }
 * </code></pre>
 *
 * <p>Wire implementation to the script:
 * <pre><code>
 *
 * public class MyDockerPlanTemplate {
 *
 *     static final class JakartaDockerSpecsConsumer2 implements PlanTemplateConsumer {
 *
 *         \@Override
 *         public void accept(&\#64;DelegatesTo(type = "com.atlassian.plantemplates.extensions.builders.PlanTemplate", strategy = Closure.DELEGATE_FIRST) PlanTemplate pt) {
 *             pt.add(new YourTemplate())
 *         }
 *     }
 * }
 * </code></pre>
 *
 */
interface PlanTemplateConsumer {

    /**
     * Implementations act through the given template rather than returning anything. With strict
     * mode on, a call to a method the template does not define fails with MissingMethodException,
     * so a consumer that uses builder-specific methods needs nonStrict or withShortcuts applied
     * first.
     */
    void accept(PlanTemplate delegate)
}
