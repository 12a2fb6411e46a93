package ciss.phase_viewer.projectbrowser.projectdirbrowser;

import ciss.phase_viewer.projectbrowser.ProjectBrowser;
import ciss.phase_viewer.projectbrowser.ProjectInfo;

import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * A node of the project tree: one project element of my_projects.xml, its ProjectInfo, and the
 * ProjectBrowser window opened for it.
 */
public class ProjectDirBrowserNode extends DefaultMutableTreeNode {
	private Logger logger = Logger.getLogger(ProjectDirBrowserNode.class.getName());

	private Element element;
	private ProjectInfo info;
	/**
	 * The window opened for each project element: a node made again for the same element (the
	 * tree is rebuilt after an import) finds the window that is already open.
	 */
	private static Map projectBrowsers = new WeakHashMap();
	/**
	 * Told, in order of adding, when the node is opened.
	 */
	private Vector listeners = new Vector();

	public ProjectDirBrowserNode(Element element, ProjectDirBrowser browser, boolean monitor){
		this.element = element;
		// The info is the user object; the tree shows the name through toString.
		info = new ProjectInfo(element);
		setUserObject(info);
	}

	public void addProjectDirBrowserNodeChangeListener(ProjectDirBrowserNodeChangeListener listener){
		// Duplicates are skipped.
		if(!listeners.contains(listener))
			listeners.addElement(listener);
	}

	/**
	 * A node inserted into the tree without listeners of its own (a new, copied or pasted project)
	 * is opened by the same listeners as its parent.
	 */
	public void setParent(MutableTreeNode parent){
		super.setParent(parent);
		// Only an empty list is filled, so a node moved under another parent keeps its own
		// listeners. The parent's listeners are copied once; those it gains later are not passed
		// on.
		if(listeners.size() == 0 && parent instanceof ProjectDirBrowserNode){
			Vector pl = ((ProjectDirBrowserNode)parent).listeners;
			for(int i=0;i<pl.size();i++){
				listeners.addElement(pl.get(i));
			}
		}
	}

	/**
	 * Opens the node: tells every listener.
	 */
	public void selectMe(){
		ProjectDirBrowserNodeChangeEvent ev = new ProjectDirBrowserNodeChangeEvent(this);
		for(int i=0;i<listeners.size();i++){
			((ProjectDirBrowserNodeChangeListener)listeners.get(i)).nodeSelected(ev);
		}
	}

	public ProjectInfo getProjectInfo(){
		return info;
	}

	public Element getProjectElement(){
		return element;
	}

	public ProjectBrowser getProjectBrowser(){
		// Keyed by the element, not the node, so nodes rebuilt for one element share the window.
		// The keys are weak: an entry goes once its element is no longer referenced.
		return (ProjectBrowser)projectBrowsers.get(element);
	}

	public void setProjectBrowser(ProjectBrowser projectBrowser){
		// Storing null makes getProjectBrowser return null, as for an element never opened.
		projectBrowsers.put(element, projectBrowser);
	}

	/** Whether the node was expanded when the project list was last saved. */
	public boolean isExpanded(){
		// A missing attribute or any value but "true" counts as collapsed.
		return "true".equals(element.getAttributeValue("shouldbevisible"));
	}

	/** Whether the node was selected when the project list was last saved. */
	public boolean isSelected(){
		return "true".equals(element.getAttributeValue("selected"));
	}

	public String toString(){
		return info.getProjectName();
	}
}
