/*
 * Applies the Eclipse plugin and merges formatter settings from a bundled properties resource into
 * the generated JDT preferences file.
 */
package de.alnomex.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * A plugin that provides custom eclipse properties.
 */
public class ZmtEclipsePlugin implements Plugin<Project> {
    /** configures the project according to ZmtEclipsePlugin */
    private static final def CONFIGURE = {
        apply plugin: 'eclipse'

        eclipse.jdt.file.withProperties { properties ->
            def formatterProperties = new Properties()
            // The name has no leading slash, so the resource is looked up relative to this class's
            // package.
            def formatterPropertiesInputStream = getClass().getResourceAsStream('eclipse.formatter.properties')
            formatterProperties.load(formatterPropertiesInputStream)
            formatterPropertiesInputStream.close()
            // putAll overwrites any existing JDT keys with the same names.
            properties.putAll formatterProperties
        }
    }

    @Override
    public void apply(Project project) {
        project.configure project, CONFIGURE
    }
}
