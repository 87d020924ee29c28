/*
 * Applying the plugin runs one shared closure against the project. The closure applies the ZMT
 * plugins first, then registers two tasks that write CHANGES and README files. Those tasks'
 * outputs are added to the main distribution, so Gradle runs both tasks before it builds any
 * distribution archive.
 */
package de.alnomex.gradle

import de.alnomex.gradle.task.CreateChanges
import de.alnomex.gradle.task.CreateFile

import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * Plugin to build a simulation jar.
 */
class ZmtSimulationPlugin implements Plugin<Project> {
	/**
	 * The closure is static and shared, and project.configure makes the project its delegate, so
	 * apply, task and distributions resolve on whichever project is being configured.
	 */
	private static final CONFIGURE = {
		apply plugin: ZmtBasePlugin
		apply plugin: ZmtJavaPlugin
		apply plugin: ZmtDochostPlugin
		apply plugin: ZmtJavadocPlugin
		apply plugin: ZmtLaunchPlugin
		apply plugin: ZmtDeployPlugin
		apply plugin: ZmtEclipsePlugin
		apply plugin: ZmtLaunchConfigPlugin
		apply plugin: ZmtShortcutPlugin
		
		task('createChangesFile', type: CreateChanges){
            description = 'Creates a CHANGES file from git tags.'
        }
		task('createReadmeFile', type: CreateFile){
            // The name serves as both the classpath resource and the output file name, giving
            // build/tmp/README.
            resourceName = 'README'
            description = 'Creates the README file.'
        }
		distributions.main.contents {
			from project.createChangesFile
			from project.createReadmeFile
		}
	}
	
	@Override
	void apply(Project project) {
		project.configure(project, CONFIGURE)
	}
}
