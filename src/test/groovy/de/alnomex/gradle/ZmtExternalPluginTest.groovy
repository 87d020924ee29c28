/*
 * Applies the 'de.alnomex.external' plugin id to an in-memory project, checks that it brings in the
 * base, Java, dochost and publish plugins, then evaluates the project.
 */
package de.alnomex.gradle

import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Assert
import org.junit.Test

/**
 * ZmtExternalPlugin Tester.
 */
class ZmtExternalPluginTest {

    @Test
    void apply() {
        Project project = ProjectBuilder.builder().build()
        project.pluginManager.apply 'de.alnomex.external'

        project.configure(project) {
            Assert.assertTrue(plugins.hasPlugin(ZmtBasePlugin))
            Assert.assertTrue(plugins.hasPlugin(ZmtJavaPlugin))
            Assert.assertTrue(plugins.hasPlugin(ZmtDochostPlugin))
            Assert.assertTrue(plugins.hasPlugin(ZmtPublishPlugin))
        }
        // Evaluating runs configuration deferred until after evaluation, so failures there also
        // fail this test.
        project.evaluate()
    }

}
