/*
 * Publishes the project as a Maven repository on the publish dochost. maven-publish describes the
 * publication (jar, its sources and javadoc jars) and writes its POM; the publishDochost task puts
 * them in the Maven layout over ssh under the path that ZmtDochostPlugin keeps for
 * remotes.publishRemote. The upload is done over ssh because Debian's Gradle 4.4.1 has no
 * transporter for maven-publish's own repository upload.
 */
package de.alnomex.gradle

import de.alnomex.gradle.task.DeployDochost
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.publish.maven.MavenPublication

class ZmtPublishPlugin implements Plugin<Project> {
    /**
     * Contains all actual configuration applied by this plugin.
     */
    private static final CONFIGURE = {
        apply plugin: ZmtJavaPlugin
        apply plugin: ZmtDochostPlugin
        apply plugin: 'maven-publish'

        publishing {
            publications {
                maven(MavenPublication) {
                    from components.java
                    artifact sourceJar
                    artifact javadocJar
                }
            }
        }

        task('publishDochost', type: DeployDochost) {
            description = 'Publishes the Maven artifacts to dochost.'
            dependsOn 'generatePomFileForMavenPublication', jar, sourceJar, javadocJar
            remote = remotes.publishRemote
        }
        publishDochost.sessionClosure = {
            def publication = publishing.publications.maven
            def baseName = "$publication.artifactId-$publication.version"
            def remoteTargetDir = remotes.paths[publishDochost.remote] +
                    "${publication.groupId.replace('.', '/')}/$publication.artifactId/$publication.version"
            execute "mkdir -p $remoteTargetDir"
            publication.artifacts.each { artifact ->
                def classifier = artifact.classifier ? "-$artifact.classifier" : ''
                put from: artifact.file, into: "$remoteTargetDir/$baseName${classifier}.$artifact.extension"
            }
            put from: generatePomFileForMavenPublication.destination, into: "$remoteTargetDir/${baseName}.pom"
        }
    }

    @Override
    void apply(Project project) {
        project.configure(project, CONFIGURE)
    }
}
