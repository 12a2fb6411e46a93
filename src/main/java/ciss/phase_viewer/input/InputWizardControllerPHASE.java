/*
 * InputWizardController for PHASE input. The constructor hands every argument to the superclass,
 * and the only override reports the wizard type as the string PHASE.
 */
package ciss.phase_viewer.input;

import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.projectbrowser.ProjectInfo;

import org.apache.log4j.Logger;

/**
 * <p>タイトル: InputWizardControllerPHASE</p>
 * <p>説明: PHASE用の入力ウィザードコントローラ．
 * </p>
 *
 */

public class InputWizardControllerPHASE extends InputWizardController {

	private Logger logger = Logger.getLogger( InputWizardControllerPHASE.class
			.getName() );

	public InputWizardControllerPHASE(InputInterface inputInterface, 
	        InputWizardRoot root, ProjectInfo projectInfo) {
		super( inputInterface, root, projectInfo );
	}

	@Override
	public String getWizardType() {
		return "PHASE";
	}

}
