/*
 * Unchecked exception whose getMessage returns the message field, null unless package code assigns
 * it.
 */
package ciss.phase_viewer.atomcoord.pmodel;

class PmodelRuntimeException extends RuntimeException{
	
	String message;

	PmodelRuntimeException(){

	}

	public String getMessage(){
		return(message);
	}

}
