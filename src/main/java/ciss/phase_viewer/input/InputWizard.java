/*
 * Contract for one wizard step: queries for next, previous and finished, a process call that
 * returns a string, a Swing panel, and setters for the input, properties and controller.
 */
package ciss.phase_viewer.input;

import ciss.phase_viewer.inputinterface.Input;

import java.util.HashMap;

import javax.swing.JPanel;

/**
 * 入力ウィザードが実装するインターフェース．
 */

public interface InputWizard {
	
	public String getName();
	
	public boolean hasNext();
	public boolean hasPrevious();
	public boolean hasFinished();
	
	public String process();
	
	public void setInput(Input input);
	
	public String getDescription();
	
	public JPanel getGUI();
	
	public void setProperties( HashMap properties );
	
	public void setParent( InputWizardController parent );
}
