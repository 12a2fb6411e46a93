/*
 * Drives a Terminal window against a local SSH server that is started once before the tests and
 * stopped after them. Each test builds the Terminal on the Swing event thread, types a line into
 * its text field, fires the field's action, then polls the text area for expected output. All
 * Swing access goes through invokeAndWait.
 */
package ciss.phase_viewer.ssh.terminal;

import static org.junit.Assert.*;

import ciss.phase_viewer.atomcoord.io.ImportExportDialogTest;
import ciss.phase_viewer.ssh.LocalSshd;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import java.io.File;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A command typed into the terminal window runs in the host's shell and its output is shown;
 * a wrong key is refused with a message.
 */
public class TerminalTest {

	private static LocalSshd sshd;

	@BeforeClass
	public static void start() throws Exception {
		sshd = LocalSshd.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		sshd.stop();
	}

	@Test(timeout = 60000)
	public void commandOutputIsShown() throws Exception {
		HostInfo host = sshd.getHostInfo("loopback");
		// An empty file whose name should appear in the ls output, showing the command ran in that
		// directory.
		new File(host.getProperty(HostInfo.BASEDIR), "marker.txt").createNewFile();
		// A one-element array lets the anonymous Runnable hand the Terminal back, since captured
		// locals must be final.
		final Terminal[] term = new Terminal[1];
		final HostInfo h = host;
		onEdt(new Runnable() {
			public void run() {
				term[0] = new Terminal(h);
			}
		});
		type(term[0], "cd " + host.getProperty(HostInfo.BASEDIR) + " && pwd && ls");
		assertTrue(waitForText(term[0], "marker.txt"));
		// pwd prints the base directory and then a newline, so the path plus "\n" must be in the
		// text.
		assertTrue(text(term[0]).contains(host.getProperty(HostInfo.BASEDIR) + "\n"));
		onEdt(new Runnable() {
			public void run() {
				term[0].dispose();
			}
		});
	}

	@Test(timeout = 60000)
	public void aWrongKeyIsRefusedWithAMessage() throws Exception {
		final HostInfo host = sshd.getHostInfo("loopback");
		// Points the host at the server's host key file, which this test expects to be refused as
		// a login key.
		host.setProperty(HostInfo.KEYFILE, new File(sshd.getDir(), "host_ecdsa").getAbsolutePath());
		final Terminal[] term = new Terminal[1];
		onEdt(new Runnable() {
			public void run() {
				term[0] = new Terminal(host);
			}
		});
		assertTrue(waitForText(term[0], "connection to loopback failed: Auth fail"));
		type(term[0], "ls");
		assertTrue(waitForText(term[0], "not connected"));
		onEdt(new Runnable() {
			public void run() {
				term[0].dispose();
			}
		});
	}

	private static void type(final Terminal t, final String line) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				JTextField field = (JTextField) ImportExportDialogTest.find(t.getContentPane(), JTextField.class, null);
				field.setText(line);
				// postActionEvent fires the field's action listeners, as pressing Enter would.
				field.postActionEvent();
			}
		});
	}

	private static boolean waitForText(Terminal t, String s) throws Exception {
		// Up to 100 polls 100 ms apart, so it gives up after about 10 seconds, well inside the
		// 60-second test timeout.
		for (int i = 0; i < 100; i++) {
			if (text(t).contains(s)) return true;
			Thread.sleep(100);
		}
		return false;
	}

	private static String text(final Terminal t) throws Exception {
		final String[] ret = new String[1];
		onEdt(new Runnable() {
			public void run() {
				ret[0] = ((JTextArea) ImportExportDialogTest.find(t.getContentPane(), JTextArea.class, null)).getText();
			}
		});
		return ret[0];
	}

	private static void onEdt(Runnable r) throws Exception {
		// invokeAndWait blocks until r has run on the event thread, so values r stores are visible
		// on return.
		SwingUtilities.invokeAndWait(r);
	}
}
