/*
 * Shows the user's projects and subprojects as a Swing tree built from one XML document,
 * ~/.phase-viewer/my_projects.xml, which is held in a static field and shared by every instance.
 * init loads that document and makes a node for the root element. addToTree then adds,
 * recursively, each child element marked display="true" whose directory exists. init also wires up
 * the renderer, the mouse handler and the key bindings. Node selection comes back through
 * nodeSelected, which opens or reuses a ProjectBrowser window; creators, removers and paste report
 * back through projectStateChanged. Copy and cut push ProjectState entries onto a buffer that
 * paste pops last-first. Imports merge elements into the shared document, save it and rebuild the
 * panel with recreate.
 */
package ciss.phase_viewer.projectbrowser.projectdirbrowser;

import ciss.phase_viewer.common.MyThread;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.jdom.MyElement;
import ciss.phase_viewer.jdom.XMLUtils;
import ciss.phase_viewer.main.Main;
import ciss.phase_viewer.mainpanel.ChaseGUI;
import ciss.phase_viewer.mainpanel.ChaseProgressMonitor;
import ciss.phase_viewer.mainpanel.Desk;
import ciss.phase_viewer.mainpanel.ProgressInfo;
import ciss.phase_viewer.projectbrowser.ProjectBrowser;
import ciss.phase_viewer.projectbrowser.ProjectBrowserUtils;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;
import ciss.phase_viewer.projectbrowser.projectstatemanipulator.NewProjectCreator;
import ciss.phase_viewer.projectbrowser.projectstatemanipulator.NewSubProjectCreator;
import ciss.phase_viewer.projectbrowser.projectstatemanipulator.ProjectRemover;
import ciss.phase_viewer.projectbrowser.projectstatemanipulator.ProjectState;
import ciss.phase_viewer.projectbrowser.projectstatemanipulator.ProjectStateChangeEvent;
import ciss.phase_viewer.projectbrowser.projectstatemanipulator.ProjectStateChangeListener;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Implements both listener interfaces so it can attach itself to nodes (node selection) and to
 * creators and removers (state changes), and update the tree in response.
 */
