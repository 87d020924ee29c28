/*
 * Runs the build jobs of the plugins on in-memory projects: version and group, the Java tasks and
 * test configuration, the launcher's run task, the shortcuts in the distribution, the README task,
 * the Eclipse files and the PlantUML diagrams in the javadoc output.
 */
package de.alnomex.gradle

import de.alnomex.gradle.task.CreateReadme
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Assert
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import java.util.zip.ZipFile

/**
 * Each test builds its own in-memory project with ProjectBuilder and applies one or more plugins.
 * It then either checks the configured model or runs task actions directly through run, with no
 * Gradle build in between.
 */
class ZmtBuildJobsTest {

    /**
     * A fresh folder for each test serves as a project directory or git repository, so tests share
     * no files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder()

    /** Runs the tasks' actions in order, as Gradle would, creating their output folders first. */
    static void run(Task... tasks) {
        // Task dependencies are not followed, so callers list tasks in the order later ones need,
        // such as the shortcut tasks before distZip.
        tasks.each { task ->
            task.outputs.files.each { it.parentFile.mkdirs() }
            // Each action receives the task itself, as Gradle passes it.
            task.actions.each { it.execute(task) }
        }
    }

    /**
     * A fixed committer name and e-mail let commit and tag work without any user git
     * configuration, and a non-zero exit code fails the test.
     */
    private static void git(File dir, String... args) {
        def process = (['git', '-c', 'user.name=t', '-c', 'user.email=t@t'] + args.toList()).execute(null, dir)
        Assert.assertEquals(0, process.waitFor())
    }

    @Test
    void versionFromGit() {
        def dir = folder.root
        // A folder that is not a git repository yields the version UNVERSIONED.
        Assert.assertEquals('UNVERSIONED', baseProject(dir).version)

        git(dir, 'init', '-q')
        git(dir, 'commit', '-q', '--allow-empty', '-m', 'first')
        // With a commit but no tag, the version is expected to equal the short hash of HEAD.
        def id = 'git rev-parse --short HEAD'.execute(null, dir).text.trim()
        Assert.assertEquals(id, baseProject(dir).version)

        // Once an annotated tag is on HEAD, the version is expected to be the tag name v1.2
        // instead of the hash.
        git(dir, 'tag', '-a', 'v1.2', '-m', 'release')
        def project = baseProject(dir)
        Assert.assertEquals('v1.2', project.version)
        Assert.assertEquals('de.alnomex', project.group)
        Assert.assertTrue(project.repositories*.url*.toString().containsAll(
                ['https://repo.example/', 'http://intranet-repo.example/maven2/']))
    }

    /**
     * Each call builds a new project, so the version is read again from the current state of the
     * repository.
     */
    private static Project baseProject(File dir) {
        Project project = ProjectBuilder.builder().withProjectDir(dir).build()
        project.pluginManager.apply ZmtBasePlugin
        project
    }

    @Test
    void javaTasks() {
        Project project = ProjectBuilder.builder().build()
        project.pluginManager.apply ZmtJavaPlugin

        Assert.assertEquals('1.8', project.sourceCompatibility.toString())
        // Sorting the names makes the check independent of the order in which the test
        // dependencies are declared.
        Assert.assertEquals(['hamcrest-library', 'junit', 'mockito-core'],
                project.configurations.testCompile.dependencies*.name.sort())
        // getByName throws for an unknown task, so this line alone asserts that all four jar tasks
        // exist.
        ['listJar', 'sourceJar', 'testSourceJar', 'javadocJar'].each { project.tasks.getByName(it) }
        // The test configuration is expected to carry exactly one artifact, classified test and
        // built by testJar.
        Assert.assertEquals(['test'], project.configurations.test.artifacts*.classifier)
        Assert.assertTrue(project.configurations.test.artifacts.buildDependencies
                .getDependencies(null).contains(project.testJar))
    }

