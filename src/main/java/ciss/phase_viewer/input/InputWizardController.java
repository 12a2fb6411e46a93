package ciss.phase_viewer.input;

import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.projectbrowser.ProjectInfo;

/**
 * Base of the input wizard controllers: holds the input, the root wizard and the project.
 */
public class InputWizardController {

	protected InputInterface inputInterface;
	protected InputWizardRoot root;
	protected ProjectInfo projectInfo;

	public InputWizardController(InputInterface inputInterface,
	        InputWizardRoot root, ProjectInfo projectInfo) {
		// The references are stored as given; none is checked for null.
		this.inputInterface = inputInterface;
		this.root = root;
		this.projectInfo = projectInfo;
	}

	public String getWizardType() {
		return "generic";
	}
}
