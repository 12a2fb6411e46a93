package ciss.phase_viewer.ssh.sftp;

import ciss.phase_viewer.filebrowser.DefaultFileBrowserNode;

/**
 * The node of the sftp client's local and remote trees.
 */
public class SftpNode extends DefaultFileBrowserNode {

	/**
	 * Adds no behaviour to DefaultFileBrowserNode.
	 */
	public SftpNode(Object userObject) {
		super(userObject);
	}
}
