package ciss.phase_viewer.projectbrowser;

import ciss.phase_viewer.jobcontrol.JobController;

/**
 * The viewer of a calculation-program project ("phase", and its band-structure subprojects
 * "ekcal"): besides the project's description, its job panel.
 */
public class PhaseProjectManipulator extends ProjectManipulator {

	public PhaseProjectManipulator(ProjectInfo info){
		super(info);
	}

	public void init(){
		super.init();
		addTab("job", new JobController(info));
	}
}
