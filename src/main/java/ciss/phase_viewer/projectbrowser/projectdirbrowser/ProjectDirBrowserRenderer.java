package ciss.phase_viewer.projectbrowser.projectdirbrowser;

import ciss.phase_viewer.projectbrowser.ProjectInfo;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a project by its name, a folder for projects and the root, a leaf for subprojects, the type
 * and directory as tool tip, and uneditable projects in gray.
 */
public class ProjectDirBrowserRenderer extends DefaultTreeCellRenderer {
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus){
		// The superclass sets text, colors and default icons first; the calls below override them.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if(value instanceof ProjectDirBrowserNode){
			ProjectInfo info = ((ProjectDirBrowserNode)value).getProjectInfo();
			// A subproject that has children still gets a folder icon.
			if(info.getInfoType() == ProjectInfo.SUB && leaf){
				setIcon(getLeafIcon());
			}else{
				setIcon(expanded ? getOpenIcon() : getClosedIcon());
			}
			setToolTipText(info.getProjectType()+": "+info.getProjectDirectory());
			// A selected row keeps the selection color. The superclass resets the foreground on
			// every call, so gray does not carry over to the next row.
			if(!info.isEditable() && !sel){
				setForeground(Color.gray);
			}
		}
		return this;
	}
}
