/*
 * Stand-in for the credentials Gradle plugin (id nu.studer.credentials), which no registry here
 * serves. It adds the credentials extension, whose keys read as null until set or stored, and the
 * task addCredentials, which stores -PcredentialsValue under -PcredentialsKey in a properties file
 * in the Gradle user home, so that later builds read it back. Values are stored as plain text.
 */
package nu.studer.gradle.credentials

import org.gradle.api.Plugin
import org.gradle.api.Project

class CredentialsPlugin implements Plugin<Project> {
    @Override
    void apply(Project project) {
        def credentials = new Credentials(new File(project.gradle.gradleUserHomeDir, 'credentials.properties'))
        project.extensions.add('credentials', credentials)

        project.task('addCredentials') {
            description = 'Stores the value -PcredentialsValue under the key -PcredentialsKey.'
            doLast {
                credentials.store(project.property('credentialsKey'), project.property('credentialsValue'))
            }
        }
    }
}

/**
 * Credentials read from the file; keys set by a build only live in that build.
 */
class Credentials {
    private final File file
    private final Properties values = new Properties()

    Credentials(File file) {
        this.file = file
        values.putAll(load())
    }

    def propertyMissing(String name) {
        values.getProperty(name)
    }

    def propertyMissing(String name, value) {
        values.setProperty(name, value)
    }

    void store(String key, String value) {
        def stored = load()
        stored.setProperty(key, value)
        values.setProperty(key, value)
        file.parentFile.mkdirs()
        file.withOutputStream { stored.store(it, null) }
    }

    private Properties load() {
        def stored = new Properties()
        if (file.exists()) {
            file.withInputStream { stored.load(it) }
        }
        stored
    }
}
