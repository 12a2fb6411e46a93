package ciss.phase_viewer.filebrowser;

/**
 * The node of the local file browser.
 */
public class DefaultFileBrowserNode extends FileBrowserNode {

	public DefaultFileBrowserNode(Object userObject) {
		// getInstance looks up constructors by argument count, so this one-argument public
		// constructor must stay.
		super(userObject);
	}
}
