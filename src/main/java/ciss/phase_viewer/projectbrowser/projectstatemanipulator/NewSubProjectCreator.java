package ciss.phase_viewer.projectbrowser.projectstatemanipulator;

import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;

import org.jdom.Element;

/**
 * The dialog that creates a subproject under a project or subproject.
 */
public class NewSubProjectCreator extends NewProjectCreator {

	public NewSubProjectCreator(ProjectDirBrowserNode parent, ProjectDirBrowser browser){
		super("new sub project", parent, browser);
	}

	protected Element createElement(){
		Element elem = new Element("subproject");
		elem.setAttribute("display", "true");
		elem.setAttribute("shouldbevisible", "false");
		elem.setAttribute("selected", "false");
		return elem;
	}
}
