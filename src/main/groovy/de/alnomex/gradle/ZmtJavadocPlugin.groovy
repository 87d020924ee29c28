/*
 * Configures a project for generating and publishing Javadoc. It applies the dochost and PlantUML
 * plugins, switches diagrams to SVG and links Javadoc to the Java 8 API. It then registers a
 * deployJavadoc task that runs after javadoc, empties a remote directory named after the project
 * and uploads the generated files into it.
 */
package de.alnomex.gradle

import be.jlrhome.gradle.plantuml.PlantumlPlugin
import de.alnomex.gradle.task.DeployDochost
import net.sourceforge.plantuml.FileFormat
import org.gradle.api.Plugin
import org.gradle.api.Project

class ZmtJavadocPlugin implements Plugin<Project> {

    /**
     * Shared static closure, so every project gets the same setup; deployJavadoc must be created
     * before its sessionClosure is assigned below.
     */
    private static final CONFIGURE = {
        apply plugin: ZmtDochostPlugin
        apply plugin: PlantumlPlugin

        // configure plantUml
        plantuml.fileFormat = FileFormat.SVG

        // configure java doc to include links
        javadoc {
            options.links << 'http://docs.oracle.com/javase/8/docs/api/'
        }

        // create the deployJavadoc task
        task('deployJavadoc', type: DeployDochost) {
            dependsOn 'javadoc'
            description = 'Uploads javadoc files to dochost.'

            remote = remotes.deployRemote
        }

        // configure the deploy session
        deployJavadoc.sessionClosure = {
            // create remote target dir, if not exists, and clear its contents
            def remoteTargetDir = remotes.paths[deployJavadoc.remote] + 'javadoc/' + project.name
            execute "mkdir -p ${remoteTargetDir}"
            execute "rm -rf ${remoteTargetDir}/*"

            // upload the main html file *and* all subdirectories
            javadoc.destinationDir.eachFile { file ->
                put from: file, into: remoteTargetDir
            }
        }
    }

    @Override
    void apply(Project project) {
        // Passing the project as the target makes it the closure's delegate, so apply, javadoc and
        // task resolve against it.
        project.configure(project, CONFIGURE)
    }
}
