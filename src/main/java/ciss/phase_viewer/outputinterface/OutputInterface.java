package ciss.phase_viewer.outputinterface;

import ciss.phase_viewer.projectbrowser.ProjectInfo;

/**
 * The output side of a project, as InputInterface is its input side; it is told the project it
 * belongs to.
 */
public interface OutputInterface {
	/**
	 * Called with the project this output belongs to.
	 */
	void setProjectInfo(ProjectInfo projectInfo);
}
