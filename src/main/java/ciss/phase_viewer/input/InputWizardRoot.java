/*
 * Top-level wizard that also supplies a JDOM spec document and a wizard count.
 */
package ciss.phase_viewer.input;

import org.jdom.Document;

public interface InputWizardRoot extends InputWizard {
    
	public Document getSpecDocument();
	
	public int getNumWizards();
	
}
