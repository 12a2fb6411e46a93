package ciss.phase_viewer.projectbrowser;

import ciss.phase_viewer.jobcontrol.JobController;
import ciss.phase_viewer.primitiveguis.InputEditorPanel;

import java.io.File;

/**
 * The viewer of a calculation-program project ("phase", and its band-structure subprojects
 * "ekcal"): besides the project's description, the editor of its input file (nfinp.data in the
 * project directory), shown first, and its job panel.
 */
public class PhaseProjectManipulator extends ProjectManipulator {

	/**
	 * The input file is looked up directly in the project directory.
	 */
	public static final String INPUT_FILE = "nfinp.data";

	public PhaseProjectManipulator(ProjectInfo info){
		super(info);
	}

	public void init(){
		super.init();
		InputEditorPanel input = new InputEditorPanel(new File(info.getProjectDirectory(), INPUT_FILE));
		// Both are stored on info before the job tab is built from the same info.
		info.setInputDataManager(input.getDataManager());
		info.setInputInterface(input.getInputInterface());
		addTab("input", input);
		addTab("job", new JobController(info));
		// Selecting this tab fires the change listener added in super.init, so an input editor
		// that is a ReloadListener is reloaded here.
		tabs.setSelectedComponent(input);
	}
}
