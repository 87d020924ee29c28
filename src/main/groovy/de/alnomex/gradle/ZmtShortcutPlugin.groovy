/*
 * Turns the project into a sim distribution with run scripts: it applies the distribution plugin
 * and creates a new temp directory, into which Unix and Windows GUI scripts are rendered from
 * templates once the project is evaluated. It also registers two CreateFile tasks for launcher
 * scripts. The temp directory and both task outputs are added to the main distribution. The temp
 * directory is the state shared between configuration and the later afterEvaluate step; it is
 * deleted when the build finishes.
 */
package de.alnomex.gradle

import de.alnomex.gradle.task.CreateFile
import groovy.text.SimpleTemplateEngine

import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.PosixFilePermissions

import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * Creates shortcuts to run the sim, i.e. scripts for Windows and Unix, and adds them to the distribution.
 *
 */
class ZmtShortcutPlugin implements Plugin<Project> {
  private static final SUFFIX_WIN = '.bat'
  private static final SHORTCUT_GUI_SUFFIX = 'with-gui'
  private static final SHORTCUT_LAUNCHER_SUFFIX = 'launcher'
  private static final SHORTCUT_PREFIX = 'run'
  private static final SEPARATOR = '-'
  private static final TEMPLATE_ENGINE = new SimpleTemplateEngine()

  /**
   * Run with the project as delegate, so apply, task, afterEvaluate and distributions resolve
   * against the project.
   */
  private static final CONFIGURE = {
    apply plugin: 'distribution'

    // Create shortcuts with GUI that can be put into the distribution

    // determine path and name for shortcuts in temp dir
    def shortcutDir = Files.createTempDirectory('shortcuts')
    gradle.buildFinished { shortcutDir.toFile().deleteDir() }

    // run after evaluation so that the sim class name configured in the project is used for the shortcuts
    afterEvaluate {
      // set execution flag of unix shortcut
      def unixShortcut = createShortcut(project, SHORTCUT_PREFIX, SHORTCUT_GUI_SUFFIX, shortcutDir)
      // Permissions are only set where the default file system has POSIX views; elsewhere the
      // script is still written but not marked executable.
      if (FileSystems.getDefault().supportedFileAttributeViews().contains('posix')) {
        Files.setPosixFilePermissions(unixShortcut, PosixFilePermissions.fromString('rwxr-xr-x'))
      }

      // The suffix becomes 'with-gui.bat', giving run-<sim>-with-gui.bat from the template
      // run-with-gui.bat.
      createShortcut(project, SHORTCUT_PREFIX, SHORTCUT_GUI_SUFFIX + SUFFIX_WIN, shortcutDir)
    }

    // Create launcher
    task(type: CreateFile, 'createLauncherShortcutUnix') {
      resourceName = SHORTCUT_PREFIX + SEPARATOR + SHORTCUT_LAUNCHER_SUFFIX
      clazz = ZmtShortcutPlugin

      doLast {
        // set execution flag on Unix
        if (FileSystems.getDefault().supportedFileAttributeViews().contains('posix')) {
          Files.setPosixFilePermissions(getOutputFile().toPath(), PosixFilePermissions.fromString('rwxr-xr-x'))
        }
      }
    }

    task(type: CreateFile, 'createLauncherShortcutWin') {
      // This reads the Unix task's resourceName, 'run-launcher', and yields 'run-launcher.bat', so
      // that task must be declared first.
      resourceName = createLauncherShortcutUnix.resourceName + SUFFIX_WIN
      clazz = ZmtShortcutPlugin
    }

    // Add stuff to distribution
    distributions.main.contents {
      // The directory stays empty until afterEvaluate writes the two GUI scripts into it.
      from shortcutDir.toFile()
      from createLauncherShortcutUnix
      from createLauncherShortcutWin
    }
  }

  /**
   * Creates a file named {@code $prefix-$simClassName-$suffix} from a template.
   * The simClassName is determined by {@link de.alnomex.gradle.ZmtLaunchConfigPlugin#findSimClassName(org.gradle.api.Project)}
   *
   * The template is the resource {@code $prefix-$suffix} relative to {@link de.alnomex.gradle.ZmtLaunchPlugin}
   * @param project the project to find the sim class name in
   * @param prefix the prefix of the file and template name
   * @param suffix the suffix of the file and template name
   * @param directory the directory to create the file in
   * @return the created file
   */
  private static Path createShortcut(Project project, String prefix, String suffix, Path directory) {
    def simClassName = ZmtLaunchConfigPlugin.findSimClassName(project)
    // For sim class 'Foo' and suffix 'with-gui', the name is run-Foo-with-gui. createFile fails if
    // the file already exists.
    Path shortcut = Files.createFile(directory.resolve(prefix + SEPARATOR + simClassName + SEPARATOR + suffix))

    def binding = [
        'simClassName': simClassName
    ]

    // The template name leaves out the sim class name, e.g. 'run-with-gui'.
    def templateUrl = ZmtLaunchPlugin.getResource(prefix + SEPARATOR + suffix)
    // The file was just created empty, so after appending it holds exactly the rendered template.
    shortcut.append(TEMPLATE_ENGINE.createTemplate(templateUrl).make(binding))

    return shortcut
  }

  @Override
  void apply(Project project) {
    project.configure(project, CONFIGURE)
  }
}
