package ciss.phase_viewer.projectbrowser.projectstatemanipulator;

import java.util.EventObject;

/**
 * Carries the name of the project to select after the change; null or "" selects nothing.
 */
public class ProjectStateChangeEvent extends EventObject {
	private String select;

	/**
	 * select is kept as given, null included. EventObject throws IllegalArgumentException for a
	 * null source.
	 */
	public ProjectStateChangeEvent(Object source, String select){
		super(source);
		this.select = select;
	}

	public String select(){
		return select;
	}
}
