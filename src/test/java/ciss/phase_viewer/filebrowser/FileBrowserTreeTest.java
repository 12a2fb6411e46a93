/*
 * Puts a FileBrowserTree rooted at a temporary directory on the shared desktop. It drives the
 * tree's popup menu, key handlers and combo box as a user would, then checks both the files on
 * disk and the children of the tree root. Actions that prompt are started with invokeLater, and
 * answer later finds the internal option pane on the desktop and sets its value. Waits poll the
 * disk and the tree in 50 ms steps. setUp and tearDown create and remove the frames and the
 * directory around each test.
 */
package ciss.phase_viewer.filebrowser;

import static org.junit.Assert.*;

import ciss.phase_viewer.atomcoord.io.ImportExportDialogTest;
import ciss.phase_viewer.mainpanel.Desk;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The local file browser's actions on a temporary directory change the disk and the tree.
 */
public class FileBrowserTreeTest {

	/**
	 * The temporary directory holds sub/inner.txt and a.txt, and the root is expected to list
	 * "sub" before "a.txt".
	 */
	private File dir;
	private FileBrowserTree browser;
	private JFrame frame;
	private JInternalFrame f;
	/**
	 * Set once init runs off the event thread. The first test asserts it is still false after a
	 * rename has rebuilt the tree.
	 */
	private boolean initOffEdt;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("fbt").toFile();
		new File(dir, "sub").mkdir();
		write(new File(dir, "sub/inner.txt"), "inner");
		write(new File(dir, "a.txt"), "hello\n");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The desktop is shared between tests. It gets its own frame only while it has no
				// parent, and only then is frame non-null for tearDown to dispose.
				if (Desk.getDesktop().getParent() == null) {
					frame = new JFrame("test");
					frame.setContentPane(Desk.getDesktop());
					frame.setSize(800, 600);
					frame.setVisible(true);
				}
				// The anonymous subclass overrides init only to record the calling thread, then
				// runs the real init.
				browser = new FileBrowserTree(FileBrowserTree.UNIX, dir.getAbsolutePath(), null,
						"ciss.phase_viewer.filebrowser.DefaultFileBrowserNode", true) {
					public void init() {
						initOffEdt |= !SwingUtilities.isEventDispatchThread();
						super.init();
					}
				};
				f = new JInternalFrame("fb", true);
				f.getContentPane().add(browser);
				f.setSize(300, 400);
				Desk.getDesktop().add(f);
				f.setVisible(true);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JInternalFrame[] frames = Desk.getDesktop().getAllFrames();
				for (int i = 0; i < frames.length; i++)
					if (frames[i] == f || frames[i] instanceof FilePropertyViewer) frames[i].dispose();
				if (frame != null) frame.dispose();
			}
		});
		// Removes the directory tree on disk after the windows are gone.
		delete(dir);
	}

	@Test
	public void actionsChangeDiskAndTree() throws Exception {
		// The root node's string form is the absolute directory path.
		assertEquals(dir.getAbsolutePath(), root().toString());
		assertEquals("[sub, a.txt]", names(root()).toString());

		// go into "sub": expanding lists its files
		onEdt(new Runnable() {
			public void run() {
				// Child 0 is "sub", and expanding it is expected to load its file list.
				browser.getTree().expandPath(new TreePath(new Object[] {root(), root().getChildAt(0)}));
			}
		});
		assertEquals("[inner.txt]", names(root().getChildAt(0)).toString());

		// new file through the popup menu
		select("a.txt");
		// invokeLater is used because the action opens a prompt and waits for it. Waiting on the
		// event thread here would stall until answer sets a value, and answer runs afterwards.
		later(popupItem("new file"));
		answer("new.txt");
		waitFor(new File(dir, "new.txt"), true);
		assertTrue(waitForTree("new.txt", true));

		// new directory through Ctrl+Shift+N
		select("a.txt");
		// The key event goes straight to the tree's KeyListenerTree. Ctrl+Shift+N is expected to
		// create a directory named by the prompt.
		later(key(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
		answer("newdir");
		waitFor(new File(dir, "newdir"), true);
		assertTrue(waitForTree("newdir", true));
		assertTrue(new File(dir, "newdir").isDirectory());

		// rename through F2
		select("new.txt");
		later(key(KeyEvent.VK_F2, 0));
		answer("renamed.txt");
		waitFor(new File(dir, "renamed.txt"), true);
		assertFalse(new File(dir, "new.txt").exists());
		assertTrue(waitForTree("renamed.txt", true));
		assertFalse(names(root()).contains("new.txt"));
		// Every init call up to this point, including the rebuild after the rename, must have run
		// on the event thread.
		assertFalse("the tree is rebuilt on the event thread", initOffEdt);

		// delete through the popup menu, confirmed
		select("renamed.txt");
		later(popupItem("delete"));
		// A non-String answer is set directly as the pane's value, here the YES choice of the
		// confirmation.
		answer(Integer.valueOf(JOptionPane.YES_OPTION));
		waitFor(new File(dir, "renamed.txt"), false);
		assertTrue(waitForTree("renamed.txt", false));

		// delete refused in the confirmation keeps the file
		select("a.txt");
		later(key(KeyEvent.VK_DELETE, 0));
		answer(Integer.valueOf(JOptionPane.NO_OPTION));
		// An empty invokeAndWait lets already queued event-thread work run first. No change is
		// expected on disk, so there is nothing else to wait for.
		onEdt(new Runnable() { public void run() { } });
		assertTrue(new File(dir, "a.txt").exists());

		// properties
		select("a.txt");
		// Properties opens no prompt, so the click can run with invokeAndWait.
		onEdt(popupItem("properties"));
		onEdt(new Runnable() { public void run() { } });
		JInternalFrame props = null;
		JInternalFrame[] frames = Desk.getDesktop().getAllFrames();
		for (int i = 0; i < frames.length; i++) if (frames[i] instanceof FilePropertyViewer) props = frames[i];
		assertNotNull(props);
		// a.txt holds "hello\n", which is 6 bytes.
		assertTrue(labels(props.getContentPane()).contains("size    : 6 bytes"));
	}

	@Test
	public void renameDirectoryAndExpandOften() throws Exception {
		select("sub");
		later(key(KeyEvent.VK_F2, 0));
		answer("sub2");
		// Waiting for the inner file under the new name confirms that the directory moved together
		// with its contents.
		waitFor(new File(dir, "sub2/inner.txt"), true);
		assertTrue(waitForTree("sub2", true));
		onEdt(new Runnable() {
			public void run() {
				TreePath p = new TreePath(new Object[] {root(), root().getChildAt(0)});
				// Expands and collapses the renamed directory 300 times in one event-thread task.
				// The test passes if this completes without an exception.
				for (int i = 0; i < 300; i++) {
					browser.getTree().expandPath(p);
					browser.getTree().collapsePath(p);
				}
			}
		});
	}

	@Test
	public void comboGoesUpToTheParent() throws Exception {
		final ComboBoxFileBrowser[] combo = new ComboBoxFileBrowser[1];
		onEdt(new Runnable() {
			public void run() {
				combo[0] = (ComboBoxFileBrowser) ImportExportDialogTest.find(browser, ComboBoxFileBrowser.class, null);
				// Choosing the parent path in the combo is expected to re-root the browser there.
				combo[0].setSelectedItem(dir.getParentFile().getAbsolutePath());
			}
		});
		assertEquals(dir.getParentFile().getAbsolutePath(), browser.getCurrentRoot().getAbsolutePath());
		assertEquals(dir.getParentFile().getAbsolutePath(), root().toString());
		assertTrue(names(root()).contains(dir.getName()));
		// The combo is looked up again after the re-root and must show the parent path as its
		// selection.
		ComboBoxFileBrowser now = (ComboBoxFileBrowser) ImportExportDialogTest.find(browser, ComboBoxFileBrowser.class, null);
		assertEquals(dir.getParentFile().getAbsolutePath(), now.getSelectedItem());
	}

	// ---- helpers

	private TreeNode root() {
		return (TreeNode) browser.getTree().getModel().getRoot();
	}

	private static Vector names(TreeNode node) {
		Vector v = new Vector();
		for (int i = 0; i < node.getChildCount(); i++) v.add(node.getChildAt(i).toString());
		return v;
	}

	/**
	 * Selects a direct child of the root by its display name. If no child matches, the selection
	 * is left unchanged.
	 */
	private void select(final String name) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				for (int i = 0; i < root().getChildCount(); i++) {
					if (root().getChildAt(i).toString().equals(name))
						browser.getTree().setSelectionPath(new TreePath(new Object[] {root(), root().getChildAt(i)}));
				}
			}
		});
	}

	private Runnable popupItem(final String text) {
		return new Runnable() {
			public void run() {
				// A fresh popup menu is built for the current selection, and the item whose text
				// matches exactly is clicked.
				JPopupMenu menu = new MouseListenerTree(browser).createMenu();
				for (int i = 0; i < menu.getComponentCount(); i++) {
					Component c = menu.getComponent(i);
					if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text)) ((JMenuItem) c).doClick();
				}
			}
		};
	}

	private Runnable key(final int code, final int modifiers) {
		return new Runnable() {
			public void run() {
				// A KEY_PRESSED event is built and handed only to KeyListenerTree listeners,
				// bypassing focus and any other listeners.
				KeyEvent e = new KeyEvent(browser.getTree(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
						modifiers, code, KeyEvent.CHAR_UNDEFINED);
				KeyListener[] ls = browser.getTree().getKeyListeners();
				for (int i = 0; i < ls.length; i++) if (ls[i] instanceof KeyListenerTree) ls[i].keyPressed(e);
			}
		};
	}

	/** Answers the internal option pane that the action opened on the desktop. */
	private void answer(final Object value) throws Exception {
		final JOptionPane[] pane = new JOptionPane[1];
		// Polls up to 100 times, 50 ms apart, for a visible internal frame holding a JOptionPane.
		for (int i = 0; i < 100 && pane[0] == null; i++) {
			Thread.sleep(50);
			onEdt(new Runnable() {
				public void run() {
					JInternalFrame[] frames = Desk.getDesktop().getAllFrames();
					for (int j = 0; j < frames.length; j++) {
						Component c = ImportExportDialogTest.find(frames[j], JOptionPane.class, null);
						if (c != null && frames[j].isVisible()) pane[0] = (JOptionPane) c;
					}
				}
			});
		}
		assertNotNull("no dialog", pane[0]);
		onEdt(new Runnable() {
			public void run() {
				// A String answers an input prompt: it becomes the input value, and OK becomes the
				// value. Any other object is set directly as the chosen option.
				if (value instanceof String) {
					pane[0].setInputValue(value);
					pane[0].setValue(Integer.valueOf(JOptionPane.OK_OPTION));
				} else {
					pane[0].setValue(value);
				}
			}
		});
	}

	/**
	 * Gathers the text of every JLabel in the container, descending depth-first into nested
	 * containers.
	 */
	private static Vector labels(Container c) {
		Vector v = new Vector();
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponent(i);
			if (k instanceof JLabel) v.add(((JLabel) k).getText());
			if (k instanceof Container) v.addAll(labels((Container) k));
		}
		return v;
	}

	/**
	 * Each check reads the root's children on the event thread. It tries up to 100 times, 50 ms
	 * apart, and returns true once presence matches the wanted state.
	 */
	private boolean waitForTree(String name, boolean present) throws Exception {
		for (int i = 0; i < 100; i++) {
			final boolean[] has = new boolean[1];
			final String n = name;
			onEdt(new Runnable() {
				public void run() {
					has[0] = names(root()).contains(n);
				}
			});
			if (has[0] == present) return true;
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * Waits up to about 5 seconds, then asserts the state with the path as the message, so a
	 * timeout names the file.
	 */
	private static void waitFor(File f, boolean exists) throws Exception {
		for (int i = 0; i < 100 && f.exists() != exists; i++) Thread.sleep(50);
		assertEquals(f.toString(), exists, f.exists());
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	private static void write(File f, String text) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	/**
	 * Deletes depth-first. listFiles gives null for a plain file, which is then deleted directly.
	 */
	private static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null) for (int i = 0; i < files.length; i++) delete(files[i]);
		f.delete();
	}
}
