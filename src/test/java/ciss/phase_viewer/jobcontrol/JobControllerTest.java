/*
 * Tests job submission and result download for a generated project. setUp points the shared
 * localhost HostInfo at a fresh temporary directory and at a shell script used as its java
 * program, and tearDown puts both properties back. Each test builds project p1 with project(),
 * which writes job.bsh and nfinp.data into base/p1. It then drives JobController, JobExecuter or
 * BatchFileTransferer and polls the file system, because the files are expected only some time
 * after submit returns. The remote tests start a local SSH server and register its host as
 * "loopback" in the shared HostList. They always remove it and stop the server in finally.
 */
package ciss.phase_viewer.jobcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ciss.phase_viewer.file.ChaseFile;
import ciss.phase_viewer.file.ChaseFileManager;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.LocalSshd;
import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.hosts.HostList;
import ciss.phase_viewer.ssh.remotehostexecuter.BatchFileTransferer;
import ciss.phase_viewer.ssh.remotehostexecuter.JobExecuter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A project's job through its job panel: submitted on "localhost" and on a host reached over SSH
 * (Debian's sshd on 127.0.0.1), its results downloaded. The viewer on the host is this JVM's
 * classpath run by a stand-in "java" that drops -D and -jar and runs Main.
 */
public class JobControllerTest {

    /**
     * Temporary directory made for each test. It becomes the localhost base directory, so project
     * p1 lives in base/p1, and it also holds the java script.
     */
    private File base;
    private HostInfo local;
    /**
     * Values the shared localhost properties had before setUp. tearDown writes them back so the
     * process-wide host list is left as it was found.
     */
    private String oldBasedir;
    private String oldJava;

    /**
     * Java-syntax job script. It writes output000 with three TOTAL ENERGY lines, flushing after
     * each (iterations 1 to 3 give -16.0, -17.0 and -18.0). It also writes nfdynm.data holding the
     * literal __TARGETDIR__ keyword, which the first test expects to be replaced by the target
     * directory before the run.
     */
    static final String JOB = "import java.io.*;\n"
        + "PrintWriter w = new PrintWriter(new FileWriter(\"output000\"));\n"
        + "for (int i = 1; i <= 3; i++) { w.println(\" TOTAL ENERGY FOR  \" + i + \" -TH ITER= \" + (-15.0 - i) + \" edel\"); w.flush(); }\n"
        + "w.close();\n"
        + "w = new PrintWriter(new FileWriter(\"nfdynm.data\")); w.println(\"__TARGETDIR__\"); w.close();\n";

    @Before
    public void setUp() throws IOException {
        base = Files.createTempDirectory("jobs").toFile();
        local = HostList.getHostList().getHostInfo("localhost");
        // Saved before being overwritten: the HostInfo comes from the HostList singleton, so any
        // change outlives this test instance.
        oldBasedir = local.getProperty(HostInfo.BASEDIR);
        oldJava = local.getProperty("java");
        local.setProperty(HostInfo.BASEDIR, base.getAbsolutePath());
        // fakeJava writes into base, so base must be created first.
        local.setProperty("java", fakeJava().getAbsolutePath());
    }

    @After
    public void tearDown() {
        local.setProperty(HostInfo.BASEDIR, oldBasedir);
        local.setProperty("java", oldJava);
    }

    /** A stand-in for java on the host: runs Main with this JVM's classpath. */
    private File fakeJava() throws IOException {
        File f = new File(base, "java");
        FileWriter w = new FileWriter(f);
        // The while loop strips leading options. Each -D... argument is shifted once, -jar is
        // shifted together with its jar path, and the first other argument ends the loop. For
        // example, "-Dx=1 -jar v.jar job.bsh" leaves "job.bsh" as Main's arguments. exec replaces
        // the shell, so the exit status is that of Main.
        w.write("#!/bin/sh\nwhile [ $# -gt 0 ]; do case \"$1\" in -D*) shift;; -jar) shift 2;; *) break;; esac; done\n"
            + "exec \"" + System.getProperty("java.home") + "/bin/java\" -cp \"" + System.getProperty("java.class.path")
            + "\" ciss.phase_viewer.main.Main \"$@\"\n");
        w.close();
        // Without the execute bit the host could not launch the script as a program.
        f.setExecutable(true);
        return f;
    }

    /** The project p1 (type phase) under the root, with its directory and job script. */
    private ProjectInfo project() throws IOException {
        // Builds a minimal projects document, with a root carrying type root and one project p1 of
        // type phase. ProjectInfo gets only the project element, and the tests rely on its
        // directory being base/p1 under the localhost base directory.
        Element root = new Element("projects");
        root.addContent(new Element("type").setText("root"));
        Element proj = new Element("project");
        proj.addContent(new Element("name").setText("p1"));
        proj.addContent(new Element("type").setText("phase"));
        root.addContent(proj);
        File dir = new File(base, "p1");
        dir.mkdirs();
        // The script is written on every call. A second project() over the same base therefore
        // rewrites it but leaves other files in base/p1, such as the saved file list, in place.
        Files.write(new File(dir, "job.bsh").toPath(), JOB.getBytes());
        Files.write(new File(dir, "nfinp.data").toPath(), "input\n".getBytes());
        return new ProjectInfo(proj);
    }

    /**
     * Polls every 200 ms until the file is non-empty or ms milliseconds pass. A missing file has
     * length 0, so this also waits for the file to be created. The result is a final fresh check,
     * so a file written just at the deadline still counts.
     */
    private static boolean waitFor(File f, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (f.length() == 0 && System.currentTimeMillis() < end) Thread.sleep(200);
        return f.length() > 0;
    }

    @Test
    public void localJobRunsScriptExecAndWritesItsFiles() throws Exception {
        ProjectInfo info = project();
        JobController jc = new JobController(info);
        jc.setExecScripts(new String[] {"job.bsh"});
        jc.setHost(local);
        assertTrue(jc.submit());
        File dir = new File(info.getProjectDirectory());
        // The 30 s allowance covers starting a second JVM through the script and running JOB.
        assertTrue(waitFor(new File(dir, "nfdynm.data"), 30000));
        // the keyword was filled with the target directory: the project directory itself
        String target = new String(Files.readAllBytes(new File(dir, "nfdynm.data").toPath())).trim();
        // Canonical paths are compared because the written target and getProjectDirectory may
        // spell the same directory differently.
        assertEquals(new File(info.getProjectDirectory()).getCanonicalPath(), new File(target).getCanonicalPath());
        // Three lines, one per iteration of JOB's loop.
        assertEquals(3, Files.readAllLines(new File(dir, "output000").toPath()).size());
        // the job document was saved in the project
        assertTrue(new File(dir, JobController.PROJECT_PROPERTY_FILE).exists());
    }

    @Test
    public void aScriptInASubfolderRunsLineByLineOnLocalhost() throws Exception {
        ProjectInfo info = project();
        File dir = new File(info.getProjectDirectory());
        new File(dir, "sub").mkdirs();
        // "mkdir made" is the script's only command line. The test looks for made in the project
        // directory, not in sub, so it expects the script to run from the project directory.
        Files.write(new File(dir, "sub/run.bat").toPath(), "mkdir made\n".getBytes());
        // The settings made through jc are expected to reach the JobExecuter below, which is built
        // on the same info and host.
        JobController jc = new JobController(info);
        jc.setExecScripts(new String[] {"sub/run.bat"});
        jc.setHost(local);
        GlobalProperties gp = PropertiesManager.getGlobalProperties(0);
        // exec_bin_directly is a global property. The old value is restored in finally even when
        // execute throws.
        String old = gp.getProperty("exec_bin_directly");
        gp.setProperty("exec_bin_directly", "true");
        try {
            assertTrue(new JobExecuter(info, local, new BatchFileTransferer(info, local)).execute());
        } finally {
            gp.setProperty("exec_bin_directly", old);
        }
        File made = new File(dir, "made");
        // Waits up to 100 × 100 ms = 10 s for the directory to appear.
        for (int i = 0; i < 100 && !made.exists(); i++) Thread.sleep(100);
        assertTrue(made.isDirectory());
    }

    @Test
    public void remoteJobIsUploadedRunAndDownloaded() throws Exception {
        // The SSH server runs on this machine, so the remote host's base directory can be
        // inspected here as local files.
        LocalSshd sshd = LocalSshd.start();
        HostInfo remote = sshd.getHostInfo("loopback");
        // The remote host must launch the same java script as localhost.
        remote.setProperty("java", local.getProperty("java"));
        // The host stays in the shared HostList only for this test; finally removes it even when
        // an assertion fails.
        HostList.getHostList().addHostInfo(remote);
        try {
            ProjectInfo info = project();
            JobController jc = new JobController(info);
            jc.setExecScripts(new String[] {"job.bsh"});
            jc.setHost(remote);
            assertTrue(jc.submit());
            // On the remote side the project sits under the remote base directory as p1.
            File remoteDir = new File(remote.getProperty(HostInfo.BASEDIR), "p1");
            assertTrue(waitFor(new File(remoteDir, "nfdynm.data"), 30000));
            // the input went up, the generated scripts were removed here
            assertTrue(new File(remoteDir, "nfinp.data").exists());
            // Neither the job script nor the project property file is expected to remain in the
            // remote directory after the run.
            assertFalse(new File(remoteDir, "job.bsh").exists());
            assertFalse(new File(remoteDir, JobController.PROJECT_PROPERTY_FILE).exists());
            File dir = new File(info.getProjectDirectory());
            assertFalse(new File(dir, "__job.bsh").exists());
            // Before download nothing of the run is present locally: neither the generated
            // __job.bsh nor the output file.
            assertFalse(new File(dir, "output000").exists());

            // download is expected to return true while the copy finishes later, hence the waits
            // that follow.
            assertTrue(jc.download());
            assertTrue(waitFor(new File(dir, "output000"), 20000));
            // nfdynm.data gets only 5 s because it is expected shortly after output000 has
            // arrived.
            assertTrue(waitFor(new File(dir, "nfdynm.data"), 5000));
            assertEquals(3, Files.readAllLines(new File(dir, "output000").toPath()).size());
        } finally {
            HostList.getHostList().removeHostInfo("loopback");
            sshd.stop();
        }
    }

    @Test
    public void aDownloadOfNothingFindsNothing() throws Exception {
        // Two downloads that must both find nothing. The first runs before any host or target
        // directory is set. The second runs after F_OUT is limited to the newest output file,
        // while the remote project directory exists but is empty.
        LocalSshd sshd = LocalSshd.start();
        HostInfo remote = sshd.getHostInfo("loopback");
        HostList.getHostList().addHostInfo(remote);
        try {
            ProjectInfo info = project();
            JobController jc = new JobController(info);
            // no target directory set yet
            assertFalse(new BatchFileTransferer(info, remote).download());
            // only the newest output file is fetched, and there is none
            info.getChaseFileManager().getFile("F_OUT").update("transfer", "newest");
            // The remote p1 directory is created so that the second download finds an empty
            // directory.
            new File(remote.getProperty(HostInfo.BASEDIR), "p1").mkdirs();
            jc.setHost(remote);
            assertFalse(jc.download());
        } finally {
            HostList.getHostList().removeHostInfo("loopback");
            sshd.stop();
        }
    }

    @Test
    public void fileEntriesComeFromTheSpecAndAreKeptInTheProject() throws Exception {
        // Checks the file entries a JobController sets up on its project, and that edits to them
        // survive a save and a reload from the project directory.
        ProjectInfo info = project();
        new JobController(info);
        ChaseFile out = info.getChaseFileManager().getFile("F_OUT");
        assertTrue(out.getDefaultName().hasRegExp());
        // F_OUT's default name is a regular expression, and output000 as written by JOB must match
        // it.
        assertTrue("output000".matches(out.getDefaultName().getValue()));
        assertEquals(ChaseFile.ALL, out.getTransfer());
        assertTrue(out.upload_or_download("download"));
        ChaseFile inp = info.getChaseFileManager().getFile("F_INP");
        assertEquals(ChaseFile.OVERWRITE, inp.getDuplicateFile());
        inp.update("filename", "my.inp");
        ChaseFileManager fm = info.getChaseFileManager();
        // Index -1 appends at the end. Index 1 inserts at position 1, so second.pp ends up second
        // in the list and last.pp stays last.
        fm.addFileAt(-1, "", "F_POT", "last.pp");
        fm.addFileAt(1, "", "F_POT", "second.pp");
        fm.save();

        // read back from phase-viewer.xml by a new project object
        ProjectInfo again = project();
        new JobController(again);
        assertEquals("my.inp", again.getChaseFileManager().getFile("F_INP").getFileName());
        // entries added at a place keep it, also among the text of a read document
        again.getChaseFileManager().addFileAt(2, "", "F_POT", "third.pp");
        again.getChaseFileManager().save();
        ProjectInfo third = project();
        new JobController(third);
        ChaseFile[] files = third.getChaseFileManager().getFiles();
        assertEquals("second.pp", files[1].getFileName());
        assertEquals("third.pp", files[2].getFileName());
        assertEquals("last.pp", files[files.length - 1].getFileName());
    }
}
