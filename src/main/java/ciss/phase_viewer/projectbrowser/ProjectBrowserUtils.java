package ciss.phase_viewer.projectbrowser;

import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.jdom.MyElement;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;
import ciss.phase_viewer.projectbrowser.projectstatemanipulator.ProjectState;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Carries out the copy, cut and rename of projects on disk, in the project list and in the tree.
 */
public class ProjectBrowserUtils {
	private static Logger logger = Logger.getLogger(ProjectBrowserUtils.class.getName());

	/**
	 * Copies or moves the project of the state under the selected node, or renames it. The
	 * project's directory follows its place in the tree (it is the parent's directory plus the
	 * name), so the directory is copied, moved or renamed with it.
	 *
	 * @return false if the change was refused or failed
	 */
	public static boolean changeProjectState(ProjectDirBrowser browser, ProjectState state){
		ProjectDirBrowserNode node = state.getNode();
		ProjectInfo info = node.getProjectInfo();
		// For a rename, info already holds the new directory and the state the old one. On any
		// refusal info is set back to the old directory.
		if(state.getType() == ProjectState.PROJECT_RENAME){
			File olddir = new File(state.getOldDirectory());
			File newdir = new File(info.getProjectDirectory());
			// The root is never renamed, an existing directory is never overwritten, and a
			// renameTo that returns false counts as failure.
			if(info.isRoot() || newdir.exists() || !olddir.renameTo(newdir)){
				logger.error("could not rename "+olddir+" to "+newdir);
				info.setProjectDirectory(olddir.getAbsolutePath());
				return false;
			}
			// The tree is updated before the list is saved.
			browser.updateTree(node);
			browser.saveMyProjects();
			return true;
		}
		ProjectDirBrowserNode target = browser.getSelectedNode();
		// Copy and cut need a selected target; without one nothing changes.
		if(target == null)
			return false;
		File src = new File(info.getProjectDirectory());
		File destParent = new File(target.getProjectInfo().getProjectDirectory());
		// a project can't go into itself
		if((destParent.getAbsolutePath()+File.separator).startsWith(src.getAbsolutePath()+File.separator))
			return false;
		String name = info.getProjectName();
		File dest = new File(destParent, name);
		// a project cut and pasted back into its parent keeps its name
		if(!(dest.equals(src) && state.getType() == ProjectState.PROJECT_CUT)){
			// Underscores are appended until the name is free: a copy of "si" next to "si" becomes
			// "si_", then "si__".
			while(dest.exists()){
				name += "_";
				dest = new File(destParent, name);
			}
		}
		if(state.getType() == ProjectState.PROJECT_COPY){
			// copyDir gets the parent and the possibly suffixed name.
			if(!Utils.copyDir(src, destParent, name)){
				logger.error("could not copy "+src+" to "+dest);
				return false;
			}
			// The element is cloned so the original stays under its parent; only the clone's name
			// is changed.
			Element elem = (Element)node.getProjectElement().clone();
			elem.getChild("name").setText(MyElement.encode(name));
			ProjectDirBrowserNode copy = new ProjectDirBrowserNode(elem, browser, false);
			browser.addObject(target, copy, true);
			browser.addToTree(elem, copy);
			((DefaultTreeModel)browser.getTree().getModel()).nodeStructureChanged(copy);
		}else if(state.getType() == ProjectState.PROJECT_CUT){
			// A project cut and pasted back into its own parent is not moved on disk.
			if(!dest.equals(src) && !src.renameTo(dest)){
				logger.error("could not move "+src+" to "+dest);
				return false;
			}
			Element elem = node.getProjectElement();
			// A JDOM element can have only one parent, so it is taken out of the old one first.
			elem.detach();
			elem.getChild("name").setText(MyElement.encode(name));
			// The name may carry underscores added above.
			info.setProjectName(name);
			if(state.getParent() != null)
				state.getParent().getProjectInfo().removeSubProjectInfo(info);
			browser.addObject(target, node, true);
		}
		// Saved after either a copy or a cut.
		browser.saveMyProjects();
		return true;
	}

	/**
	 * The project element of a directory: a "phase" project whose subdirectories are its
	 * subprojects, in turn with theirs.
	 */
	public static List getElementFromDir(File dir){
		// Always a list of exactly one element, the directory's "project".
		List ret = new Vector();
		ret.add(getElement(dir, "project"));
		return ret;
	}

	/**
	 * The element ("project" or "subproject") of a directory, with its subdirectories as
	 * subprojects.
	 */
	public static Element getElement(File dir, String elemName){
		Element elem = new Element(elemName);
		elem.setAttribute("display", "true");
		if(elemName.equals("project")){
			elem.setAttribute("hassub", "true");
			elem.setAttribute("subident", "subproject");
		}
		// New elements start collapsed and unselected.
		elem.setAttribute("shouldbevisible", "false");
		elem.setAttribute("selected", "false");
		// Every text taken from the file system goes through MyElement.encode; the fixed values do
		// not.
		elem.addContent(new Element("name").setText(MyElement.encode(dir.getName())));
		elem.addContent(new Element("date").setText(MyElement.encode(new Date(dir.lastModified()).toString())));
		elem.addContent(new Element("type").setText("phase"));
		elem.addContent(new Element("directory").setText(MyElement.encode(dir.getAbsolutePath())));
		elem.addContent(new Element("editable").setText("true"));
		// listFiles gives null when dir is not a directory or cannot be read; the element then has
		// no subprojects.
		File[] subdirs = dir.listFiles();
		if(subdirs != null){
			for(int i=0;i<subdirs.length;i++){
				if(subdirs[i].isDirectory())
					elem.addContent(getElement(subdirs[i], "subproject"));
			}
		}
		return elem;
	}
}
