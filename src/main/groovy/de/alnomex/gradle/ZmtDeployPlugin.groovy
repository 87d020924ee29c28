/*
 * Registers a deployZip task that builds the zip distribution and uploads it over ssh to the
 * deployRemote remote. Its session closure creates a dist directory under the remote's entry in
 * remotes.paths and puts the zip archive there.
 */
package de.alnomex.gradle

import de.alnomex.gradle.task.DeployDochost

import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * Configures deployment of the zip distribution via ssh.
 */
class ZmtDeployPlugin implements Plugin<Project> {
    /**
     * Contains all actual configuration applied by this plugin.
     */
    private static final CONFIGURE = {
        apply plugin: ZmtDochostPlugin
        apply plugin: 'org.hidetake.ssh'
        apply plugin:'distribution'

        task('deployZip', type: DeployDochost) {
            description = 'Uploads zip distribution to dochost.'
            // distZip has to run first so that its archivePath exists when the session uploads it.
            dependsOn distZip
            remote = remotes.deployRemote
        }
        deployZip.sessionClosure = {
            def remoteTargetDir = remotes.paths[deployZip.remote] + 'dist'
            execute("mkdir -p $remoteTargetDir")
            put from: distZip.archivePath, into: remoteTargetDir
        }
    }

    @Override
    void apply(Project project) {
        project.configure(project,CONFIGURE)
    }
}
