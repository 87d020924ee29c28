/*
 * Packages the project as a distribution whose lib folder holds its jar, source and javadoc jars
 * and runtime dependencies, and sets the jar's Main-Class. The launcher project itself becomes an
 * application. Other projects either merge a local launcher project's distribution, when the root
 * project names one, and register themselves as its runtime dependency, or else depend on a
 * published launcher and become applications too.
 */
package de.alnomex.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.file.DuplicatesStrategy

public class ZmtLaunchPlugin implements Plugin<org.gradle.api.Project> {

    public static final def LAUNCHER_DEPENDENCY_PROPERTY_NAME = 'launcherDependency'

    void apply(final org.gradle.api.Project target) {
        // CONFIGURE runs with the target project as delegate, so its bare calls such as apply, jar
        // and afterEvaluate act on that project.
        target.configure(target, CONFIGURE)
    }

    private static final WILDCARD_PLACEHOLDER = "asterisk-wildcard"
    private static final MAIN_CLASS_NAME = "de.alnomex.Main"

    private static final CONFIGURE = {
        apply plugin: 'distribution'

        apply plugin: ZmtJavaPlugin

        // distribution task basics
        distributions.main.contents {
            into('lib') {
                from project.jar
                from project.sourceJar
                from project.javadocJar
                from project.configurations.runtime
            }

            // EXCLUDE keeps the first copy when two sources put a file with the same path into
            // lib.
            duplicatesStrategy = DuplicatesStrategy.EXCLUDE
        }

        // determine launcher project
        def launcherProject = rootProject.ext.properties.get('launcherProject')

        if (project.name == 'zmt-launcher') {
            configure project, MAKE_APPLICATION
        } else if (launcherProject != null) {
            // if a local launcher project is available, skip launcher dependency determination and use launcher distribution files
            launcherProject.afterEvaluate {
                project.distributions.main.contents {
                    with copySpec {
                        with launcherProject.distributions.main.contents
                        exclude '*sources*.jar'
                    }
                }
                launcherProject.dependencies {
                    runtime project
                }
            }
        } else {
            afterEvaluate {
                // Read after evaluation so a value set by the build script or by -P is seen.
                def launcherDependency = project.properties.get(LAUNCHER_DEPENDENCY_PROPERTY_NAME)
                if (launcherDependency == null) {
                    // Gradle resolves latest.release to the newest released version.
                    launcherDependency = 'de.alnomex:zmt-launcher:latest.release'
                    println "Property $LAUNCHER_DEPENDENCY_PROPERTY_NAME for project $project not set. Using latest."
                }
                project.dependencies {
                    runtime launcherDependency
                }
            }

            configure project, MAKE_APPLICATION
        }

        jar {
            manifest {
                attributes('Main-Class': MAIN_CLASS_NAME)
            }
        }
    }

    private static final MAKE_APPLICATION = {
        apply plugin: 'application'

        mainClassName = MAIN_CLASS_NAME

        // start script customizations
        startScripts {
            applicationName = 'launcher'

            /*
             * allow wildcards in classpath:
             * replace wildcard placeholder in start scripts
             * (necessary since asterisk is a special character and will be interpreted by gradle otherwise)
             */
            classpath += files('lib/' + WILDCARD_PLACEHOLDER)
            doLast {
                windowsScript.text = windowsScript.text.replace(WILDCARD_PLACEHOLDER, '*')
                unixScript.text = unixScript.text.replace(WILDCARD_PLACEHOLDER, '*')
            }
        }

        // run task customizations
        run {
            description += ". Arguments can be supplied via 'args' project property (-Pargs='<args>')."

            // pass 'args' property as argument to main class if specified
            if (project.hasProperty('args')) {
                // split() breaks on whitespace, so -Pargs='a b' gives two arguments and quotes
                // inside are not honoured.
                args(project.args.split())
            }

            if (project.hasProperty('workingDir')) {
                workingDir = project.workingDir
            }
        }
    }
}