public class ProjectDirBrowser extends JPanel implements 
ProjectDirBrowserNodeChangeListener, ProjectStateChangeListener, Serializable{

	private Logger logger = Logger.getLogger(ProjectDirBrowser.class.getName());
	
	private JSplitPane splitpane;
	
	/**
	 * Computed once when the class loads from user.home and file.separator, e.g.
	 * /home/u/.phase-viewer/my_projects.xml; every load and save in this class goes through this
	 * path.
	 */
	public static String MY_PROJECTS = System.getProperty("user.home")+System.getProperty("file.separator")+".phase-viewer"+System.getProperty("file.separator")+"my_projects.xml";
	private ProjectDirBrowserTree tree;
	private DefaultTreeModel treeModel;
	private ProjectDirBrowserNode rootNode;
	private ProjectBrowser parent;
	/**
	 * Loaded lazily by getMyProjectsDocument and static, so all instances read and edit the same
	 * in-memory document; changes reach disk only through the save methods.
	 */
	private static Document doc;
	/**
	 * When true, one ProjectBrowser window (parent) is shared by all selected projects; when false
	 * each node keeps its own window. The property is parsed with Boolean, so anything but "true"
	 * (in any case), including a missing value, gives false.
	 */
	private boolean reuse = false;
	
	private GlobalProperties gp = PropertiesManager.getGlobalProperties(0);
	
	/**
	 * Listeners attached to the root node in init and to each child node in addToTree; they must
	 * be registered before init runs, which is why every constructor fills this before calling
	 * init.
	 */
	private Vector nodelisteners = new Vector();
	/**
	 * Self reference handed to ProjectDirBrowserMenu when the popup menu is built.
	 */
	private ProjectDirBrowser browser;
	
	/**
	 * When true, init counts the projects and starts a progress window before building nodes; it
	 * must be set before init runs.
	 */
	private boolean monitor = false;
	/**
	 * Stack of pending copy and cut operations; doProjectPaste takes the last entry and pushes it
	 * back when the paste is refused.
	 */
	private Vector projbuf = new Vector();

	/**
	 * Adds itself as a node listener, so selecting a node in this tree reaches nodeSelected and
	 * opens a browser window.
	 */
	public ProjectDirBrowser(String title){
		setBorder(new TitledBorder(title));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		browser = this;
		reuse = new Boolean(gp.getProperty("project_browser_reuse_window")).booleanValue();
		nodelisteners.addElement(this);
		init();
	}
	
	/**
	 * Progress source for the ChaseProgressMonitor while init builds the tree; run executes on its
	 * own thread started by init. Progress is currentsubproject, incremented once per addToTree
	 * call, out of numproj, which calculateNumProjects computes beforehand.
	 */
	class Monitor implements Runnable, ProgressInfo{
		Window wi;
		public void run(){
			ChaseProgressMonitor mon = 
				ChaseProgressMonitor.getMonitor();
			mon.setProgress(this);
			JFrame win = new JFrame();
			// The window is owned by a JFrame that is never shown, giving a frameless window that
			// holds only the monitor component.
			wi = new Window(win);
			int scrx = ChaseGUI.getScreenWidth();
			int scry = ChaseGUI.getScreenHeight();
			Dimension dim = mon.getPreferredSize();
			// Horizontally centred, vertically 150 pixels below the screen centre; on a 1024x768
			// screen with a 300-pixel-wide monitor this gives x = 512-150 = 362 and y = 384+150 =
			// 534.
			int centerx = (int)(scrx/2-dim.getWidth()/2);
			int centery = scry/2+150;
			wi.setLocation(centerx, centery);
			wi.setSize(mon.getPreferredSize());
			wi.add(mon);
			wi.setVisible(true);
		}
		public boolean isDone(){
			// init raises currentsubproject to at least numproj once loading is over, so this
			// reports done even when elements were skipped.
			return currentsubproject>=numproj;
		}
		public java.lang.String getNameOfProgress(){
			return "loading project info...";
		}
		public int getLength(){
			return numproj;
		}
		public java.lang.String getCurrentMessage(){
			return null;
		}
		public int getCurrent(){
			return currentsubproject;
		}
		/**
		 * wi stays null until run has executed, so calling done before that only logs and touches
		 * no window.
		 */
		public void done(){
			logger.debug("!!finished loading projects!!");
			if(wi!=null){
				wi.setVisible(false);
				wi.dispose();
			}
		}
	}
	
	/**
	 * Same as the single-title constructor, but the monitor flag is stored first because init
	 * reads it to decide whether to count projects and show progress.
	 */
	public ProjectDirBrowser(String title, boolean monitor){
		this.monitor = monitor;
		setBorder(new TitledBorder(title));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		browser = this;
		reuse = new Boolean(gp.getProperty("project_browser_reuse_window")).booleanValue();
		nodelisteners.addElement(this);
		init();
	}
	
	/**
	 * Unlike the other constructors this one does not add the panel itself as a listener, so node
	 * selection only reaches the listeners in the array; a null array leaves the list empty.
	 */
	public ProjectDirBrowser(String title, ProjectDirBrowserNodeChangeListener[] listener){
		setBorder(new TitledBorder(title));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		browser = this;
		reuse = new Boolean(gp.getProperty("project_browser_reuse_window")).booleanValue();
		if(listener!=null){
			for(int i=0;i<listener.length;i++){
				nodelisteners.addElement(listener[i]);
			}
		}
		init();
	}
	
	/**
	 * Sets the window that reuse mode fills when a node is selected.
	 */
	public void setProjectBrowser(ProjectBrowser parent){
		this.parent = parent;
	}
	
	/**
	 * Imports the bundled samples from pviewer.home/samples/gui_samples/spec.xml under the root
	 * node. A progress frame is shown while it runs, and names that clash get a suffix built from
	 * the version in the default properties.
	 */
	public void loadSample(){
		File sampleSpec = new File(System.getProperty("pviewer.home")+
				System.getProperty("file.separator")+
				"samples"+
				System.getProperty("file.separator")+
				"gui_samples"+
				System.getProperty("file.separator")+
				"spec.xml");
		// Total number of directories under the samples folder, used as the maximum of the
		// progress bar.
		int numdir = Utils.getTotalNumDir(new File(System.getProperty("pviewer.home")+
				System.getProperty("file.separator")+
				"samples"+
				System.getProperty("file.separator")+
				"gui_samples"));
		logger.debug("number of directories: "+numdir);
		
		// The bar watches the root node's project directory and its value rises as sample
		// directories are copied into it.
		ProgressBar progressBar = new ProgressBar(numdir, getRootNode());
		
		String versionno = Main.getDefaultPropertiesDocument().getRootElement().
		getChildTextTrim("version");
		
		if(sampleSpec.exists()){
			// The clash suffix is "_ver" plus the version text; with version 2.0 a sample "alpha"
			// that already exists under the root is copied and named "alpha_ver2.0".
			importSub(sampleSpec, getRootNode(), "_ver"+versionno);
		}
		// Closes the frame and stops its timer whether or not the spec file existed.
		progressBar.dispose();
	
		}
	/**
	 * Progress frame for loadSample. Its bar runs from 0 to the sample directory count, and its
	 * value is recounted from the directories now under currnode's project directory rather than
	 * from a counter.
	 */
	class ProgressBar extends JFrame{
		private JProgressBar bar;
		private ProjectDirBrowserNode currnode;
		private Timer timer;
		
		ProgressBar(int numdir, ProjectDirBrowserNode currnode){
			super("loading samples...");
			this.currnode = currnode;
			bar = new JProgressBar(0, numdir);
			bar.setPreferredSize(new Dimension(300, 20));
			bar.setStringPainted(true);
			// Sets an initial value before the frame is packed and shown.
			update();
			getContentPane().add(bar);
			pack();
			
			
			int scrx = ChaseGUI.getScreenWidth();
			int scry = ChaseGUI.getScreenHeight();
			// Centres the packed frame on the screen.
			int centerx = scrx/2-getSize().width/2;
			int centery = scry/2-getSize().height/2;
			setLocation(centerx, centery);
			
			setVisible(true);
			
			
			// A repeating Swing timer with zero delay, so update runs on the event thread every
			// time the timer fires until dispose stops it.
			timer = new Timer(0, new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					update();
				}
			});
			timer.start();
		}
		
		private int currnumdir = 0;
		void setCurrDirNum(int currnumdir){
			this.currnumdir = currnumdir;
		}
		
		private void update(){
			// JProgressBar clamps values to its range, so a directory that already held more
			// directories than the samples shows as full.
			bar.setValue(Utils.getTotalNumDir(new File(currnode.getProjectInfo().getProjectDirectory())));
		}
		
		/**
		 * Stops the timer after the frame goes, so no further update reads the directory.
		 */
		public void dispose(){
			super.dispose();
			timer.stop();
			timer = null;
		}
	}
	
	/*
	 * This method responds to the selection of a node in the tree.
	 * Basically it does two things:
	 * (1) ties the JTree node to the ProjectBrowser 
	 * `panel' so that only one Brower is open per each project
	 * (2) creates a project `manipulator' - the project specific viewer.
	 */
	public void nodeSelected(ProjectDirBrowserNodeChangeEvent e){ 
		// Ignores a missing event or an event without a source node.
		if(e == null || (e!=null && e.getSource() == null))
			return;
		ProjectDirBrowserNode node = (ProjectDirBrowserNode)e.getSource();
		ProjectInfo proj = node.getProjectInfo();
		ProjectManipulator component = null;
		if(proj != null){
			// A manipulator is only built for nodes that carry ProjectInfo; if creation yields
			// null, no window is opened or changed.
			component = ProjectManipulator.createProjectManipulator(proj);
			if(component == null){
				return;
			}
		}
		// Per-node mode: if this node's browser is still visible it is only brought to the front
		// (a vetoed selection is ignored) and no second window is created.
		if(!reuse){
			if(node.getProjectBrowser() != null && node.getProjectBrowser().isVisible()){
				if(!node.getProjectBrowser().isSelected()){
					try{
						node.getProjectBrowser().setSelected(true);
					}catch(PropertyVetoException vpe){
						
					}
				}
				return;
			}
			// A new window is sized from the project's initial browser size.
			Dimension dim = proj.getInitialBrowserSize();
			parent = new ProjectBrowser(dim,proj);
		}else{
			// Shared mode: a new window is made only when there is none or it was hidden;
			// otherwise the same window is retitled and gets the new manipulator.
			if(parent==null || !parent.isVisible()){
				Dimension dim = proj.getInitialBrowserSize();
				parent = new ProjectBrowser(dim,proj);
			}
			parent.setTitle(proj.getProjectName());
		}
		if(component != null){
			// The manipulator is initialised before the browser takes it.
			component.init();
			parent.setProjectManipulator(component);
			// state how to switch between other components
			parent.registerProjectManipulators(component);
		}
		// put your fingerprint on things you're related to
		proj.setParent(parent);
		// Links node and browser both ways; doProjectCut uses the node's link to dispose the
		// window, and setAssociatedNode lets the browser find its node.
		node.setProjectBrowser(parent);
		parent.setAssociatedNode(node);
		parent.revalidate();
	}
	
	/**
	 * Repaints, then, if the event names an entry, moves the selection to it. JTree.getNextMatch
	 * finds the next row whose text starts with the string (ignoring case), searching forward from
	 * the first selected row. Nothing happens unless something is selected; if no row matches, the
	 * path is null and the selection is cleared.
	 */
	public void projectStateChanged(ProjectStateChangeEvent e){
		updateTree();
		String selectMe = e.select();		
		if(selectMe != null && selectMe.length()!=0 && tree.getSelectionRows() != null){
			TreePath path = tree.getNextMatch(selectMe, tree.getSelectionRows()[0], Position.Bias.Forward);
			tree.setSelectionPath(path);
			logger.debug("new proj path: "+path);
		}
	}

	/**
	 * Rebuilds the whole panel from the shared document, which is how imports become visible. The
	 * first selected row and whether it was expanded are restored by row index, not by node, so
	 * rows added above it change which node ends up selected.
	 */
	public void recreate(){
		int[] rows = tree.getSelectionRows();
		int row = -1;
		if(rows != null && rows.length > 0)
			row = rows[0];
		boolean expanded = false;
		if(row >= 0)
			expanded = tree.isExpanded(row);
		// removeAll drops the old scroll pane; init then replaces tree, rootNode and treeModel and
		// adds a fresh pane.
		removeAll();
		init();
		if(row >= 0){
			tree.setSelectionRow(row);
			if(expanded)
				tree.expandRow(row);
		}
		revalidate();
	}

	/**
	 * Only repaints the tree; the model fires no event, so changes in node size or structure are
	 * not picked up here.
	 */
	public void updateTree(){
		tree.revalidate();
		tree.repaint();
	}
	
	/**
	 * Fires nodeChanged on the model so the tree re-renders and re-measures that one node, e.g.
	 * after a rename.
	 */
	public void updateTree(ProjectDirBrowserNode node){
		((DefaultTreeModel)tree.getModel()).nodeChanged(node);
	}

	/**
	 * Returns null with a warning when nothing is selected, and null when the selected object is
	 * not a ProjectDirBrowserNode.
	 */
	public ProjectInfo getSelectedProject(){
		TreePath path = tree.getSelectionPath();
		if(path==null){
			logger.warn("no project selected.");
			return null;
		}
		Object o = path.getLastPathComponent();
		ProjectInfo ret = null;
		if(o instanceof ProjectDirBrowserNode){
			ret = ((ProjectDirBrowserNode)o).getProjectInfo();
		}
		return ret;
	}
	
	/**
	 * Component 0 of any path is the model root, so this returns the root node's ProjectInfo
	 * through row 0.
	 */
	public ProjectInfo getRootProject(){
		TreePath path = tree.getPathForRow(0);
		Object o = path.getPathComponent(0);
		ProjectInfo ret = null;
		if(o instanceof ProjectDirBrowserNode){
			ret = ((ProjectDirBrowserNode)o).getProjectInfo();
		}
		return ret;
	}
	
	public ProjectDirBrowserNode getRootNode(){
		return rootNode;
	}
	
	/**
	 * Returns null when nothing is selected; the key bindings and boot methods all act on this
	 * node.
	 */
	public ProjectDirBrowserNode getSelectedNode(){
		TreePath path = tree.getSelectionPath();
		if(path == null)
			return null;
		Object o = path.getLastPathComponent();
		ProjectDirBrowserNode ret = null;
		if(o instanceof ProjectDirBrowserNode){
			ret = (ProjectDirBrowserNode)o;
		}
		return ret;
	}
	
	public JTree getTree(){
		return tree;
	}
	
	/**
	 * Walks parents up to the root and reverses the list; for C under B under A it collects [C, B,
	 * A] and returns the path A, B, C.
	 */
	public static TreePath getPath(TreeNode aNode) { 
        List list = new ArrayList(); 
        while (aNode != null) { 
            list.add(aNode); 
            aNode = aNode.getParent(); 
        } 
        Collections.reverse(list); 
        return new TreePath(list.toArray()); 
    }
	
	/**
	 * Reads the file only on the first call in the JVM; later calls, from any instance, return the
	 * same Document object.
	 */
	public static Document getMyProjectsDocument(){
		if(doc==null){
			doc = ProjectBrowser.getDocument(new File(MY_PROJECTS));
		}
		return doc;
	}
	
	/**
	 * Writes the shared document as it is, without recording expansion or selection first
	 * (saveMyProjects does that).
	 */
	public static void saveMyProjectsDocument(){
		XMLUtils.saveDocumentTo(doc, MY_PROJECTS);
	}
	
	/**
	 * Binds keys in the tree's focused input map: Ctrl+X/C/V cut, copy and paste, F2 rename, Enter
	 * open, Ctrl+N new project, Ctrl+Shift+N new subproject, Delete remove, Ctrl+O open folder
	 * (Windows and Linux only) and Ctrl+T open a terminal.
	 */
	private void defineAccelerators(){
		tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK), "CUT");
		tree.getActionMap().put("CUT", new AbstractAction(){
			public void actionPerformed(ActionEvent ae){
				doProjectCut(getSelectedNode());
			}
		});
		tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), "COPY");
		tree.getActionMap().put("COPY", new AbstractAction(){
			public void actionPerformed(ActionEvent ae){
				doProjectCopy(getSelectedNode());
			}
		});
		tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), "PASTE");
		tree.getActionMap().put("PASTE", new AbstractAction(){
			public void actionPerformed(ActionEvent ae){
				doProjectPaste();
			}
		});
		tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "RENAME");
		tree.getActionMap().put("RENAME", new AbstractAction(){
			public void actionPerformed(ActionEvent ae){
				bootRenamer(getSelectedNode());
			}
		});
		
		tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ACTIVATE");
		tree.getActionMap().put("ACTIVATE", new AbstractAction(){
			public void actionPerformed(ActionEvent ae){
				// Enter opens the node through its listeners and then saves expansion and
				// selection state to disk.
				ProjectDirBrowserNode node = getSelectedNode();
				if(node!=null){
					node.selectMe();
					saveMyProjects();
				}
			}
		});
		
		
		/*
		 * project creation
		 */
		tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK), "NEWPROJ");
		tree.getActionMap().put("NEWPROJ", new AbstractAction(){
			public void actionPerformed(ActionEvent ae){
				bootProjectCreator();
			}
		});
		
		/*
		 * subproject creation
		 */
		tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), "NEWSUBPROJ");
		tree.getActionMap().put("NEWSUBPROJ", new AbstractAction(){
			public void actionPerformed(ActionEvent ae){
				bootSubProjectCreator();
			}
		});
		
		/*
		 * projects/subprojects removal
		 */
		tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "REMOVE");
		tree.getActionMap().put("REMOVE", new AbstractAction(){
			public void actionPerformed(ActionEvent ae){
				bootProjectRemover();
			}
		});
		// The folder binding exists only when os.name starts with "windows" or "linux"; elsewhere
		// Ctrl+O has no action in this map.
		String os = System.getProperty("os.name").toLowerCase();
		if(os.startsWith("windows") || os.startsWith("linux")){
			/*
			 * open directory in a file manager
			 */
			tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK), "OPENDIR");
			tree.getActionMap().put("OPENDIR", new AbstractAction(){
				public void actionPerformed(ActionEvent ae){
					ProjectDirBrowserNode node = getSelectedNode();
					if(node!=null){
						openDir(node.getProjectInfo().getProjectDirectory());
					}
				}
			});
		}
		
		/*
		 * open a command prompt in the directory
		 */
		tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK), "OPENDIR_BY_PROMPT");
		tree.getActionMap().put("OPENDIR_BY_PROMPT", new AbstractAction(){
			public void actionPerformed(ActionEvent e){
				ProjectDirBrowserNode node = getSelectedNode();
				if(node!=null){
					openDirByPrompt(node.getProjectInfo().getProjectDirectory());
				}
			}
			
		});
	}
	
	/**
	 * Count of addToTree calls so far, including the one for the root; read by Monitor from its
	 * own thread.
	 */
	private int currentsubproject = 0;
	/**
	 * Order matters: the document must be loaded before nodes are built, the counts before the
	 * monitor thread reads them, the tree before key bindings are put into its maps, and the nodes
	 * before saved expansion is restored.
	 */
	private void init(){
		doc = getMyProjectsDocument();
			
		Element root = doc.getRootElement();
		// numproj is calculated before the thread starts so getLength is already set when the
		// monitor first reads it.
		if(monitor){
			calculateNumProjects(root);
			(new Thread(new Monitor())).start();
			logger.debug("number of 'subprojects': "+numproj);
		}
		
		// The root element becomes the root node; the listener loop below gives it the same
		// listeners that addToTree gives each child.
		rootNode = new ProjectDirBrowserNode(root, this, monitor);
		for(int i=0;i<nodelisteners.size();i++){
			rootNode.addProjectDirBrowserNodeChangeListener((ProjectDirBrowserNodeChangeListener)nodelisteners.get(i));
		}
		logger.debug(rootNode);
		
		treeModel = new DefaultTreeModel(rootNode);
		treeModel.addTreeModelListener(new MyTreeModelListener());
		
		tree = new ProjectDirBrowserTree();
		tree.setModel(treeModel); 
		
		tree.addMouseListener(new MouseAdapterProjectDirBrowser());

		
		ProjectDirBrowserRenderer renderer = new ProjectDirBrowserRenderer();
		tree.setCellRenderer(renderer);
		
		// Shows expand handles on top-level nodes so the root's children can be opened and closed.
		tree.setShowsRootHandles(true);
		
		JScrollPane scrpane = new JScrollPane(tree);
		
		// Fills the root node recursively from the document, detaching elements whose directories
		// are gone.
		addToTree(root, rootNode);
		// Loading is over even when elements with missing directories were dropped uncounted.
		currentsubproject = Math.max(currentsubproject, numproj);
		// Row 0 is the root, so this opens its first level of children.
		TreePath path = tree.getPathForRow(0);
		tree.expandPath(path);
		
		// Restores state saved by saveMyProjects, which may also open a browser for the node
		// marked selected.
		setExpanded(rootNode);
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.add(scrpane);

		defineAccelerators();
		// The scroll pane sits in an inner panel that is added to this panel.
		super.add(p);
	}
	
	/**
	 * a method defined to expand nodes that
	 * has been previously expanded.
	 */
	private void setExpanded(ProjectDirBrowserNode node){
		// Depth-first over all descendants. For a node flagged expanded, scrollPathToVisible
		// expands its ancestors so it becomes visible. For a node flagged selected, the selection
		// is set and selectMe opens it; if several are flagged, the last one visited keeps the
		// selection.
		int numChild = node.getChildCount();
		for(int i=0;i<numChild;i++){
			ProjectDirBrowserNode cnode = (ProjectDirBrowserNode)node.getChildAt(i);
			if(cnode.isExpanded()){
				logger.debug("node is expanded...");
				tree.scrollPathToVisible(new TreePath(cnode.getPath()));
			}
			if(cnode.isSelected()){
				logger.debug("node is selected...");
				tree.setSelectionPath(new TreePath(cnode.getPath()));
				cnode.selectMe();
			}
			setExpanded(cnode);
		}
	}
	
	/**
	 * Routes focus requests to the tree so the key bindings work at once.
	 */
	public void requestFocus(){
		tree.requestFocus();
	}
	
	/**
	 * Builds nodes for element's children under node and recurses into each. Children whose
	 * display attribute is not "true" are skipped along with their whole subtree. Children whose
	 * project directory is missing are detached from the shared document, so the next save drops
	 * them for good.
	 */
	public void addToTree(Element element, ProjectDirBrowserNode node){
		String hasSub = element.getAttributeValue("hassub");
		// One increment per call, counting the root and every node added, which drives Monitor's
		// progress.
		currentsubproject++;
		boolean bhasSub = false;
		if(hasSub!=null){
			bhasSub = new Boolean(hasSub).booleanValue();
		}
		List list = element.getChildren();
		for(int i=0;i<list.size();i++){
			logger.debug("processing nodes for element: "+list.get(i));
			Element tmpelement = (Element)list.get(i);
			// Boolean parsing makes a missing or non-"true" display value count as hidden.
			String disp = tmpelement.getAttributeValue("display");
			boolean bdisp = false;
			if(disp != null){
				bdisp = new Boolean(disp).booleanValue();
			}
			if(!bdisp){
				continue;
			}else{
				ProjectDirBrowserNode tmpnode = new ProjectDirBrowserNode(tmpelement,
						this, monitor);
				// if projectdirectory is not valid, then automatically remove it from
				// the possibility to become a project browser node
				if(!new File(tmpnode.getProjectInfo().getProjectDirectory()).exists()){
					tmpelement.detach();
					// the child list is live, so the next element moved to this index
					i--;
				} else {
					for(int j=0;j<nodelisteners.size();j++){
						tmpnode.addProjectDirBrowserNodeChangeListener((ProjectDirBrowserNodeChangeListener)nodelisteners.get(j));
					}
					// The child's subtree is filled before the child is attached to node.
					addToTree(tmpelement, tmpnode);

					node.add(tmpnode);
				}
			}
		}
	}

	/**
	 * Removes the selected node from the model and its element from the document; the root, having
	 * no parent, is left alone. Nothing is saved here.
	 */
	public void removeCurrentNode() {
		TreePath currentSelection = tree.getSelectionPath();
		if (currentSelection != null) {
			ProjectDirBrowserNode currentNode = (ProjectDirBrowserNode) (currentSelection.getLastPathComponent());
			ProjectDirBrowserNode parent = (ProjectDirBrowserNode)(currentNode.getParent());
			if (parent != null) {
				treeModel.removeNodeFromParent(currentNode);
				currentNode.getProjectElement().getParentElement().removeContent(currentNode.getProjectElement());
				return;
			}
		}
	}

	/**
	 * Adds under the selected node, or under the root when nothing is selected, then scrolls to
	 * the new node and appends its element to the document.
	 */
	public ProjectDirBrowserNode addObject(Object child) {
		ProjectDirBrowserNode parentNode = null;
		TreePath parentPath = tree.getSelectionPath();
		if (parentPath == null) {
			parentNode = rootNode;
		} else {
			parentNode = (ProjectDirBrowserNode)
			(parentPath.getLastPathComponent());
		}
		return addObject(parentNode, child, true, true);
	}

	/**
	 * Adds under the given parent without scrolling, and appends the child's element to the
	 * document.
	 */
	public ProjectDirBrowserNode addObject(ProjectDirBrowserNode parent, 
			Object child) {
		return addObject(parent, child, false, true);
	}

	/**
	 * Inserts child as the parent's last child in the model and registers its ProjectInfo with the
	 * parent's info; a null parent means the root. child is expected to be a
	 * ProjectDirBrowserNode.
	 */
	public ProjectDirBrowserNode addObject(ProjectDirBrowserNode parent,
			Object child,
			boolean shouldBeVisible, boolean updateMyProjects){
		ProjectDirBrowserNode childNode = null;
		if(parent==null)
			parent = rootNode;
		Element proj = parent.getProjectElement();
		ProjectInfo info = parent.getProjectInfo();
		if(child instanceof ProjectDirBrowserNode)
			childNode = (ProjectDirBrowserNode)child;
		treeModel.insertNodeInto(childNode, parent, parent.getChildCount());

		// Any exception from addContent is ignored, e.g. JDOM refusing an element that already has
		// a parent; the model is still updated even if the document is not.
		if(updateMyProjects){
			try{
				proj.addContent(childNode.getProjectElement());
			}catch(Exception e){

			}
		}
		// The ProjectInfo link is made whether or not the document was updated.
		info.addSubProjectInfo(childNode.getProjectInfo());
		//Make sure the user can see the new node.
		if (shouldBeVisible) {
			tree.scrollPathToVisible(new TreePath(childNode.getPath()));
		}
		return childNode;
	}

	public ProjectDirBrowserNode addObject(ProjectDirBrowserNode parent,
			Object child,
			boolean shouldBeVisible){
		return addObject(parent, child, shouldBeVisible, true);
	}
	/**
	 * Targets the selected node, or the root if none. Creation is refused under non-editable nodes
	 * and under subprojects; the creator reports back through projectStateChanged.
	 */
	public void bootProjectCreator(){
		ProjectDirBrowserNode nd = getSelectedNode();
		if(nd==null)
			nd = getRootNode();
		// there are no projects to be created under subprojects (info type 2).
		if(nd.getProjectInfo().getInfoType() == ProjectInfo.SUB){
			logger.info("projects can't be created under subprojects");
			return;
		}
		if(!nd.getProjectInfo().isEditable()){
			logger.info("projects can't be created under this node");
			return;
		}
		NewProjectCreator cr = new NewProjectCreator(nd,this);
		cr.addProjectStateChangeListener(this);
	}

	/**
	 * Refuses when nothing is selected, for the root and for non-editable nodes; the remover
	 * reports back through projectStateChanged.
	 */
	public void bootProjectRemover(){
		ProjectDirBrowserNode nd = getSelectedNode();
		if(nd==null){
			logger.info("project dir not selected.");
			return;
		}
		if(nd == getRootNode()){
			logger.info("root node can't be removed.");
			return;
		}
		if(!nd.getProjectInfo().isEditable()){
			logger.info("can't remove this project.");
			return;
		}
		ProjectRemover rm = new ProjectRemover("remove",nd, this);
		rm.addProjectStateChangeListener(this);
	}

	/**
	 * Same checks as bootProjectRemover, and also refuses base projects, so only subprojects are
	 * removed through this path.
	 */
	public void bootSubProjectRemover(){
		ProjectDirBrowserNode nd = getSelectedNode();
		if(nd==null){
			logger.info("project dir not selected.");
			return;
		}
		if(nd == getRootNode()){
			logger.info("root node can't be removed.");
			return;
		}
		if(!nd.getProjectInfo().isEditable()){
			logger.info("can't remove this project.");
			return;
		}
		// info type 1 is a project
		if(nd.getProjectInfo().getInfoType() == ProjectInfo.BASE){
			logger.info("use `remove project' to remove projects.");
			return;
		}
		ProjectRemover rm = new ProjectRemover("remove sub project",nd, this);
		rm.addProjectStateChangeListener(this);
	}

	/**
	 * Needs a selected, editable node other than the root; the creator reports back through
	 * projectStateChanged.
	 */
	public void bootSubProjectCreator(){
		ProjectDirBrowserNode nd = getSelectedNode();
		if(nd == null){
			logger.error("project not selected.");
			return;
		}
		// there are no subprojects to be created under root node
		if(nd == getRootNode()){
			logger.info("sub projects can't be created under root node.");
			return;
		}
		if(!nd.getProjectInfo().isEditable()){
			logger.info("sub projects can't be created under this node");
			return;
		}
		NewSubProjectCreator cr = new NewSubProjectCreator(nd,this);
		cr.addProjectStateChangeListener(this);
	}

	protected Vector getProjBuf(){
		return projbuf;
	}

	/**
	 * Records the node and its current parent as a copy; the tree is not changed. Repeated copies
	 * stack up and paste uses the newest.
	 */
	public void doProjectCopy(ProjectDirBrowserNode currNode){
		if(!currNode.getProjectInfo().isEditable()){
			logger.info("uneditable node.");
			return;
		}
		ProjectState state = new ProjectState(currNode, (ProjectDirBrowserNode)(currNode.getParent()), ProjectState.PROJECT_COPY);
		projbuf.addElement(state);
	}

	/**
	 * Records the node and its parent as a cut, closes the node's browser window if it has one,
	 * and removes the node from the tree model. Its XML element is not touched here.
	 */
	public void doProjectCut(ProjectDirBrowserNode currNode){
		if(!currNode.getProjectInfo().isEditable()){
			logger.info("uneditable node.");
			return;
		}
		ProjectState state = new ProjectState(currNode, (ProjectDirBrowserNode)(currNode.getParent()), ProjectState.PROJECT_CUT);
		projbuf.addElement(state);
		ProjectBrowser browser = currNode.getProjectBrowser();
		if(browser!=null){
			browser.dispose();
		}
		((DefaultTreeModel)tree.getModel()).removeNodeFromParent(currNode);
		updateTree();	
	}

	/**
	 * Pops the newest buffered state and pastes it under the selected node. It is pushed back when
	 * nothing is selected, the selection has no info, a base project would go under a subproject,
	 * a subproject would go under the root, or changeProjectState fails. It is dropped when the
	 * target or the buffered node is not editable.
	 */
	public void doProjectPaste(){
		if(projbuf.size()==0){
			logger.info("no data in buffer.");	
			return;
		}
		ProjectState state = (ProjectState)projbuf.remove(projbuf.size()-1);
		ProjectDirBrowserNode nd = getSelectedNode();
		if(nd==null){
			logger.info("node not selected.");
			projbuf.add(state);
			return;
		}
		ProjectInfo selected = nd.getProjectInfo();
		if(selected == null){
			logger.error("projectinfo not registered.");
			projbuf.add(state);
			return;
		}
		if(!selected.isEditable()){
			logger.info("projects/subprojects can't be added under this node.");
			return;
		}
		if(!state.getNode().getProjectInfo().isEditable()){
			return;
		}
		// info type 1 is a project, 2 a subproject
		if(state.getNode().getProjectInfo().getInfoType() == ProjectInfo.BASE && 
				selected.getInfoType() == ProjectInfo.SUB){
			projbuf.add(state);
			logger.info("projects can't be added under subprojects.");
			return;
		}
		if(state.getNode().getProjectInfo().getInfoType() == ProjectInfo.SUB &&
				selected.isRoot()){
			projbuf.add(state);
			logger.info("subprojects can't be added under root.");
			return;
		}
		// changeProjectState returning false puts the state back on top of the buffer so it can be
		// pasted elsewhere.
		if(!ProjectBrowserUtils.changeProjectState(this, state)){
			projbuf.add(state);
		}
	}

	/**
	 * Asks for a new name in an internal dialog on the desktop; cancelling or a blank entry stops
	 * here. Name and directory are changed in the ProjectInfo first, then the old directory goes
	 * into the ProjectState so changeProjectState can act on both. For /p/a renamed to b the
	 * directory becomes /p/b. The name is used as typed; only the blank check trims it.
	 */
	public void bootRenamer(ProjectDirBrowserNode currNode){
		String oldDir = currNode.getProjectInfo().getProjectDirectory();
		String newName = JOptionPane.showInternalInputDialog(Desk.getDesktop(),
			"input new name", "rename", JOptionPane.PLAIN_MESSAGE);
		if(newName==null || newName.trim().length()==0){
			logger.info("rename canceled.");
			return;
		}
		ProjectInfo info = currNode.getProjectInfo();
		info.setProjectName(newName);
		info.setProjectDirectory(new File(info.getProjectDirectory()).getParent()+
				System.getProperty("file.separator")+
				newName);
		ProjectBrowserUtils.changeProjectState(this, new ProjectState(currNode, (ProjectDirBrowserNode)(currNode.getParent()), ProjectState.PROJECT_RENAME, oldDir));
	}

	/**
	 * Writes expansion and selection into attributes before saving, so the next init can restore
	 * them; it runs on every mouse press and on Enter.
	 */
	public void saveMyProjects(){
		setShouldBeVisible(getRootNode());
		XMLUtils.saveDocumentTo(doc,MY_PROJECTS);
	}

	/**
	 * Recurses over the whole tree, root included, setting shouldbevisible to whether the node's
	 * path is expanded and selected to whether it is selected, each as "true" or "false".
	 */
	private void setShouldBeVisible(TreeNode node){
		TreePath path = new TreePath(((DefaultMutableTreeNode)node).getPath());
		JTree tree = getTree();
		if(node instanceof ProjectDirBrowserNode){
			Element elem = ((ProjectDirBrowserNode)node).getProjectElement();
			String shouldbevisible = "false";
			if(tree.isExpanded(path)){
				shouldbevisible = "true";
			}
			elem.setAttribute(new Attribute("shouldbevisible", shouldbevisible));
			
			String selected = "false";
			if(tree.isPathSelected(path)){
				selected = "true";
			}
			elem.setAttribute(new Attribute("selected", selected));
		}

		for(int i=0;i<node.getChildCount();i++){
			setShouldBeVisible(node.getChildAt(i));
		}
	}

	/**
	 * Total element count for the progress monitor, filled by calculateNumProjects.
	 */
	private int numproj = 0;
	/**
	 * a recursive definition of subprojects for calculation
	 * of the progressbar length
	 */
	private void calculateNumProjects(Element element){
		List subprojects = element.getChildren("subproject");
		numproj += subprojects.size();
		List projects = element.getChildren("project");
		if(projects==null || projects.size()==0){
			return;
		}
		numproj += projects.size();
		for(int i=0;i<projects.size();i++){
			calculateNumProjects((Element)projects.get(i));
		}
	}

	/**
	 * Copies the selected project's directory into a chosen folder and writes spec.xml there, with
	 * a "projects" root holding the project element; that is the layout importSub reads. A
	 * selection is required.
	 */
	protected void doProjectExport(){
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if(chooser.showDialog(this, "open") != JFileChooser.APPROVE_OPTION)
			return;
		String exportDir = chooser.getSelectedFile().getAbsolutePath();

		// get current node
		ProjectDirBrowserNode currNode = 
			getSelectedNode();
		ProjectInfo currInfo = currNode.getProjectInfo();

		// export project directory
		if(!Utils.copyDir(new File(currInfo.getProjectDirectory()),new File(exportDir))){
			logger.error("error.");
			return;
		}
		// create spec.xml file
		Document document = new Document();
		Element root = new Element("projects");
		document.setRootElement(root);
		// Cloned because the element belongs to the shared document and JDOM will not add an
		// element that already has a parent.
		root.addContent((Element)(currInfo.getProjectElement().clone()));
		XMLUtils.saveDocumentTo(document, exportDir+System.getProperty("file.separator")+"spec.xml");
	}

	private void importFromDir(File dir, ProjectDirBrowserNode currNode){
		// Elements are appended under the document root, not under currNode, and saved right away.
		// A directory from elsewhere is copied into the root's directory, as "name_" if taken.
		List list = ProjectBrowserUtils.getElementFromDir(dir);
		File rootDir = new File(getRootNode().getProjectInfo().getProjectDirectory()).getAbsoluteFile();
		String name = dir.getName();
		// No copy is made when the directory already sits directly in the root's directory. With
		// root /w, importing /x/run when /w/run exists copies it to /w/run_.
		if(!rootDir.equals(dir.getAbsoluteFile().getParentFile())){
			while(new File(rootDir, name).exists())
				name += "_";
			Utils.copyDir(dir, rootDir, name);
		}
		
		// merely add the list to myprojects
		Document document = getMyProjectsDocument();
		Element rootElement = document.getRootElement();
		if(list!=null){
			for(int i=0;i<list.size();i++){
				Element ele = (Element)list.get(i);
				// Each element's name is set to the final encoded directory name, so it matches
				// the copy.
				ele.getChild("name").setText(MyElement.encode(name));
				rootElement.addContent(ele);
			}
		}
		saveMyProjectsDocument();
		recreate();
	}
	
	/**
	 * The selected filter decides the path: XML filter with a file calls importSub, XML filter
	 * with a directory calls importFromDir, and the v1 filter with a directory converts it to a
	 * spec, imports that and deletes it. The target is the selected node, or the root.
	 */
	protected void doProjectImport(){
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		FileFilter ff1 = new ImportFileFilterXML();
		FileFilter ff2 = new ImportFileFilterV1();
		chooser.addChoosableFileFilter(ff1);
		chooser.addChoosableFileFilter(ff2);
		chooser.setFileFilter(ff1);
		if(chooser.showDialog(this, "open") != JFileChooser.APPROVE_OPTION)
			return;
		File specFile = chooser.getSelectedFile().getAbsoluteFile();
		ProjectDirBrowserNode currNode = 
			getSelectedNode();
		if(currNode == null)
			currNode = getRootNode();
		FileFilter ffilter = chooser.getFileFilter();
		if(ffilter instanceof ImportFileFilterXML){
			if(!specFile.isDirectory()){
				importSub(specFile, currNode);
			}else{
				importFromDir(specFile, currNode);
			}
		}else if(ffilter instanceof ImportFileFilterV1){
			if(specFile.isDirectory()){
				File spec = v1tov2(specFile);
				if(spec == null){
					logger.error("no project directories in "+specFile.getAbsolutePath());
					return;
				}
				importSub(spec, currNode);
				// The spec written by v1tov2 beside the chosen folder is removed once its contents
				// are imported.
				spec.delete();
			}else{
				logger.error("you must specify a directory to import chase v1 projects.");
			}
		}else if(ffilter instanceof ImportFileFilterGenericFolder){
			
		}
		
	}
	
	/**
	 * Accepts names ending in .xml in any case (the name is lower-cased) and also directories, so
	 * the chooser can move through folders.
	 */
	class ImportFileFilterXML extends FileFilter{
		public boolean accept(File f){
			String name = f.getName().trim().toLowerCase();
			return name.endsWith(".xml") || f.isDirectory();
		}
		public String getDescription(){
			return "project specification file (*.xml, *.XML)";
		}
	}
	
	/**
	 * Accepts only directories, since v1 projects are chosen as folders.
	 */
	class ImportFileFilterV1 extends FileFilter{
		public boolean accept(File f){
			if(f.isDirectory()){
				return true;
			}else{
				return false;
			}
		}
		public String getDescription(){
			return "CHASE-3pt version 1 project directory";
		}
	}
	
	/**
	 * Accepts only directories.
	 */
	class ImportFileFilterGenericFolder extends FileFilter{
		public boolean accept(File f){
			if(f.isDirectory()){
				return true;
			}else{
				return false;
			}
		}
		public String getDescription(){
			return "generic folder (PHASE only)";
		}
	}
	/**
	 * Builds a spec with one project for the chosen directory and one subproject entry per
	 * immediate subdirectory that holds a chase.par. It is written as spec.xml in that directory's
	 * parent, so choosing "/data/run" writes "/data/spec.xml", or "spec_.xml" if that is taken.
	 */
	private File v1tov2(File rootDirs){
		// Lists only immediate subdirectories; plain files are ignored.
		File[] directories = rootDirs.listFiles(new java.io.FileFilter(){
			public boolean accept(File pathname){
				if(pathname.isDirectory())
					return true;
				else
					return false;
			}
		});
		// null when the folder cannot be listed or has no subdirectories; doProjectImport then
		// logs an error and imports nothing.
		if(directories == null || directories.length == 0){
			return null;
		}
		Document document = new Document();
		Element projects = new Element("projects");
		document.setRootElement(projects);
		
		// The chosen folder becomes one visible project with subprojects, collapsed and
		// unselected, with its encoded name, absolute path and modification date.
		Element rootProj = new Element("project");
		rootProj.setAttribute(new Attribute("display","true"));
		rootProj.setAttribute("subident", "subproject");
		rootProj.setAttribute("hassub", "true");
		rootProj.setAttribute("shouldbevisible", "false");
		rootProj.setAttribute("selected", "false");
		rootProj.addContent(new Element("name").setText(MyElement.encode(rootDirs.getName())));
		rootProj.addContent(new Element("directory").setText(MyElement.encode(rootDirs.getAbsolutePath())));
		rootProj.addContent(new Element("type").setText("chase project"));
		rootProj.addContent(new Element("date").setText(MyElement.encode(new Date(rootDirs.lastModified()).toString())));
		projects.addContent(rootProj);
		for(int i=0;i<directories.length;i++){
			// In v1 mode, subdirectories without a chase.par come back as null and are left out.
			Element proj = importFromDirSub(directories[i], true);
			if(proj != null)
				rootProj.addContent(proj);
		}
		String specName = "spec";
		// Adds underscores until the name is free: spec.xml, then spec_.xml, then spec__.xml.
		while(new File(rootDirs.getParentFile(), specName+".xml").exists())
			specName += "_";
		File chasexml = new File(rootDirs.getParent()+
				System.getProperty("file.separator")+specName+".xml");
		XMLUtils.saveDocumentTo(document, chasexml);
		return chasexml;
	}
	
	/**
	 * Builds the same spec as v1tov2 but in non-v1 mode, and writes spec.xml in the parent
	 * directory without checking for an existing file, replacing any that is there.
	 */
	private File importFromDir(File rootDirs){
		File[] directories = rootDirs.listFiles(new java.io.FileFilter(){
			public boolean accept(File pathname){
				if(pathname.isDirectory())
					return true;
				else
					return false;
			}
		});
		if(directories == null || directories.length == 0){
			return null;
		}
		Document document = new Document();
		Element projects = new Element("projects");
		document.setRootElement(projects);
		
		Element rootProj = new Element("project");
		rootProj.setAttribute(new Attribute("display","true"));
		rootProj.setAttribute("subident", "subproject");
		rootProj.setAttribute("hassub", "true");
		rootProj.setAttribute("shouldbevisible", "false");
		rootProj.setAttribute("selected", "false");
		rootProj.addContent(new Element("name").setText(MyElement.encode(rootDirs.getName())));
		rootProj.addContent(new Element("directory").setText(MyElement.encode(rootDirs.getAbsolutePath())));
		rootProj.addContent(new Element("type").setText("chase project"));
		rootProj.addContent(new Element("date").setText(MyElement.encode(new Date(rootDirs.lastModified()).toString())));
		projects.addContent(rootProj);
		for(int i=0;i<directories.length;i++){
			Element proj = importFromDirSub(directories[i], false);
			rootProj.addContent(proj);
		}
		File chasexml = new File(rootDirs.getParent()+
				System.getProperty("file.separator")+"spec.xml");
		XMLUtils.saveDocumentTo(document, chasexml);
		return chasexml;
	}
	
	/**
	 * Returns null when the directory holds no chase.par; otherwise builds a "phase" subproject
	 * for it. Each immediate subdirectory without a chase.par becomes an "ekcal" subproject entry.
	 * Each one with a chase.par is handled by a recursive call.
	 */
	private Element importFromDirSub(File directory, boolean v1proj){
		File[] chasepars = directory.listFiles(new java.io.FileFilter(){
			public boolean accept(File pathname){
				if(pathname.getName().equals("chase.par"))
					return true;
				else
					return false;
			}
		});
		if((v1proj && chasepars == null) || (chasepars.length == 0)){
			return null;
		}
		Element project = new Element("subproject");
		long lastModified = directory.lastModified();
		String date = new Date(lastModified).toString();
		project.setAttribute(new Attribute("display","true"));
		project.setAttribute(new Attribute("shouldbevisible", "false"));
		project.setAttribute(new Attribute("selected", "false"));
		project.addContent(new Element("date").setText(MyElement.encode(date)));
		project.addContent(new Element("name").setText(MyElement.encode(directory.getName())));
		project.addContent(new Element("type").setText("phase"));
		project.addContent(new Element("directory").setText(MyElement.encode(directory.getAbsolutePath())));
		// Only subdirectories are examined; without any, the element has no child entries.
		File[] subdirs = directory.listFiles(new java.io.FileFilter(){
			public boolean accept(File pathname){
				if(pathname.isDirectory())
					return true;
				else
					return false;
			}
		});
		if(subdirs == null || subdirs.length == 0){
			return project;
		}
		for(int ek=0;ek<subdirs.length;ek++){
			File[] chasepars_subdir = subdirs[ek].listFiles(new java.io.FileFilter(){
				public boolean accept(File pf){
					if(pf.getName().equals("chase.par"))
						return true;
					else
						return false;
				}
			});
			
			// if the subdirectory is an EKCAL project
			// then produce a subproject node
			if(chasepars_subdir == null || chasepars_subdir.length == 0){
				Element ekcal = new Element("subproject");
				ekcal.setAttribute("display", "true");
				ekcal.setAttribute("shouldbevisible", "false");
				ekcal.setAttribute("selected", "false");
				ekcal.addContent(new Element("date").setText(MyElement.encode((new Date(subdirs[ek].lastModified())).toString())));
				ekcal.addContent(new Element("name").setText(subdirs[ek].getName()));
				if(v1proj){
					ekcal.addContent(new Element("type").setText("ekcal"));
				}else{
					ekcal.addContent(new Element("type").setText("ekcal"));
				}
				ekcal.addContent(new Element("directory").setText(MyElement.encode(subdirs[ek].getAbsolutePath())));
				// In v1 mode each ekcal entry gets an associated_directory of type "parent",
				// holding the path that Utils.getRelativePath gives from the ekcal directory to
				// this one.
				if(v1proj){
					Element par = new Element("associated_directory");
					par.setAttribute("type", "parent");
					String pardir;
					pardir = Utils.getRelativePath(subdirs[ek].getAbsolutePath(), directory.getAbsolutePath());
					par.setText(MyElement.encode(pardir));
					ekcal.addContent(par);
				}
				project.addContent(ekcal);
			}else{
				Element subelem = importFromDirSub(subdirs[ek], v1proj);
				project.addContent(subelem);
			}
		}
		return project;
	}
	
	/**
	 * Stores the node under the cursor in fields that processMouseEvent reads, and saves expansion
	 * and selection on every press, even on empty space.
	 */
	class MouseAdapterProjectDirBrowser extends MouseAdapter{
		private Logger logger = Logger.getLogger(MouseAdapterProjectDirBrowser.class.getName());
		private ProjectInfo info;
		private ProjectDirBrowserNode node;
		public void mousePressed(MouseEvent e){			
			int x = e.getX();
			int y = e.getY();
			JTree tree = (JTree)e.getSource();
			TreePath path = tree.getPathForLocation(x,y);
			if(path != null){
				node = (ProjectDirBrowserNode)path.getLastPathComponent();
				info = node.getProjectInfo();	
				processMouseEvent(e);
			}
			saveMyProjects();
		}

		private void processMouseEvent(MouseEvent e){
			// A left double-click opens the node through selectMe.
			if(e.getButton() == MouseEvent.BUTTON1){
				if(e.getClickCount()==2){
					node.selectMe();
				}
			}else if(e.getButton() == MouseEvent.BUTTON3){
				// the menu's items act on the selected node, so the clicked one is selected first
				((JTree)e.getSource()).setSelectionPath(new TreePath(node.getPath()));
				showMenu(e);
			}
		}
		
		/**
		 * Builds a new popup from ProjectDirBrowserMenu on each right-click. A null entry stands
		 * for a separator, so [A, null, B, null] gives A, separator, B.
		 */
		private void showMenu(MouseEvent e){
			ProjectDirBrowserMenu menuCreator = new ProjectDirBrowserMenu(browser);
			JPopupMenu popup = new JPopupMenu();
			JMenuItem[] items = menuCreator.getMenuItems();
			if(items != null){
				for(int i=0; i<items.length; i++){
					if(items[i] == null){
						// no separator at the very end of the menu
						if(i != items.length-1)
							popup.addSeparator();
					}else{
						popup.add(items[i]);
					}
				}
				// No menu is shown when the creator returns no item array.
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	
	class MyTreeModelListener implements TreeModelListener{
		public void treeNodesChanged(TreeModelEvent e){
			DefaultMutableTreeNode node;
			node = (DefaultMutableTreeNode)e.getTreePath().getLastPathComponent();
			
			/*
			 * If the event lists children, then the changed
			 * node is the child of the node we've already
			 * gotten. Otherwise, the changed node and the
			 * specified node are the same.
			 */
			try{
				int index = e.getChildIndices()[0];
				node = (DefaultMutableTreeNode)(node.getChildAt(index));
			}catch(NullPointerException exc){
			}
		}
		
		public void treeNodesInserted(TreeModelEvent e){
		
		}
		public void treeNodesRemoved(TreeModelEvent e){
		
		}
		public void treeStructureChanged(TreeModelEvent e){
		
		}
	}
	
	/**
	 * this method imports xml document given its file handle and
	 * a current node to import to.
	 */
	private void importSub(File specFile, ProjectDirBrowserNode currNode){
		// A null suffix makes importSub use "_" for clashing names.
		importSub(specFile, currNode, null);
	}
	
	/**
	 * Copies the directories named in the spec's project elements from the spec's folder into
	 * currNode's directory. It then appends clones of those elements under currNode's element,
	 * saves the document and rebuilds the panel. A name already taken gets clashSuffix on both the
	 * directory copy and the element.
	 */
	private void importSub(File specFile, ProjectDirBrowserNode currNode, String clashSuffix){
		if(clashSuffix == null)
			clashSuffix = "_";
		
		// An unreadable spec, a missing root or a spec with no project elements is logged and
		// nothing is changed.
		Document document = XMLUtils.getDocumentFromFile(specFile);
		if(document==null){
			logger.error("invalid specfile: "+specFile.getAbsolutePath());
			return;
		}
		Element root = document.getRootElement();
		if(root==null){
			logger.error("invalid specfile: "+specFile.getAbsolutePath());
			return;
		}
		List projects = root.getChildren("project");
		// append all files/directories to the current base directory
		// the subdirectory names must be distinct if the newly imported projects
		// already exist. if so, then automatic suffixes should be added.
		if(projects == null || projects.size()==0){
			logger.error("no projects in "+specFile.getAbsolutePath());
			return;
		}
		// Every entry next to the spec file is examined; only directories whose name equals a
		// decoded project name are copied.
		File[] files = specFile.getParentFile().listFiles();
		if(files==null || files.length==0){
			return;
		}
		Element parentElement = currNode.getProjectElement();
		if(parentElement==null)
			return;
		logger.debug("parent dir: "+currNode.getProjectInfo().getProjectDirectory());
		
		File baseDir = new File(currNode.getProjectInfo().getProjectDirectory());
		// Listed once, before copying, so the clash checks here and in the element loop see only
		// names that were there before the import.
		File[] subfiles = baseDir.listFiles();
		for(int i=0;i<files.length;i++){
			if(files[i].isDirectory()){
				boolean inSpec = false;
				for(int j=0;j<projects.size();j++){
					String nam = MyElement.decode(((Element)projects.get(j)).getChild("name").getTextTrim());
					if(nam.equals(files[i].getName()))
						inSpec = true;
				}
				String suffix = "";
				for(int j=0;j<subfiles.length;j++){
					if(subfiles[j].getName().equals(files[i].getName()))
						suffix = clashSuffix;
				}
				if(inSpec){
					boolean copied = true;
					// E.g. spec at /ex/spec.xml naming "alpha" with /w/alpha already present:
					// /ex/alpha is copied as /w/alpha_.
					if(suffix.length()!= 0){
						copied = Utils.copyDir(files[i], baseDir, files[i].getName() + suffix);
					}else{
						copied = Utils.copyDir(files[i], baseDir, false);
					}
					// A failed copy is only logged; the element is still added below.
					if(!copied){
						logger.warn("failed copy");
					}
				}	
			}
		}
		// then append the imported projects to the current node;
		// names that already exist there get the suffix appended
		for(int i=0;i<projects.size();i++){
			// Cloned because the element belongs to the parsed spec document and JDOM will not
			// reparent an attached element.
			Element elem = (Element)((Element)projects.get(i)).clone();
			List li = parentElement.getChildren();
			boolean found = false;
			// Compares the raw name text with the names of existing children of the target
			// element.
			for(int il=0;il<li.size();il++){
				Element el = (Element)li.get(il);
				String existing = el.getChildTextTrim("name");
				if(existing!=null && existing.equals(elem.getChildTextTrim("name"))){
					found = true;
					break;
				}
			}
			// the directory of that name was there before, so the copy got the suffix
			for(int j=0;j<subfiles.length;j++){
				if(subfiles[j].getName().equals(MyElement.decode(elem.getChildTextTrim("name"))))
					found = true;
			}
			if(found){
				// The suffix is appended to the stored name text, e.g. "alpha" becomes "alpha_",
				// matching the renamed directory copy.
				elem.getChild("name").setText(elem.getChildTextTrim("name")+clashSuffix);
			}
			parentElement.addContent(elem);
		}
		// Saved and rebuilt at once, so the imported entries appear as nodes.
		saveMyProjectsDocument();
		recreate();
	}

	/**
	 * On Windows, "cmd.exe /c start cmd.exe" opens a new console window; elsewhere xterm is run.
	 * Each runs through MyThread with a File for the project directory.
	 */
	protected void openDirByPrompt(String path){
		if(System.getProperty("os.name").toLowerCase().startsWith("windows")){
			new MyThread("cmd.exe /c start cmd.exe","",new File(path));
		}else{
			new MyThread("xterm","",new File(path));
		}
	}
	
	/**
	 * Opens the directory in Explorer on Windows and in Konqueror otherwise, with the path passed
	 * through Utils.getPathDQ; the key binding exists only on Windows and Linux.
	 */
	protected void openDir(String path){
		if(System.getProperty("os.name").toLowerCase().startsWith("windows")){
			new MyThread("explorer "+Utils.getPathDQ(path));
		}else{
			new MyThread("konqueror "+Utils.getPathDQ(path));
		}
	}
}
