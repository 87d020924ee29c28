/*
 * Applies the 'de.alnomex.library' plugin id to an in-memory project and checks that it brings in six
 * plugins, adding Javadoc and Eclipse support to the external set, then evaluates the project.
 */
package de.alnomex.gradle

import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Assert
import org.junit.Test

/**
 * ZmtLibraryPlugin Tester.
 */
class ZmtLibraryPluginTest {

    @Test
    void apply() {
        Project project = ProjectBuilder.builder().build()
        project.pluginManager.apply 'de.alnomex.library'

        // The closure delegates to the project, so plugins resolves to its plugin container, and
        // these checks run before evaluation.
        project.configure(project) {
            Assert.assertTrue(plugins.hasPlugin(ZmtBasePlugin))
            Assert.assertTrue(plugins.hasPlugin(ZmtJavaPlugin))
            Assert.assertTrue(plugins.hasPlugin(ZmtJavadocPlugin))
            Assert.assertTrue(plugins.hasPlugin(ZmtDochostPlugin))
            Assert.assertTrue(plugins.hasPlugin(ZmtPublishPlugin))
            Assert.assertTrue(plugins.hasPlugin(ZmtEclipsePlugin))
        }
        project.evaluate()
    }

}
