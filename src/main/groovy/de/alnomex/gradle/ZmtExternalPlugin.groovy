/*
 * Bundles the base, Java, dochost and publish plugins, so one apply sets up an external project,
 * applying them in the order listed.
 */
package de.alnomex.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * A plugin that is applied to external projects.
 */
public class ZmtExternalPlugin implements Plugin<Project> {
    /** configures the project according to ZmtExternalPlugin */
    private static final def CONFIGURE = {
        apply plugin: ZmtBasePlugin
        apply plugin: ZmtJavaPlugin
        apply plugin: ZmtDochostPlugin
        apply plugin: ZmtPublishPlugin
    }

    @Override
    public void apply(Project project) {
        project.configure project, CONFIGURE
    }
}
