/*
 * Stand-in for the PlantUML Gradle plugin, which no registry here serves. It adds the plantuml
 * extension with fileFormat, and after the javadoc task has run it renders every *.puml file under
 * the main Java source folders with the PlantUML library into the javadoc output, at the same
 * relative path and in that format.
 */
package be.jlrhome.gradle.plantuml

import net.sourceforge.plantuml.FileFormat
import net.sourceforge.plantuml.FileFormatOption
import net.sourceforge.plantuml.SourceFileReader
import org.gradle.api.Plugin
import org.gradle.api.Project

class PlantumlPlugin implements Plugin<Project> {
    @Override
    void apply(Project project) {
        def extension = project.extensions.create('plantuml', PlantumlExtension)

        project.plugins.withId('java') {
            def javadoc = project.tasks.getByName('javadoc')
            javadoc.doLast {
                project.sourceSets.main.java.srcDirs.each { File srcDir ->
                    project.fileTree(srcDir).include('**/*.puml').visit { details ->
                        if (!details.directory) {
                            def outputDir = new File(javadoc.destinationDir, details.relativePath.parent.pathString)
                            def option = new FileFormatOption(extension.fileFormat)
                            new SourceFileReader(details.file, outputDir, option).generatedImages
                        }
                    }
                }
            }
        }
    }
}

class PlantumlExtension {
    FileFormat fileFormat = FileFormat.PNG
}
