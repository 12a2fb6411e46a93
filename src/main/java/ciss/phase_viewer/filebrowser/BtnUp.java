/*
 * Button that moves a FileBrowserTree up one level. On click it builds a RemoteFile for the parent
 * path of the current root on the same SFTP channel, marks it as root and installs it in the tree.
 */
package ciss.phase_viewer.filebrowser;

import ciss.phase_viewer.ssh.filechooser.RemoteFile;

import com.jcraft.jsch.ChannelSftp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

class BtnUp extends JButton {
	private RemoteFile root;
	private FileBrowserTree tree;
	private ChannelSftp c;

	BtnUp(FileBrowserTree tree, ChannelSftp c) {
		super("go up");
		this.tree = tree;
		this.c = c;
		init();
	}
	private void init() {
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				RemoteFile cur = tree.getCurrentRoot();
				String parentdir = cur.getParent();
				RemoteFile newRoot = new RemoteFile(parentdir, c);
				newRoot.isRoot(true);
				tree.setNewRoot(newRoot);
			}
		});
	}
}
