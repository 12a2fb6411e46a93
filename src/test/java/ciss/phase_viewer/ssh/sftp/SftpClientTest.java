/*
 * Runs against one LocalSshd started for the whole class, with each test using its own folder
 * under the server's "remote" directory. Swing parts are built and driven on the event thread
 * through onEdt, while assertions run on the test thread. Transfers finish asynchronously, so the
 * tests poll with short sleeps, for a bounded number of rounds, until files, tree entries or
 * listener counts appear. The tests cover SftpClientPanel transfers, consecutive Sftp downloads
 * and their listener, the file system view of RemoteFileChooser, and RemoteFile operations over an
 * sftp channel.
 */
package ciss.phase_viewer.ssh.sftp;

import static org.junit.Assert.*;

import ciss.phase_viewer.atomcoord.io.ImportExportDialogTest;
import ciss.phase_viewer.file.ChaseFile;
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

import org.jdom.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sftp client against the local sshd: upload then download gives the same bytes, and the
 * remote tree lists the uploaded file; a wrong key is refused; the remote file chooser lists the
 * host's directories, names with a blank as they are; a new remote file is made on the host.
 */
public class SftpClientTest {

	/**
	 * Shared by every test, and stopped once after the last one; stopping also restores
	 * SessionCreator.KNOWN_HOSTS and deletes the scratch folder.
	 */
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
		// A folder whose name contains a blank is made so the remote tree can be checked for
		// listing such names unchanged.
		new File(remote, "r s").mkdirs();
		byte[] data = new byte[100000];
		// The fixed seed gives the same 100000 bytes on every run.
		new Random(1).nextBytes(data);
		File orig = new File(local, "data.bin");
		Files.write(orig.toPath(), data);

		// A one-element array lets the Runnable on the event thread hand the panel back to the
		// test thread.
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
		// Polls for up to 100 rounds of 100 ms, about 10 s, until the upload has its full length
		// and the tree shows it. The assertions that follow then report which condition failed.
		for (int i = 0; i < 100 && !(up.exists() && up.length() == data.length && shows(rt, "data.bin")); i++)
			Thread.sleep(100);
		assertArrayEquals(data, Files.readAllBytes(up.toPath()));
		assertTrue("remote tree lists the upload", shows(rt, "data.bin"));
		assertTrue("a name with a blank comes through as it is", shows(rt, "r s"));

