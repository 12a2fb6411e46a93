/*
 * Checked exception whose getMessage returns the message field, null unless package code assigns
 * it.
 */
package ciss.phase_viewer.atomcoord.pmodel;

public class PmodelException extends Exception{
	String message;
	
	public PmodelException(){}

	@Override
	public String getMessage(){
		return(message);
	}

}
