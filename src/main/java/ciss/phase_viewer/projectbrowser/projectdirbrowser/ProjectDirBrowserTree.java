package ciss.phase_viewer.projectbrowser.projectdirbrowser;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tree of the project browser: one project at a time is selected, and the renderer's tool
 * tips are shown.
 */
class ProjectDirBrowserTree extends JTree {
	ProjectDirBrowserTree(){
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// A JTree shows no tool tips until it is registered with the ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(this);
	}
}
