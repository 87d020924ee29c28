/*
 * Publishes the project as a Maven repository on the publish dochost. maven-publish writes the jar,
 * its sources and javadoc jars and the POM into a staging repository under the build directory,
 * and the publishDochost task copies that repository over ssh into the path that ZmtDochostPlugin
 * keeps for remotes.publishRemote.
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

        def stagingDir = file("$buildDir/publishing")

        publishing {
            publications {
                maven(MavenPublication) {
                    from components.java
                    artifact sourceJar
                    artifact javadocJar
                }
            }
            repositories {
                maven {
                    name = 'staging'
                    url = stagingDir
                }
            }
        }

        task('publishDochost', type: DeployDochost) {
            description = 'Publishes the Maven artifacts to dochost.'
            dependsOn 'publish'
            remote = remotes.publishRemote
        }
        publishDochost.sessionClosure = {
            def remoteTargetDir = remotes.paths[publishDochost.remote]
            execute "mkdir -p $remoteTargetDir"
            stagingDir.eachFile { file ->
                put from: file, into: remoteTargetDir
            }
        }
    }

    @Override
    void apply(Project project) {
        project.configure(project, CONFIGURE)
    }
}
