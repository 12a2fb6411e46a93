package ciss.phase_viewer.projectbrowser.projectdirbrowser;

/**
 * Told when a node of the project tree is opened (double-click or Enter).
 */
public interface ProjectDirBrowserNodeChangeListener {
	/**
	 * Called once per listener each time a node is opened.
	 */
	void nodeSelected(ProjectDirBrowserNodeChangeEvent e);
}
