/*
 * Makes the eclipse task also write a run-with-UI launch configuration into the project directory,
 * and makes the cleanEclipse task delete it. The file path is fixed after evaluation from the
 * simClassName property, or from a name derived from the project name. Its text is rendered from a
 * bundled template, chosen by whether the root project defines launcherProject.
 */
package de.alnomex.gradle

import groovy.text.SimpleTemplateEngine
import java.nio.file.Files
import java.nio.file.Path
import org.gradle.api.Plugin
import org.gradle.api.Project

class ZmtLaunchConfigPlugin implements Plugin<Project>
{
    public static final def SIM_CLASS_PROPERTY_NAME = 'simClassName'

    private static final def TEMPLATE_ENGINE = new SimpleTemplateEngine()
    private static final def LAUNCH_CONFIG_PROJECT_FILENAME = 'runWithUI-project.launch'
    private static final def LAUNCH_CONFIG_EXTERNAL_FILENAME = 'runWithUI-external.launch'

    /**
     * Runs with the project as delegate, so apply, rootProject, afterEvaluate and tasks all act on
     * that project; launcherProject is read at apply time, so the root project must set it before
     * this plugin is applied.
     */
    private static final def CONFIGURE = {
        apply plugin: 'eclipse'

        def launcherProject = rootProject.ext.properties.get('launcherProject')

        //used as mutable variable - will set in afterEvaluate, read in eclipse doLast
        def launchConfig = null


        //afterEvaluate: so that ext.simClassName etc has already been set by the user
        afterEvaluate
        {
            launchConfig = createLaunchConfigPath(project)
        }

        tasks.eclipse.doLast
        {
            launchConfig.text = createLaunchConfigText(project, launcherProject)
        }

        tasks.cleanEclipse.doLast
        {
            Files.deleteIfExists(launchConfig)
        }
    }

    @Override
    void apply(Project project)
    {
        project.configure(project, CONFIGURE)
    }

    static String findSimClassName(Project project)
    {
        def simClassName = project.ext.properties.get(SIM_CLASS_PROPERTY_NAME)
        // When the property is unset, the first character is uppercased: project reef gives Reef
        // and the file RunReefWithUI.launch. Storing the value back makes later calls return it
        // without printing again.
        if(simClassName == null)
        {
            def firstCharUpper = project.name.charAt(0).toUpperCase()
            simClassName = firstCharUpper.toString() + project.name.substring(1)
            project.ext.setProperty(SIM_CLASS_PROPERTY_NAME, simClassName)
            println "Property $SIM_CLASS_PROPERTY_NAME for project $project not set." +
                " Derived from project name: $simClassName"
        }
        return simClassName
    }

    private static Path createLaunchConfigPath(Project project)
    {
        def simClassName = findSimClassName(project)

        return project.projectDir.toPath().resolve("Run${simClassName}WithUI.launch")
    }

    private static String createLaunchConfigText(Project project, Project launcherProject)
    {
        def binding = [
            projectName: project.name,
            projectDir: project.projectDir,
            simClassName: findSimClassName(project)
        ]

        // Without a launcher project the external template is used; with one, the project template
        // is used and the binding also gets the launcher's name and directory.
        def templateFilename = LAUNCH_CONFIG_EXTERNAL_FILENAME
        if(launcherProject != null)
        {
            binding.put('launcherProjectName', launcherProject.name)
            binding.put('launcherProjectDir', launcherProject.projectDir)

            templateFilename = LAUNCH_CONFIG_PROJECT_FILENAME
        }

        def templateUrl = ZmtLaunchConfigPlugin.getResource(templateFilename)
        return TEMPLATE_ENGINE.createTemplate(templateUrl).make(binding)
    }
}
