/*
 * Makes the project a runnable application distribution and adds a deployZip task that uploads the
 * zip over SSH. Applying the plugin runs one closure against the project, which applies the
 * application and SSH plugins, sets the main class and launcher name, and packs the jar, source
 * jar and runtime dependencies into lib. deployZip runs after distZip and determineCredentials,
 * then uploads the zip and a git tag listing to the remote dist directory.
 */
package de.alnomex.gradle

import de.alnomex.gradle.task.DeployDochost
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.file.DuplicatesStrategy
import org.gradle.process.internal.ExecException

class ZmtDistributionPlugin implements Plugin<Project> {

    /**
     * Run through project.configure, so unqualified names here resolve against the project being
     * configured.
     */
    private static final CONFIGURE = {
        apply plugin: 'application'
        apply plugin: 'org.hidetake.ssh'
        apply plugin: ZmtJavaPlugin
        apply plugin: ZmtDochostPlugin

        task('determineCredentials') {
            ext.host = remotes.deployRemote.host
            ext.wwwPath = remotes.paths[remotes.deployRemote]
            doLast {
                DeployDochost.determineCredentials(credentials)
                remotes.dochost.user = credentials.dochostUser
                remotes.dochost.password = credentials.dochostPw
            }
        }

        mainClassName = 'de.alnomex.Main'

        remotes {
            dochost {
                host = determineCredentials.host
                user = credentials.dochostUser
                password = credentials.dochostPw
            }
        }

        startScripts { applicationName = 'launcher' }

        distributions {
            main {
                contents {
                    into('lib') {
                        from(project.jar)
                        from(project.sourceJar)
                        from(project.configurations.runtime) // gather dependencies
                    }
                    // A file reached through more than one source is copied only once.
                    duplicatesStrategy = DuplicatesStrategy.EXCLUDE
                }
            }
        }

        task('deployZip') {
            group = 'Upload'
            description = 'Uploads zip distribution to dochost.'
            dependsOn distZip, determineCredentials
        }
        deployZip.doLast {
            println "\nConnecting to ${remotes.dochost.host}..."
            ssh.run {
                session(remotes.dochost) {
                    def remoteTargetDir = determineCredentials.wwwPath + 'dist'
                    execute "mkdir -p $remoteTargetDir"
                    put from: distZip.archivePath, into: remoteTargetDir
                    // CHANGES gets each tag with up to 99 annotation lines, or empty text if git
                    // fails.
                    put text: obtainVersionListFromGit(project), into: remoteTargetDir + '/CHANGES'
                }
            }
        }
    }

    @Override
    void apply(Project project) {
        project.configure(project, CONFIGURE)
    }

    private static String obtainVersionListFromGit(Project project) {
        def output = new ByteArrayOutputStream()
        try {
            project.exec {
                commandLine 'git', 'tag', '-n99'
                standardOutput = output
            }
        } catch (ExecException e) {
            println "git tag for $project.name failed. Cannot obtain version list."
            return ''
        }
        return output.toString().trim()
    }
}
