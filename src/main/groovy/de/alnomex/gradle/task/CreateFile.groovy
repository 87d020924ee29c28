/*
 * Copies a classpath resource, looked up through clazz, to build/tmp under the same name. The
 * output path is derived from resourceName on each call, so resourceName must be set first.
 */
package de.alnomex.gradle.task

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction

/**
 * This task copies a resource found via {@code clazz} into the build's tmp directory.
 */
class CreateFile extends DefaultTask {
    def resourceName
    /**
     * A name without a leading slash resolves against this class's package, e.g. README becomes
     * de/alnomex/gradle/task/README.
     */
    def clazz = CreateFile
    
    @TaskAction
    void createFile() {
        // replaces any content already in the file with the resource's bytes
        outputFile.bytes = clazz.getResourceAsStream(resourceName).bytes
    }
    
    @OutputFile
    File getOutputFile() {
        project.file("${project.buildDir}/tmp/" + resourceName)
    }
}