		// The local original is deleted so that its reappearance shows the download has finished.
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
		assertFalse(panel[0].isConnected());
		orig.delete();
		local.delete();
	}

	@Test(timeout = 60000)
	public void downloadsInARowOnOneConnectionKeepEveryFile() throws Exception {
		File remote = new File(sshd.getDir(), "remote/down");
		remote.mkdirs();
		File local = Files.createTempDirectory("sftpdown").toFile();
		// Two files of 1,000,000 bytes each, seeded 0 and 1 so their contents differ.
		byte[][] data = new byte[2][1000000];
		for (int i = 0; i < 2; i++) {
			new Random(i).nextBytes(data[i]);
			Files.write(new File(remote, i + ".bin").toPath(), data[i]);
		}
		Files.write(new File(remote, "c.txt").toPath(), "new".getBytes());
		Files.write(new File(local, "c.txt").toPath(), "old".getBytes());
		// The count is changed under a lock on the array, because the listener is called from the
		// transfer side and not from the test thread.
		final int[] done = new int[1];
		Sftp sftp = new Sftp(sshd.getHostInfo("loopback"));
		sftp.addSftpListener(new SftpListener() {
			public void uploadFinished(SftpEvent se) {
			}

			public void downloadFinished(SftpEvent se) {
				synchronized (done) {
					done[0]++;
				}
			}
		});
		sftp.connect();
		ChannelSftp c = sftp.getChannelSftp();
		sftp.ls(remote);
		// The local target folder is given as a RemoteFile built from a path alone, without a
		// channel.
		RemoteFile dir = new RemoteFile(local.getAbsolutePath());
		// Two separate download calls are made back to back on the same connection, and both files
		// must arrive whole.
		for (int i = 0; i < 2; i++)
			sftp.download(new RemoteFile[] {new RemoteFile(new File(remote, i + ".bin").getAbsolutePath(), c)}, dir);
		waitFor(done, 2);
		for (int i = 0; i < 2; i++)
			assertArrayEquals(data[i], Files.readAllBytes(new File(local, i + ".bin").toPath()));

		// a local file that cannot be put aside before a renaming download is kept as it is
		RemoteFile rc = new RemoteFile(new File(remote, "c.txt").getAbsolutePath(), c);
		rc.setChaseFile(new ChaseFile(new Element("file").addContent(new Element("duplicate_file").setText(ChaseFile.RENAME))));
		String tmp = System.getProperty("java.io.tmpdir");
		// java.io.tmpdir is pointed at a folder that does not exist, so the existing c.txt cannot
		// be put aside. The property is JVM-wide, which is why the finally block restores it.
		System.setProperty("java.io.tmpdir", new File(local, "missing").getAbsolutePath());
		try {
			sftp.download(new RemoteFile[] {rc}, dir);
			// The listener is expected to fire for this download as well, which brings the count
			// to 3.
			waitFor(done, 3);
		} finally {
			System.setProperty("java.io.tmpdir", tmp);
		}
		assertEquals("old", new String(Files.readAllBytes(new File(local, "c.txt").toPath())));
		sftp.disconnect();
	}

	/**
	 * Waits up to 300 rounds of 100 ms, then asserts the exact count, so an extra event also fails
	 * the test.
	 */
	private static void waitFor(int[] count, int n) throws InterruptedException {
		for (int i = 0; i < 300 && count[0] < n; i++)
			Thread.sleep(100);
		assertEquals(n, count[0]);
	}

	@Test(timeout = 60000)
	public void aWrongKeyIsRefused() throws Exception {
		final HostInfo h = sshd.getHostInfo("loopback");
		// The server's host key is not in authorized_keys, so using it as the user key must make
		// the login fail.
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
			// Thread.interrupted both checks that the flag survived the listing and clears it, so
			// later calls on this thread are not cut short.
			assertTrue(Thread.interrupted());
			Vector names = new Vector();
			for (int i = 0; i < files.length; i++) names.add(files[i].getName());
			// The names are sorted before comparing, because the order of the listing is not
			// relied on.
			Collections.sort(names);
			assertEquals("[f.txt, r s, sub]", names.toString());
			assertEquals("in.txt", view.getFiles(view.getChild(dir, "r s"), true)[0].getName());
			// a double click opens a folder through its canonical file, which must stay remote,
			// and "Look In" then lists its remote parents
			File rs = view.getChild(dir, "r s");
			assertEquals(rs, rs.getCanonicalFile());
			chooser.setCurrentDirectory(rs);
			ComboBoxModel look = ((JComboBox) ImportExportDialogTest.find(chooser, JComboBox.class, null)).getModel();
			// After opening "r s", the test expects its parent folder to be the entry just before
			// the last one in the "Look In" list.
			assertEquals(dir, look.getElementAt(look.getSize() - 2));
			assertTrue(view.isTraversable(view.getChild(dir, "sub")).booleanValue());
			assertFalse(view.isTraversable(view.getChild(dir, "f.txt")).booleanValue());
			// The parent is expected to be the host's "remote" folder, given as a plain path.
			assertEquals(new File(sshd.getDir(), "remote").getAbsolutePath(), view.getParentDirectory(dir).getPath());
			// a chooser made on a start folder opens it on the host
			File start = new RemoteFileChooser(remote.getAbsolutePath(), channel).getCurrentDirectory();
			assertTrue(start instanceof RemoteFile);
			assertEquals(remote.getAbsolutePath(), start.getPath());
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
			// A relative name must resolve against the channel's remote directory, so nothing may
			// appear in the local working directory.
			assertFalse(new File("new.txt").exists());
			assertTrue(new RemoteFile("rel/a", channel).mkdirs());
			assertTrue(new File(remote, "rel/a").isDirectory());
			// the parent of a file is its own folder; an empty folder is deleted
			new File(remote, "sub/empty").mkdirs();
			RemoteFile empty = new RemoteFile(new File(remote, "sub/empty").getAbsolutePath(), channel);
			assertEquals(new File(remote, "sub").getAbsolutePath(), empty.getParent());
			assertTrue(empty.delete());
			assertFalse(new File(remote, "sub/empty").exists());
			// with no folder of the path to be found, mkdirs gives up
			channel.disconnect();
			// The channel was disconnected just before, so none of the folders on the path can be
			// reached.
			assertFalse(new RemoteFile(new File(remote, "x/y").getAbsolutePath(), channel).mkdirs());
		} finally {
			session.disconnect();
		}
	}

	/**
	 * Looks only at the root's direct children, on the event thread, and passes the result back
	 * through an array.
	 */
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

	/**
	 * Selects the root child whose label matches the name, and selects nothing if none matches.
	 * The assertion then runs on the test thread.
	 */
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

	/**
	 * invokeAndWait blocks until the Runnable finishes and throws an Error if it is called from
	 * the event thread itself, so these helpers must be called only from the test thread.
	 */
	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
