package ciss.phase_viewer.projectbrowser.projectstatemanipulator;

import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;

/**
 * The dialog that creates a subproject under a project or subproject.
 */
public class NewSubProjectCreator extends NewProjectCreator {

	public NewSubProjectCreator(ProjectDirBrowserNode parent, ProjectDirBrowser browser){
		super("new sub project", parent, browser);
	}

	protected String getElementName(){
		// A subproject element gets no "hassub" or "subident" attributes from getElement.
		return "subproject";
	}
}
