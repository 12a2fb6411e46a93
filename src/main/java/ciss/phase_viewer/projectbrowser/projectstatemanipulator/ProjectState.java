package ciss.phase_viewer.projectbrowser.projectstatemanipulator;

import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;

/**
 * A pending change of a project: copied or cut (waiting to be pasted) or renamed.
 */
public class ProjectState {
	/**
	 * The accepted values of type. The constructors store any int without checking it against
	 * these.
	 */
	public static final int PROJECT_COPY = 0;
	public static final int PROJECT_CUT = 1;
	public static final int PROJECT_RENAME = 2;

	private ProjectDirBrowserNode node;
	private ProjectDirBrowserNode parent;
	private int type;
	private String oldDirectory;

	/**
	 * oldDirectory stays null when the state is made through this constructor.
	 */
	public ProjectState(ProjectDirBrowserNode node, ProjectDirBrowserNode parent, int type){
		this.node = node;
		this.parent = parent;
		this.type = type;
	}

	/**
	 * @param oldDirectory the project directory before a rename
	 */
	public ProjectState(ProjectDirBrowserNode node, ProjectDirBrowserNode parent, int type, String oldDirectory){
		// Every other field is set by the three-argument constructor, and only oldDirectory is
		// added here.
		this(node, parent, type);
		this.oldDirectory = oldDirectory;
	}

	public ProjectDirBrowserNode getNode(){
		return node;
	}

	/** The parent the node had when the state was made. */
	public ProjectDirBrowserNode getParent(){
		return parent;
	}

	public int getType(){
		return type;
	}

	public String getOldDirectory(){
		return oldDirectory;
	}
}
