package ciss.phase_viewer.projectbrowser;

/**
 * The viewer of a calculation-program project ("phase", and its band-structure subprojects
 * "ekcal").
 */
public class PhaseProjectManipulator extends ProjectManipulator {

	public PhaseProjectManipulator(ProjectInfo info){
		super(info);
	}

	public void init(){
		super.init();
	}
}
