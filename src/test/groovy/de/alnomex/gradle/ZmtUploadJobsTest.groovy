/*
 * Runs the upload jobs against an in-process ssh server on this machine: deployJavadoc and
 * publishDochost of a library, deployZip of a simulation and of a distribution. The dochost
 * properties point the hosts at the server and the paths into a temporary folder.
 */
package de.alnomex.gradle

import org.apache.sshd.scp.server.ScpCommandFactory
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.server.shell.ProcessShellCommandFactory
import org.apache.sshd.sftp.server.SftpSubsystemFactory
import org.gradle.api.Project
import org.gradle.api.tasks.TaskContainer
import org.gradle.testfixtures.ProjectBuilder
import org.junit.After
import org.junit.Assert
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import static de.alnomex.gradle.ZmtBuildJobsTest.run

/**
 * Each test starts an ssh server, points every dochost remote of its projects at that server's
 * port, runs the upload tasks' actions and checks the files that arrive on disk.
 */
class ZmtUploadJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder()

    private SshServer server
    private File www
    private File pub

    @Before
    void startServer() {
        server = SshServer.setUpDefaultServer()
        server.host = 'localhost'
        // The RSA host key is generated into the temporary folder, so every test gets a new one.
        def hostKey = new SimpleGeneratorHostKeyProvider(folder.root.toPath().resolve('hostkey'))
        hostKey.algorithm = 'RSA'
        server.keyPairProvider = hostKey
        // Only user doc with password pw can log in, matching the credentials that project sets.
        server.passwordAuthenticator = { user, password, session -> user == 'doc' && password == 'pw' }
        // scp transfers are served, and any other command, such as the mkdir -p that
        // publishDochost sends, runs as a local process.
        server.commandFactory = new ScpCommandFactory.Builder()
                .withDelegate(ProcessShellCommandFactory.INSTANCE).build()
        server.subsystemFactories = [new SftpSubsystemFactory()]
        server.start()
        // Internal uploads land in www and public ones in pub, through the path properties set in
        // project.
        www = folder.newFolder('www')
        pub = folder.newFolder('pub')
    }

    @After
    void stopServer() {
        server.stop()
    }

    private Project project(String name, plugin, boolean dryRun = false) {
        Project project = ProjectBuilder.builder().withName(name).withProjectDir(folder.newFolder(name)).build()
        // These properties are set before the plugin is applied. The paths end in a slash because
        // publishDochost appends the Maven path to them directly.
        project.ext.set(ZmtDochostPlugin.INTERNAL_HOST_PROPERTY, 'localhost')
        project.ext.set(ZmtDochostPlugin.INTERNAL_PATH_PROPERTY, www.path + '/')
        project.ext.set(ZmtDochostPlugin.PUBLIC_HOST_PROPERTY, 'localhost')
        project.ext.set(ZmtDochostPlugin.PUBLIC_PATH_PROPERTY, pub.path + '/')
        project.ext.set(ZmtDochostPlugin.SSH_DRY_RUN_PROPERTY, dryRun.toString())
        project.pluginManager.apply plugin
        project.version = '1.0'
        project.credentials.dochostUser = 'doc'
        project.credentials.dochostPw = 'pw'
        // The host key is new on every run, so any host is accepted.
        project.ssh.settings { knownHosts = allowAnyHosts }
        // Remotes get the port only after start.
        project.remotes.each { it.port = server.port }
        project.evaluate()
        project
    }

    private static void touch(File file) {
        file.parentFile.mkdirs()
        // Writing the name gives each file non-empty content.
        file.text = file.name
    }

    @Test
    void libraryDeploysJavadocAndPublishes() {
        Project lib = project('lib', 'de.alnomex.library')
        touch(new File(lib.javadoc.destinationDir, 'index.html'))
        [lib.jar, lib.sourceJar, lib.javadocJar].each { touch(it.archivePath) }
        // generatePomFileForMavenPublication is reached through the task container realized from
        // the model registry.
        def pomTask = lib.modelRegistry.realize('tasks', TaskContainer).generatePomFileForMavenPublication
        // The POM task runs first, since publishDochost uploads the file it writes.
        run(pomTask, lib.deployJavadoc, lib.publishDochost)

        Assert.assertTrue(new File(www, 'javadoc/lib/index.html').exists())
        def published = new File(pub, 'de/alnomex/lib/1.0').list().toList().sort()
        // Group de.alnomex, artifact lib and version 1.0 give the folder de/alnomex/lib/1.0. The
        // files are named lib-1.0 plus an optional -classifier and the extension.
        Assert.assertEquals(['lib-1.0-javadoc.jar', 'lib-1.0-sources.jar', 'lib-1.0.jar', 'lib-1.0.pom'], published)
    }

    @Test
    void simulationAndDistributionDeployZips() {
        Project sim = project('sim', 'de.alnomex.simulation')
        touch(sim.distZip.archivePath)
        run(sim.deployZip)
        Assert.assertTrue(new File(www, 'dist/' + sim.distZip.archiveName).exists())

        Project dist = project('dist', ZmtDistributionPlugin)
        touch(dist.distZip.archivePath)
        // determineCredentials is listed first because run follows no task dependencies.
        run(dist.determineCredentials, dist.deployZip)
        Assert.assertTrue(new File(www, 'dist/' + dist.distZip.archiveName).exists())
        Assert.assertTrue(new File(www, 'dist/CHANGES').exists())
    }

    @Test
    void dryRunUploadsNothing() {
        Project dist = project('dist', ZmtDistributionPlugin, true)
        touch(dist.distZip.archivePath)
        run(dist.determineCredentials, dist.deployZip)
        // With the dry-run property set to true, deployZip must leave www empty.
        Assert.assertEquals(0, www.list().length)
    }
}
