/*
 * Fills a panel with a FileBrowserTree that opens at the user's home directory. The tree runs in
 * Windows or Unix mode to match the running system and builds its nodes from the
 * DefaultFileBrowserNode class, named as a string. The panel listens to the tree but only logs
 * each change of the current directory.
 */
package ciss.phase_viewer.filebrowser;

import ciss.phase_viewer.common.Utils;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * The local file browser: a FileBrowserTree rooted at the user's home directory.
 */
public class DefaultFileBrowserPanel extends JPanel implements FileBrowserTreeListener {

	private Logger logger = Logger.getLogger(DefaultFileBrowserPanel.class.getName());

	private FileBrowserTree tree;

	public DefaultFileBrowserPanel() {
		setLayout(new BorderLayout());
		int os = Utils.isWindows() ? FileBrowserTree.WINDOWS : FileBrowserTree.UNIX;
		tree = new FileBrowserTree(os, System.getProperty("user.home"), this,
				"ciss.phase_viewer.filebrowser.DefaultFileBrowserNode", true);
		tree.addFileBrowserListener(this);
		add(tree, BorderLayout.CENTER);
	}

	public void directoryHasChanged(FileBrowserEvent fbe) {
		logger.debug("current directory: " + ((FileBrowserTree) fbe.getSource()).getCurrentDir());
	}
}
