/*
 * Combo box that lists the current root of a FileBrowserTree and its ancestors. Choosing an entry
 * re-roots the tree there and then rebuilds the list from the new root.
 */
package ciss.phase_viewer.filebrowser;

import ciss.phase_viewer.ssh.filechooser.RemoteFile;

import com.jcraft.jsch.ChannelSftp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;

import org.apache.log4j.Logger;

class ComboBoxFileBrowser extends JComboBox {
	private static Logger logger = Logger.getLogger(ComboBoxFileBrowser.class.getName());
	private RemoteFile root;
	private FileBrowserTree tree;
	private ChannelSftp c;

	protected ComboBoxFileBrowser(FileBrowserTree tree, ChannelSftp c) {
		this.tree = tree;
		this.c = c;
		createCombo();
	}
	private void addListener() {
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// removeAllItems fires this listener with no selection. Without this check, a null
				// path would be used to build a RemoteFile.
				if (getSelectedItem() == null) return; // fired by removeAllItems() in createCombo()
				RemoteFile newRoot = new RemoteFile((String) getSelectedItem(), c);
				newRoot.isRoot(true);
				tree.setNewRoot(newRoot);
				createCombo();
			}
		});
	}
	private void createCombo() {
		removeAllItems();

		root = tree.getCurrentRoot();
		if (root == null) {
			return;
		} else {
			RemoteFile[] parents = getParents(root);
			String[] itemStrings = null;
			if (parents == null || parents.length == 0) {
			} else {
				itemStrings = new String[parents.length];
				for (int i = 0; i < parents.length; i++) {
					logger.debug("parent no. " + i + " is " + parents[i]);
					itemStrings[i] = parents[i].getAbsolutePath();
				}
				// Items are added in reverse, so the farthest ancestor comes first and the current
				// root last. For example, parents [r, p1, p2] become items p2, p1, r, and
				// selecting the last index then shows r.
				for (int i = parents.length - 1; i >= 0; i--) {
					logger.debug("adding item no. " + i + ", elem " + itemStrings[i]);
					addItem(itemStrings[i]);
				}
			}
			setSelectedIndex(getItemCount() - 1);
			addListener();
			setVisible(false);
			setVisible(true);
			revalidate();
		}
	}
	/**
	 * Returns base followed by its ancestors, nearest first, and always includes at least base
	 * itself.
	 */
	private RemoteFile[] getParents(RemoteFile base) {
		RemoteFile parent = base;

		Vector fileVector = new Vector();
		int parentCount = 0;
		fileVector.addElement(parent);
		while (true) {
			parentCount++;
			parent = (RemoteFile) parent.getParentFile();
			// The walk stops at the first null parent or after 100 steps. Because parentCount also
			// counts the step that found null, the logged count is one higher than the number of
			// ancestors added.
			if (parentCount >= 100 || parent == null) {
				break;
			} else {
				logger.debug("parentdir: " + parent);
				fileVector.addElement(parent);
			}

		}
		logger.debug("num. parents: " + parentCount);
		RemoteFile[] retFile = new RemoteFile[fileVector.size()];
		for (int i = 0; i < fileVector.size(); i++) {
			retFile[i] = (RemoteFile) fileVector.get(i);
		}
		return retFile;
	}

}
