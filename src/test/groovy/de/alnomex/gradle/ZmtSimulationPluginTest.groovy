/*
 * Applies the 'de.alnomex.simulation' plugin id to an in-memory project, checks that nine plugins are
 * brought in and that the changes and readme tasks have the expected types, then evaluates the
 * project.
 */
package de.alnomex.gradle

import de.alnomex.gradle.task.CreateChanges
import de.alnomex.gradle.task.CreateFile

import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Assert
import org.junit.Test

/**
 * ZmtSimulationPlugin Tester.
 */
class ZmtSimulationPluginTest {

    @Test
    void apply() {
        Project project = ProjectBuilder.builder().build()
        project.pluginManager.apply 'de.alnomex.simulation'

        project.configure(project) {
            Assert.assertTrue(plugins.hasPlugin(ZmtBasePlugin))
            Assert.assertTrue(plugins.hasPlugin(ZmtJavaPlugin))
            Assert.assertTrue(plugins.hasPlugin(ZmtJavadocPlugin))
            Assert.assertTrue(plugins.hasPlugin(ZmtDochostPlugin))
            Assert.assertTrue(plugins.hasPlugin(ZmtLaunchPlugin))
            Assert.assertTrue(plugins.hasPlugin(ZmtDeployPlugin))
            Assert.assertTrue(plugins.hasPlugin(ZmtEclipsePlugin))
            Assert.assertTrue(plugins.hasPlugin(ZmtLaunchConfigPlugin))
            Assert.assertTrue(plugins.hasPlugin(ZmtShortcutPlugin))

            // Task names resolve as project properties inside the closure, so a missing task makes
            // the lookup throw rather than fail the assertion.
            Assert.assertTrue(createChangesFile instanceof CreateChanges)
            Assert.assertTrue(createReadmeFile instanceof CreateFile)
        }
        project.evaluate()
    }

}
