/*
 * Callback that receives wizard state changes as InputWizardEvent objects.
 */
package ciss.phase_viewer.input;

public interface InputWizardListener {
    public void stateChanged( InputWizardEvent evt );
}
