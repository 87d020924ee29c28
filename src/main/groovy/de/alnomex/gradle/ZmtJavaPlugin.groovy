/*
 * Gradle plugin that sets up a Java 8 project with JUnit, Hamcrest and Mockito test dependencies,
 * a task printing compile-classpath file names, and jars for tests, sources, test sources and
 * javadoc. apply runs one shared closure against the project.
 */
package de.alnomex.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.tasks.bundling.Jar

class ZmtJavaPlugin implements Plugin<Project> {
  /**
   * Names inside the closure resolve against the project it is configured on.
   */
  private static final CONFIGURE = {
    apply plugin: "java"
    sourceCompatibility = 1.8

    dependencies {
      testCompile group: "junit", name: "junit", version: "4.+"
      testCompile group: "org.hamcrest", name: "hamcrest-library", version: "1.3"
      testCompile "org.mockito:mockito-core:2.+"
    }

    task("listJar") {
      group = "Help"
      description = "Lists the libraries this project depends on."
      doLast {
        configurations.compile.each { File file ->
          println file.name
        }
      }
    }
    task(type: Jar, "testJar") {
      group = "Build"
      description = "Assembles a jar archive containing the test classes"
      classifier "test"
      from sourceSets.test.output
    }
    task(type: Jar, "sourceJar") {
      group = "Build"
      description = "Assembles a jar archive containing sources."
      classifier = "sources"
      from sourceSets.main.allSource
    }
    task(type: Jar, "testSourceJar") {
      group = "Build"
      description = "Assembles a jar archive containing test sources."
      classifier = "test-sources"
      from sourceSets.test.allSource
    }
    task(type: Jar, dependsOn: "javadoc", "javadocJar") {
      group = "Build"
      description = "Assembles a jar archive containing javadoc."
      classifier = "javadoc"
      from javadoc.destinationDir
    }

    configurations {
      // Extending testCompile lets consumers of the test jar inherit its test dependencies.
      create("test").extendsFrom testCompile
    }
    artifacts {
      test testJar
    }
  }

  @Override
  void apply(Project project) {
    project.configure(project, CONFIGURE)
  }
}
