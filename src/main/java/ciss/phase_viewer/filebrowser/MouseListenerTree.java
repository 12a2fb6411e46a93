/*
 * Routes mouse input on the browser's tree to the browser's own actions. A popup trigger opens a
 * menu that is built anew each time, so its upload or download item follows the connection state
 * at that moment. A double left click on a row whose user object is a RemoteFile that is not a
 * directory opens it in the editor; directories and other objects do nothing. Clicks that hit no
 * row are ignored.
 */
package ciss.phase_viewer.filebrowser;

import ciss.phase_viewer.ssh.filechooser.RemoteFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * Mouse handling of a FileBrowserTree: the popup menu with the tree's actions; a double click on
 * a file opens it in the editor.
 */
class MouseListenerTree extends MouseAdapter {

	private FileBrowserTree browser;

	MouseListenerTree(FileBrowserTree browser) {
		this.browser = browser;
	}

	/**
	 * Which event carries the popup trigger differs by platform, so both press and release check
	 * it.
	 */
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger())
			showPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
			showPopup(e);
	}

	public void mouseClicked(MouseEvent e) {
		// Only a plain left double click opens; a popup trigger never does, even if it was double
		// clicked.
		if (e.getClickCount() == 2 && !e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON1) {
			TreePath path = browser.getTree().getPathForLocation(e.getX(), e.getY());
			if (path == null)
				return;
			// Each tree node is taken to be a FileBrowserNode; the cast fails on any other node.
			Object file = ((FileBrowserNode) path.getLastPathComponent()).getUserObject();
			if (file instanceof RemoteFile && !((RemoteFile) file).isDirectory())
				browser.bootProgram(true);
		}
	}

	private void showPopup(MouseEvent e) {
		TreePath path = browser.getTree().getPathForLocation(e.getX(), e.getY());
		if (path == null)
			return;
		// Right clicking a row outside the selection selects just that row, but clicking inside a
		// multi-selection keeps it, so the menu acts on all selected files.
		if (!browser.getTree().isPathSelected(path))
			browser.getTree().setSelectionPath(path);
		createMenu().show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * The items of the popup menu; upload or download only while a transfer is connected.
	 */
	JPopupMenu createMenu() {
		JPopupMenu menu = new JPopupMenu();
		menu.add(item("open in editor", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browser.bootProgram(true);
			}
		}));
		menu.add(item("open", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browser.bootProgram(false);
			}
		}));
		menu.addSeparator();
		menu.add(item("new file", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browser.createNewFile();
			}
		}));
		menu.add(item("new directory", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browser.mkdir();
			}
		}));
		menu.add(item("rename", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browser.rename();
			}
		}));
		menu.add(item("delete", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browser.deleteSelectedFiles();
			}
		}));
		// A remote tree offers download and a local one upload; neither appears while nothing is
		// connected.
		if (browser.isConnected()) {
			menu.addSeparator();
			if (browser.isRemote()) {
				menu.add(item("download", new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						browser.downloadFiles();
					}
				}));
			} else {
				menu.add(item("upload", new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						browser.uploadFiles();
					}
				}));
			}
		}
		menu.addSeparator();
		menu.add(item("reload", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browser.reload();
			}
		}));
		menu.add(item("properties", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browser.bootFilePropertyViewer();
			}
		}));
		return menu;
	}

	/**
	 * Pairs a label with its action; every menu entry is made through here.
	 */
	private JMenuItem item(String text, ActionListener listener) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(listener);
		return item;
	}
}
