/*
 * Applies one configuration closure to a Gradle project, which adds jcenter and two Maven
 * repositories, sets the group and derives the version from git. The version lookup runs git status
 * first, so a failure to run it makes the version UNVERSIONED. It then tries git describe, and if
 * that fails it uses the short id of the HEAD commit.
 */
package de.alnomex.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.process.internal.ExecException

/**
 * Base plugin.
 *
 * Configures the repositories, sets the default group to de.alnomex and extracts the default project version from the git working directory.
 *
 * git describe is used to extract a project version from git. git status is checked first to fail early if git or a git working directory isn't available.
 */
class ZmtBasePlugin implements Plugin<Project>{
    /**
     * Contains all actual configuration applied by this plugin.
     */
    private static final CONFIGURE = {
        repositories {
            jcenter()
            maven {
                url 'https://repo.example/'
            }
            maven {
                url 'http://intranet-repo.example/maven2/'
            }
        }

        group = 'de.alnomex'
        version = obtainVersionFromGit(project)
    }

    @Override
    void apply(Project project) {
        // Runs CONFIGURE with the project as its delegate, so repositories, group, version and
        // project inside the closure resolve against this project.
        project.configure(project, CONFIGURE)
    }

    /**
     * Obtains the project version from git via `git describe`, falling back to the abbreviated commit id,
     * or returns `UNVERSIONED` when not in a git working directory.
     *
     * @param project the project to run git in
     * @return the project version or UNVERSIONED
     */
    private static String obtainVersionFromGit(Project project){
        def output = new ByteArrayOutputStream()
        try{
            project.exec {
                commandLine 'git', 'status'
                standardOutput = output
            }
        }
        catch(ExecException ee){
            return 'UNVERSIONED'
        }

        // Drops the git status output so that only the version text is returned.
        output.reset()
        try {
            project.exec {
                commandLine 'git', 'describe'
                standardOutput = output
            }
        }
        catch(ExecException ee){
            println "git describe for $project.name failed. Just using commit abbreviated commit id."
            // A fresh stream keeps anything git describe wrote to standard output before failing
            // out of the result; an ExecException from rev-parse is not caught here.
            output = new ByteArrayOutputStream()
            project.exec {
                commandLine 'git', 'rev-parse','--short', 'HEAD'
                standardOutput = output
            }
        }

        // The trim removes the trailing newline that git prints after the version.
        return output.toString().trim()
    }
}
