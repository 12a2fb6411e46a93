/*
 * Drives PhaseMonitor over a project whose output file is written while it is watched. This is
 * done once on the local host, with its base directory pointed at a temporary folder, and once
 * through a local SSH server. Each test builds a project element, wraps it in a ProjectInfo with a
 * file manager and a host, and starts monitoring into a text area. It then polls the area for
 * values as lines are appended or newer output files appear. The local test also builds the graph
 * from the area and checks that stopping ends both the following and the button state.
 */
package ciss.phase_viewer.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.ssh.LocalSshd;
import ciss.phase_viewer.ssh.SessionCreator;
import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.hosts.HostList;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import com.jcraft.jsch.Session;

import javax.swing.JTextArea;

import org.jdom.Element;
import org.junit.Test;

/**
 * The output file of a local job is followed while it grows and its energies are plotted against
 * the iteration numbers the file gives (a tail may start past the first iterations).
 */
public class PhaseMonitorTest {

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds), and reports whether the text
     * appeared.
     */
    private static boolean waitForText(JTextArea area, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !area.getText().contains(text); i++) Thread.sleep(50);
        return area.getText().contains(text);
    }

    @Test
    public void growingOutputIsShownAndPlotted() throws Exception {
        File base = Files.createTempDirectory("monitor").toFile();
        HostInfo local = HostList.getHostList().getHostInfo("localhost");
        // The base directory is a property of the shared localhost entry. The old value is kept
        // and restored in finally so other tests see it unchanged.
        String old = local.getProperty(HostInfo.BASEDIR);
        local.setProperty(HostInfo.BASEDIR, base.getAbsolutePath());
        try {
            Element root = new Element("projects").addContent(new Element("type").setText("root"));
            Element proj = new Element("project");
            proj.addContent(new Element("name").setText("p1"));
            proj.addContent(new Element("type").setText("phase"));
            root.addContent(proj);
            File dir = new File(base, "p1");
            dir.mkdirs();
            ProjectInfo info = new ProjectInfo(proj);
            info.setChaseFileManager(new PhaseFileManager());
            info.setHostInfo(local);

            // The writer stays open and is flushed after each line, so the file grows while it is
            // being monitored.
            FileWriter w = new FileWriter(new File(dir, "output000"));
            // The first line already reports iteration 4. The plotted x values must therefore come
            // from the file's own iteration numbers and not from counting lines.
            w.write(" TOTAL ENERGY FOR  4 -TH ITER=  -15.5  edel\n");
            w.flush();
            PhaseMonitor monitor = new PhaseMonitor(info);
            final boolean[] button = {true};
            // The callback records the selected state that the monitor gives its button. After
            // stopMonitor it is expected to be false.
            monitor.setMonitorPanel(selected -> button[0] = selected);
            JTextArea area = new JTextArea();
            // A null session is passed here for the local host; the remote test passes an open
            // session instead.
            monitor.monitor(null, area);
            assertTrue(waitForText(area, "-15.5"));
            w.write(" TOTAL ENERGY FOR  5 -TH ITER=  -15.75  edel\n");
            w.close();
            assertTrue(waitForText(area, "-15.75"));

            monitor.createGraphFrom(area);
            assertTrue(monitor.isGraphCreatable(area));
            // The series has two points, iterations 4 and 5. The second point is at x = 5 and y =
            // -15.75.
            assertEquals(2, monitor.xyData[0].getSeries().getItemCount());
            assertEquals(-15.75, monitor.xyData[0].getSeries().getY(1).doubleValue(), 1e-9);
            assertEquals(5, monitor.xyData[0].getSeries().getX(1).intValue());
            monitor.stopMonitor();
            monitor.graphPanel.dispose();
            assertEquals(false, button[0]);
            // once stopped, a newer output file is not followed
            File newer = new File(dir, "output001");
            Files.write(newer.toPath(), " TOTAL ENERGY FOR  1 -TH ITER=  -16.25  edel\n".getBytes());
            // The newer file's time is set 5 seconds ahead so it is clearly the latest. The 2.5
            // second wait gives a running monitor time to switch to it, and the assertion expects
            // that no switch happens.
            newer.setLastModified(System.currentTimeMillis() + 5000);
            Thread.sleep(2500);
            assertFalse(area.getText().contains("-16.25"));
        } finally {
            local.setProperty(HostInfo.BASEDIR, old);
        }
    }

    @Test
    public void aRemoteOutputIsFollowedPastTheServersLimitOfChannels() throws Exception {
        LocalSshd sshd = LocalSshd.start();
        try {
            HostInfo host = sshd.getHostInfo("loopback");
            Element root = new Element("projects").addContent(new Element("type").setText("root"));
            Element proj = new Element("project");
            proj.addContent(new Element("name").setText("p1"));
            proj.addContent(new Element("type").setText("phase"));
            root.addContent(proj);
            ProjectInfo info = new ProjectInfo(proj);
            info.setChaseFileManager(new PhaseFileManager());
            info.setHostInfo(host);
            // The project directory lies under the base directory of the loopback host entry.
            File dir = new File(host.getProperty(HostInfo.BASEDIR), "p1");
            dir.mkdirs();
            Files.write(new File(dir, "output000").toPath(), " TOTAL ENERGY FOR  1 -TH ITER=  -15.5  edel\n".getBytes());
            // The session is opened with a 5 second timeout and is disconnected at the end of the
            // test.
            Session session = SessionCreator.getSession(host, 5000);
            PhaseMonitor monitor = new PhaseMonitor(info);
            monitor.setMonitorPanel(selected -> { });
            JTextArea area = new JTextArea();
            monitor.monitor(session, area);
            assertTrue(waitForText(area, "-15.5"));
            // the folder is listed every second, more often than sshd's 10 channels a connection
            Thread.sleep(12000);
            File newer = new File(dir, "output001");
            Files.write(newer.toPath(), " TOTAL ENERGY FOR  1 -TH ITER=  -16.25  edel\n".getBytes());
            // Setting the time 5 seconds ahead makes output001 the most recent file in the folder.
            newer.setLastModified(System.currentTimeMillis() + 5000);
            assertTrue(waitForText(area, "-16.25"));
            monitor.stopMonitor();
            session.disconnect();
        } finally {
            // The server is stopped in finally so a failed assertion does not leave it running.
            sshd.stop();
        }
    }
}
