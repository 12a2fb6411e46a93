package ciss.phase_viewer.ssh.sftp;

import static org.junit.Assert.*;

import ciss.phase_viewer.atomcoord.io.ImportExportDialogTest;
import ciss.phase_viewer.filebrowser.FileBrowserTree;
import ciss.phase_viewer.ssh.LocalSshd;
import ciss.phase_viewer.ssh.SessionCreator;
import ciss.phase_viewer.ssh.filechooser.RemoteFile;
import ciss.phase_viewer.ssh.filechooser.RemoteFileChooser;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * F3: the sftp client against the local sshd: upload then download gives the same bytes, and the
 * remote tree lists the uploaded file; a wrong key is refused; the remote file chooser lists the
 * host's directories, names with a blank as they are; a new remote file is made on the host.
 */
public class SftpClientTest {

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
	public void uploadThenDownloadGivesTheSameBytes() throws Exception {
		final File local = Files.createTempDirectory("sftplocal").toFile();
		final File remote = new File(sshd.getDir(), "remote/up");
		new File(remote, "r s").mkdirs();
		byte[] data = new byte[100000];
		new Random(1).nextBytes(data);
		File orig = new File(local, "data.bin");
		Files.write(orig.toPath(), data);

		final SftpClientPanel[] panel = new SftpClientPanel[1];
		onEdt(new Runnable() {
			public void run() {
				panel[0] = new SftpClientPanel(sshd.getHostInfo("loopback"));
				panel[0].getBrowserTree(SftpClientPanel.LOCAL_PANE).setRoot(local.getAbsolutePath());
				panel[0].getBrowserTree(SftpClientPanel.REMOTE_PANE).setRoot(remote.getAbsolutePath());
			}
		});
		assertTrue(panel[0].isConnected());
		final FileBrowserTree lt = panel[0].getBrowserTree(SftpClientPanel.LOCAL_PANE);
		final FileBrowserTree rt = panel[0].getBrowserTree(SftpClientPanel.REMOTE_PANE);

		select(lt, "data.bin");
		onEdt(new Runnable() {
			public void run() {
				panel[0].uploadFiles();
			}
		});
		File up = new File(remote, "data.bin");
		for (int i = 0; i < 100 && !(up.exists() && up.length() == data.length && shows(rt, "data.bin")); i++)
			Thread.sleep(100);
		assertArrayEquals(data, Files.readAllBytes(up.toPath()));
		assertTrue("remote tree lists the upload", shows(rt, "data.bin"));
		assertTrue("a name with a blank comes through as it is", shows(rt, "r s"));

		orig.delete();
		select(rt, "data.bin");
		onEdt(new Runnable() {
			public void run() {
				panel[0].downloadFiles();
			}
		});
		for (int i = 0; i < 100 && !(orig.exists() && orig.length() == data.length); i++)
			Thread.sleep(100);
		assertArrayEquals(data, Files.readAllBytes(orig.toPath()));
		panel[0].disconnect();
		orig.delete();
		local.delete();
	}

	@Test(timeout = 60000)
	public void aWrongKeyIsRefused() throws Exception {
		final HostInfo h = sshd.getHostInfo("loopback");
		h.setProperty(HostInfo.KEYFILE, new File(sshd.getDir(), "host_ecdsa").getAbsolutePath());
		final SftpClientPanel[] panel = new SftpClientPanel[1];
		onEdt(new Runnable() {
			public void run() {
				panel[0] = new SftpClientPanel(h);
			}
		});
		assertFalse(panel[0].isConnected());
	}

	@Test(timeout = 60000)
	public void theRemoteFileChooserListsTheHostsDirectory() throws Exception {
		File remote = new File(sshd.getDir(), "remote/pick");
		new File(remote, "sub").mkdirs();
		new File(remote, "f.txt").createNewFile();
		new File(remote, "r s").mkdirs();
		new File(remote, "r s/in.txt").createNewFile();
		Session session = SessionCreator.getSession(sshd.getHostInfo("loopback"), 5000);
		ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
		channel.connect();
		try {
			RemoteFileChooser chooser = new RemoteFileChooser(channel);
			FileSystemView view = chooser.getFileSystemView();
			File dir = view.createFileObject(remote.getAbsolutePath());
			// JFileChooser interrupts its loading thread; a reply must not be cut off by that
			Thread.currentThread().interrupt();
			File[] files = view.getFiles(dir, true);
			assertTrue(Thread.interrupted());
			Vector names = new Vector();
			for (int i = 0; i < files.length; i++) names.add(files[i].getName());
			Collections.sort(names);
			assertEquals("[f.txt, r s, sub]", names.toString());
			assertEquals("in.txt", view.getFiles(view.getChild(dir, "r s"), true)[0].getName());
			// a double click opens a folder through its canonical file, which must stay remote,
			// and "Look In" then lists its remote parents
			File rs = view.getChild(dir, "r s");
			assertEquals(rs, rs.getCanonicalFile());
			chooser.setCurrentDirectory(rs);
			ComboBoxModel look = ((JComboBox) ImportExportDialogTest.find(chooser, JComboBox.class, null)).getModel();
			assertEquals(dir, look.getElementAt(look.getSize() - 2));
			assertTrue(view.isTraversable(view.getChild(dir, "sub")).booleanValue());
			assertFalse(view.isTraversable(view.getChild(dir, "f.txt")).booleanValue());
			assertEquals(new File(sshd.getDir(), "remote").getAbsolutePath(), view.getParentDirectory(dir).getPath());
		} finally {
			session.disconnect();
		}
	}

	@Test(timeout = 60000)
	public void aNewRemoteFileIsMadeOnTheHost() throws Exception {
		File remote = new File(sshd.getDir(), "remote");
		Session session = SessionCreator.getSession(sshd.getHostInfo("loopback"), 5000);
		ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
		channel.connect();
		try {
			// a relative name lands in the channel's directory on the host, locally in user.dir
			channel.cd(remote.getAbsolutePath());
			assertTrue(new RemoteFile("new.txt", channel).createNewFile());
			assertTrue(new File(remote, "new.txt").exists());
			assertFalse(new File("new.txt").exists());
		} finally {
			session.disconnect();
		}
	}

	private static boolean shows(final FileBrowserTree t, final String name) throws Exception {
		final boolean[] ret = new boolean[1];
		onEdt(new Runnable() {
			public void run() {
				TreeNode root = (TreeNode) t.getTree().getModel().getRoot();
				for (int i = 0; i < root.getChildCount(); i++)
					if (root.getChildAt(i).toString().equals(name)) ret[0] = true;
			}
		});
		return ret[0];
	}

	private static void select(final FileBrowserTree t, final String name) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				TreeNode root = (TreeNode) t.getTree().getModel().getRoot();
				for (int i = 0; i < root.getChildCount(); i++)
					if (root.getChildAt(i).toString().equals(name))
						t.getTree().setSelectionPath(new TreePath(new Object[] {root, root.getChildAt(i)}));
			}
		});
		assertNotNull(name, t.getSelectedFiles());
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
