package ciss.phase_viewer.projectbrowser.projectdirbrowser;

import java.util.EventObject;

/**
 * Its source is the ProjectDirBrowserNode that was opened.
 */
public class ProjectDirBrowserNodeChangeEvent extends EventObject {
	public ProjectDirBrowserNodeChangeEvent(ProjectDirBrowserNode node){
		// getSource() returns the node; listeners cast it back.
		super(node);
	}
}
