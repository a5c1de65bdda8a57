/*
 * A sample template: the runner creates it with its no-arg constructor and calls accept. It then
 * prints the rendered plan under PROJ-WEB and uploads it onto the @UploadOnto server.
 */
import com.atlassian.plantemplates.extensions.CommandTaskBuilder
import com.atlassian.plantemplates.extensions.builders.PlanTemplate
import com.atlassian.plantemplates.extensions.builders.PlanTemplateConsumer
import com.atlassian.plantemplates.extensions.elements.Project
import com.atlassian.plantemplates.extensions.upload.UploadOnto

@UploadOnto('http://localhost:8085/rest/plantemplates/upload')
class ExampleTemplate implements PlanTemplateConsumer {
    @Override
    void accept(PlanTemplate template) {
        template.plan(key: 'WEB', name: 'Web application') { plan ->
            plan.add(new Project('PROJ', 'Project'))
            plan.stage(name: 'Build') { stage ->
                stage.job(key: 'JOB', name: 'Build and test') { job ->
                    job.add(new CommandTaskBuilder('Maven').description('Build').argument('clean verify'))
                }
            }
        }
    }
}