    @Test
    void launcherRunTakesArgsAndWorkingDir() {
        Project project = ProjectBuilder.builder().withName('zmt-launcher').build()
        // These ext values are set before the plugin is applied so that it sees them; 'a b' is
        // expected to become the two arguments a and b.
        project.ext.args = 'a b'
        project.ext.workingDir = folder.root.path
        project.pluginManager.apply ZmtLaunchPlugin

        Assert.assertEquals('de.alnomex.Main', project.run.main)
        Assert.assertEquals(['a', 'b'], project.run.args)
        Assert.assertEquals(folder.root, project.run.workingDir)
    }

    @Test
    void shortcutsAndReadme() {
        Project project = ProjectBuilder.builder().withName('sim').withProjectDir(folder.root).build()
        project.pluginManager.apply ZmtShortcutPlugin
        // Evaluating completes any configuration deferred until after evaluation before tasks are
        // run.
        project.evaluate()
        run(project.createLauncherShortcutUnix, project.createLauncherShortcutWin, project.distZip)

        def zip = new ZipFile(project.distZip.archivePath)
        // The sim/ top folder is stripped, leaving paths inside the distribution.
        def names = zip.entries()*.name.collect { it - 'sim/' }
        Assert.assertTrue(names.containsAll(
                ['run-Sim-with-gui', 'run-Sim-with-gui.bat', 'run-launcher', 'run-launcher.bat']))
        // The GUI shortcut is expected to start the launcher with the name Sim.
        Assert.assertTrue(zip.getInputStream(zip.getEntry('sim/run-Sim-with-gui')).text.contains('launcher Sim '))
        zip.close()
        // The Unix launcher shortcut must match, as text, the run-launcher resource found next to
        // ZmtShortcutPlugin.
        run(project.createLauncherShortcutUnix)
        Assert.assertEquals(ZmtShortcutPlugin.getResource('run-launcher').text,
                project.createLauncherShortcutUnix.outputFile.text)

        def readme = project.task('readme', type: CreateReadme)
        run(readme)
        // Only a non-empty README is checked, not its content.
        Assert.assertTrue(readme.outputFile.length() > 0)
    }

    @Test
    void eclipseFiles() {
        Project root = ProjectBuilder.builder().withProjectDir(folder.root).build()
        // The launcher is a sibling project reached through root.ext.launcherProject, and the
        // launch file is expected to name it.
        Project launcher = ProjectBuilder.builder().withName('zmt-launcher').withParent(root).build()
        root.ext.launcherProject = launcher
        Project project = ProjectBuilder.builder().withName('sim').withParent(root).build()
        project.pluginManager.apply 'java'
        project.pluginManager.apply ZmtEclipsePlugin
        project.pluginManager.apply ZmtLaunchConfigPlugin
        project.evaluate()

        run(project.eclipseJdt, project.tasks.eclipse)
        def prefs = new File(project.projectDir, '.settings/org.eclipse.jdt.core.prefs').text
        Assert.assertTrue(prefs.contains('org.eclipse.jdt.core.formatter.'))
        // The launch file name follows the project name sim.
        def launch = new File(project.projectDir, 'RunSimWithUI.launch')
        Assert.assertTrue(launch.text.contains('zmt-launcher'))
        Assert.assertTrue(launch.text.contains('Sim'))

        // cleanEclipse is expected to remove the generated launch file as well.
        run(project.tasks.cleanEclipse)
        Assert.assertFalse(launch.exists())
    }

    @Test
    void javadocRendersSvg() {
        Project project = ProjectBuilder.builder().withProjectDir(folder.root).build()
        project.pluginManager.apply 'java'
        project.pluginManager.apply ZmtJavadocPlugin
        def source = project.file('src/main/java/p/doc-files/d.puml')
        source.parentFile.mkdirs()
        source.text = '@startuml\nA -> B\n@enduml\n'

        // Only the last action of javadoc runs, the one this test relies on to render diagrams;
        // earlier actions are skipped.
        project.javadoc.actions.last().execute(project.javadoc)
        // p/doc-files/d.puml should become d.svg at the same relative path in the javadoc output,
        // so the format is expected to be SVG.
        Assert.assertTrue(new File(project.javadoc.destinationDir, 'p/doc-files/d.svg').exists())
    }
}
