package ciss.phase_viewer.projectbrowser.projectstatemanipulator;

/**
 * Told after a project was created, removed or changed.
 */
public interface ProjectStateChangeListener {
	/**
	 * e.select() may be null, and that case is handled the same way as "".
	 */
	void projectStateChanged(ProjectStateChangeEvent e);
}
