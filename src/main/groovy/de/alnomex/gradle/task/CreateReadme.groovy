/*
 * Gradle task that copies a README resource shipped with this class into the build's tmp
 * directory.
 */
package de.alnomex.gradle.task

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction

class CreateReadme extends DefaultTask {
  /**
   * Gradle creates this declared output's parent directory before the action runs.
   */
  @OutputFile
  def File outputFile = project.file("${project.buildDir}/tmp/README")

  // writes the README bundled next to this class to the output file
  @TaskAction
  void createReadmeFile() {
    // The relative name resolves beside this class's package, as de/alnomex/gradle/task/README.
    outputFile.bytes = CreateReadme.getResourceAsStream('README').bytes
  }
}
