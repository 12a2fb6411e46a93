/*
 * Event that pairs the InputWizardController that raised it with an int state code. Both are fixed
 * at construction. The named codes cover moving to the next or previous step and finishing or
 * cancelling, with or without an error.
 */
package ciss.phase_viewer.input;

import org.apache.log4j.Logger;

public class InputWizardEvent {
	
	private Logger logger = Logger.getLogger( InputWizardEvent.class
			.getName() );
	
    public static int TO_NEXT = 4;			public static int TO_PREVIOUS = 5;
    
    public static int FINISHING = -1;
	public static int FINISHED = 0;			public static int CANCELED = 1;
    public static int FINISHED_ERR = 2;		public static int CANCELED_ERR = 3;
	
    private InputWizardController source;
    private int state;
    
    public InputWizardEvent( InputWizardController source, int state ) {
        this.source = source;
        this.state = state;
    }
    
    public InputWizardController getSource(){
        return this.source;
    }
    
    public int getState(){
        return this.state;
    }
}
