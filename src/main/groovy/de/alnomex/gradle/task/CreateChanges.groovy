/*
 * Runs git tag -n99 in the project and writes the result, each tag with up to 99 lines of its
 * annotation, to build/tmp/CHANGES. If git fails, the build prints a message and continues.
 */
package de.alnomex.gradle.task

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction
import org.gradle.process.internal.ExecException

/**
 * This task takes the tag annotations of the current repository and writes them to a file
 */
class CreateChanges extends DefaultTask {
    @OutputFile
    File outputFile = project.file("${project.buildDir}/tmp/CHANGES")
    
    @TaskAction
    void createChangesFile() {
        // The output file is opened before git runs and closed once it has finished or failed.
        def changes = new FileOutputStream(outputFile)
        try {
            project.exec {
                commandLine 'git', 'tag', '-n99'
                standardOutput = changes
            }
        }
        catch (ExecException e) {
            println "git tag for $project.name failed. Cannot obtain version list."
        }
        finally {
            changes.close()
        }
    }
}
