/*
 * Applies six plugin classes to the project in the listed order, so a library project gets all of
 * them by applying this one plugin.
 */
package de.alnomex.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project

class ZmtLibraryPlugin implements Plugin<Project>
{
    private static final def CONFIGURE = {
        apply plugin: ZmtBasePlugin
        apply plugin: ZmtJavaPlugin
        apply plugin: ZmtDochostPlugin
        apply plugin: ZmtJavadocPlugin
        apply plugin: ZmtPublishPlugin
        apply plugin: ZmtEclipsePlugin
    }

    @Override
    void apply(Project project)
    {
        project.configure(project, CONFIGURE)
    }
}
