/*
 * Applies the credentials and SSH plugins, fills in default dochost settings only where the
 * project does not already define them, and then builds SSH remotes for two targets, deploy and
 * publish. Each target's boolean property picks either the public or the internal host and path
 * pair. The chosen remote is exposed as deployRemote or publishRemote on the remotes container,
 * and its path is kept in remotes.paths, keyed by that remote. The defaults must be set before
 * createRemotes runs, because it reads every one of them with getProperty.
 */
package de.alnomex.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.hidetake.groovy.ssh.core.Remote

/**
 * A plugin that provides functionality to deploy to dochost.
 */
public class ZmtDochostPlugin implements Plugin<Project> {
    /** property name prefix for this plugin */
    private static final def PROPERTY_PREFIX = ZmtDochostPlugin.getPackage().getName() + '.dochost.'
    /** the hostname of the public dochost */
    public static final def PUBLIC_HOST_PROPERTY = PROPERTY_PREFIX + 'publicHost'
    /** the path for documents on the public dochost */
    public static final def PUBLIC_PATH_PROPERTY = PROPERTY_PREFIX + 'publicPath'
    /** the hostname of the internal dochost */
    public static final def INTERNAL_HOST_PROPERTY = PROPERTY_PREFIX + 'internalHost'
    /** the path for documents on the internal dochost */
    public static final def INTERNAL_PATH_PROPERTY = PROPERTY_PREFIX + 'internalPath'
    /** whether to deploy to the public dochost or the internal one */
    public static final def DEPLOY_PUBLIC_PROPERTY = PROPERTY_PREFIX + 'deployPublic'
    /** whether to publish to the public dochost or the internal one */
    public static final def PUBLISH_PUBLIC_PROPERTY = PROPERTY_PREFIX + 'publishPublic'
    /** whether ssh dry run is active, defaults to false */
    public static final def SSH_DRY_RUN_PROPERTY = PROPERTY_PREFIX + 'sshDryRun'

    /** configures the project according to ZmtDochostPlugin */
    private static final def CONFIGURE = {
        apply plugin: 'nu.studer.credentials'
        apply plugin: 'org.hidetake.ssh'

        // publicHost precedence:
        // - existing property in this project
        // - default value given here
        putIfAbsent(project, PUBLIC_HOST_PROPERTY, 'public-docs.example')

        // publicPath precedence:
        // - existing property in this project
        // - default value given here
        putIfAbsent(project, PUBLIC_PATH_PROPERTY, '/projects/dochost/')

        // internalHost precedence:
        // - existing property in this project
        // - default value given here
        putIfAbsent(project, INTERNAL_HOST_PROPERTY, 'internal-docs.example')

        // internalPath precedence:
        // - existing property in this project
        // - default value given here
        putIfAbsent(project, INTERNAL_PATH_PROPERTY, '/var/www/dochost/')

        // deployPublic precedence:
        // - existing property in this project
        // - default value given here
        putIfAbsent(project, DEPLOY_PUBLIC_PROPERTY, false)

        // publishPublic precedence:
        // - existing property in this project
        // - default value given here
        putIfAbsent(project, PUBLISH_PUBLIC_PROPERTY, true)

        // sshDryRun precedence:
        // - existing property in this project
        // - default value given here
        putIfAbsent(project, SSH_DRY_RUN_PROPERTY, false)

        // apply dry run parameter
        ssh.settings {
            // toBoolean handles both the Boolean defaults set above and String values passed from
            // outside, such as a -P command line flag, where 'true' gives true.
            dryRun = getProperty(SSH_DRY_RUN_PROPERTY).toBoolean()
        }

        createRemotes(project)
    }

    /**
     * like Map.putIfAbsent
     *
     * @param project where to putIfAbsent
     * @param propertyName the property name
     * @param propertyValue the property value
     */
    private static void putIfAbsent(Project project, String propertyName, Object propertyValue) {
        // hasProperty also sees values from gradle.properties, the command line and earlier ext
        // settings, so any value given from outside wins over the default.
        if (!project.hasProperty(propertyName)) {
            project.ext.set(propertyName, propertyValue)
        }
    }

    /**
     * creates the remotes
     * @param project the current project
     */
    private static void createRemotes(project) {
        // The remotes container comes from the org.hidetake.ssh plugin applied in CONFIGURE, so
        // this must run after that plugin is applied.
        def remotes = project.remotes

        // container for the target paths, dynamically typed !
        remotes.ext.paths = [:]

        // setup the remote and path extension properties
        // dynamically typed !
        ['deploy', 'publish'].each { target ->
            def isPublic = project.getProperty(PROPERTY_PREFIX + target + 'Public').toBoolean()
            // With the defaults, deployPublic false gives 'internal', which reads internalHost and
            // internalPath and names the remote internalDochost, while publishPublic true gives
            // 'public' and publicDochost.
            def targetMode = isPublic ? 'public' : 'internal'
            def targetHost = project.getProperty(PROPERTY_PREFIX + targetMode + 'Host')
            def targetRemote = new Remote(targetMode + 'Dochost')
            def targetPath = project.getProperty(PROPERTY_PREFIX + targetMode + 'Path')

            targetRemote.host = targetHost
            // This produces deployRemote or publishRemote as an extra property on the container,
            // for tasks to reference by target rather than by mode.
            remotes.ext.set(target + 'Remote', targetRemote)
            // The path is stored under the Remote object itself, so a lookup must pass the same
            // remote instance, e.g. paths[deployRemote].
            remotes.ext.paths[targetRemote] = targetPath

            remotes.add targetRemote
        }
    }

    @Override
    public void apply(Project project) {
        // configure runs the closure with the project as delegate, so apply, ssh, project and
        // getProperty inside CONFIGURE resolve against this project.
        project.configure project, CONFIGURE
    }
}
