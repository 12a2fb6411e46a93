/*
 * A Swing panel that shows a local or SFTP directory hierarchy as a JTree filled on demand, and
 * runs file actions on the selected nodes. init resolves the root directory, then createTree
 * builds the tree, a navigation row and a reload button. Expanding a node lists the directory,
 * puts subdirectories before files, and also adds the children of each subdirectory. Every tree
 * path is turned back into a file by joining node names in getFileOfPath. Create, delete, rename
 * and mkdir rebuild the tree through init, while opening remote files waits for downloadFinished
 * after a download to the temp directory.
 */
package ciss.phase_viewer.filebrowser;

import ciss.phase_viewer.mainpanel.Desk;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.filechooser.RemoteFile;
import ciss.phase_viewer.ssh.sftp.SftpEvent;
import ciss.phase_viewer.ssh.sftp.SftpListener;

import com.jcraft.jsch.ChannelSftp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

public class FileBrowserTree extends JPanel
		implements SftpListener {

	private static Logger logger = 
		Logger.getLogger(FileBrowserTree.class.getName());

	/**
	 * Values for os; UNIX makes init switch the separator to "/", and any value other than WINDOWS
	 * enables slash normalization of the initial path.
	 */
	public static final int WINDOWS = 0;
	public static final int UNIX = 1;
	private int type = WINDOWS;
	private int os = WINDOWS;
	private String initialDir;
	/**
	 * Starts as the local platform separator; init replaces it with "/" for UNIX, and
	 * getFileOfPath joins node names with it.
	 */
	private String FS = System.getProperty("file.separator");
	/**
	 * Index of the newest slot in work; it is advanced before each store, so the first listing
	 * lands in slot 1.
	 */
	private int curdir = 0;
	/**
	 * Latest directory listing, reordered in place so directories come before files.
	 */
	private RemoteFile[] templist;
	/**
	 * Each expansion or collapse stores its reordered listing in the next slot, indexed by curdir;
	 * after the last slot it starts again at slot 0.
	 */
	private RemoteFile[][] work = new RemoteFile[512][];
	private RemoteFile root;

	private JScrollPane scrollpane;
	protected JTree tree;
	private Vector listeners = new Vector();
	// default value
	private boolean isremote = false;
	/**
	 * SFTP channel handed to the RemoteFile, combo box and up-button constructors here; init reads
	 * it, so it must be set before init for the root to use it.
	 */
	private ChannelSftp c;
	/**
	 * Cleared when the global property file_browser_init_expand is "false" in any case; createTree
	 * then leaves row 0 collapsed.
	 */
	private boolean initExpand = true;
	private FileBrowserTreeListener parent;
	/**
	 * Passed to FileBrowserNode.getInstance for every node, so it selects the node class used
	 * throughout the tree.
	 */
	private String nodeClassString;
	private Vector mouseListeners = new Vector();
	private boolean useCombo = true;

	/**
	 * Pass init as false to set the channel, remote flag or transfer first and call init
	 * afterwards.
	 */
	public FileBrowserTree(int os, String initialDir,
			FileBrowserTreeListener parent, String nodeClassString,
			boolean init) {
		this.os = os;
		this.initialDir = initialDir;
		this.parent = parent;
		this.nodeClassString = nodeClassString;

		if (init)
			init();
	}

	/**
	 * Same as the other constructor, but useCombo chooses between the combo box and the up button
	 * in the navigation row.
	 */
	public FileBrowserTree(int os, String initialDir,
			FileBrowserTreeListener parent, String nodeClassString,
			boolean init, boolean useCombo) {
		this.os = os;
		this.initialDir = initialDir;
		this.parent = parent;
		this.nodeClassString = nodeClassString;
		this.useCombo = useCombo;

		if (init)
			init();
	}

	/**
	 * returns the tree inside this
	 * @return JTree
	 */
	public JTree getTree() {
		return tree;
	}
	public void setChannelSftp(ChannelSftp c) {
		this.c = c; 
	}
	public void setParent(FileBrowserTreeListener parent) {
		this.parent = parent;
	}

	/**
	 * Returns null rather than an empty array when nothing is selected, so callers must check for
	 * null.
	 */
	public RemoteFile[] getSelectedFiles() {

		TreePath[] paths = tree.getSelectionPaths();
		if (paths == null || paths.length == 0) {
			logger.info("no file selected!");
			return null;
		}

		RemoteFile[] ret = new RemoteFile[paths.length];
		for (int i = 0; i < paths.length; i++) {
			// Each path is turned into a file by joining node names; see getFileOfPath.
			ret[i] = getFileOfPath(paths[i]);
		}
		return ret;
	}
	/**
	 * Uses the first selected path; a selected plain file resolves to its parent, and no selection
	 * yields null.
	 */
	public RemoteFile getCurrentDir() {
		TreePath path = tree.getSelectionPath();
		RemoteFile f = getFileOfPath(path);
		if (f == null)
			return null;
		logger.debug("file: " + f + ", isDir: " + f.isDirectory());
		RemoteFile ret = f;
		if (! f.isDirectory()) {
			ret = (RemoteFile) f.getParentFile();
			logger.debug("dir at getcurrentdir: " + ret);
		}
		return ret;
	}
	public void setRemote(boolean isremote) {
		this.isremote = isremote;
	}

	public boolean isRemote() {
		return isremote;
	}

	/**
	 * registers a listener notified when the selection changes
	 */
	public void addFileBrowserListener(FileBrowserTreeListener fbl) {
		listeners.addElement(fbl);
	}
	/**
	 * changes the initial directory.
	 * @param initialDir String
	 */
	public void init(String initialDir) {

		this.initialDir = initialDir;
		init();
	}

	/**
	 * Records the expanded descendants of every visible row before init rebuilds the tree, then
	 * expands the same paths again in the new tree.
	 */
	public void reload() {
		Vector expanded = new Vector();
		// getExpandedDescendants returns null for a collapsed row, which is why null entries are
		// skipped below.
		for (int i = 0; i < tree.getRowCount(); i++) {
			expanded.addElement(tree.getExpandedDescendants(tree.getPathForRow(i)));
		}
		init();
		for (int i = 0; i < expanded.size(); i++) {
			Enumeration enumeration = (Enumeration) expanded.get(i);
			if (enumeration == null)
				continue;

			while (enumeration.hasMoreElements()) {
				TreePath tp = (TreePath) enumeration.nextElement();
				logger.debug("expanded path: " + tp.toString());
				tree.expandPath(tp);
				tree.scrollPathToVisible(tp);
			}
		}
	}
	/**
	 * component init
	 */
	public void init() {

		// The separator is fixed before the root is built, because the root path gets FS appended.
		if (os == UNIX) FS = "/";
		String exp = PropertiesManager.getGlobalProperties(0).getProperty(
				"file_browser_init_expand");
		if (exp != null) {
			exp = exp.trim();
			if (exp.equalsIgnoreCase("false")) {
				initExpand = false;
			}
		}
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Example: " /home//user/ " is trimmed and split into "", "home", "", "user", and the
		// non-empty parts give "/home/user". A path made only of slashes splits into an empty
		// array, so initialDir stays as it was.
		if (initialDir != null && initialDir.trim().length() != 0 && os != WINDOWS) {
			logger.debug("initialDir: " + initialDir);

			String[] array = initialDir.trim().split("/");
			String newinitdir = "";
			if (array != null && array.length != 0) {
				for (int i = 0; i < array.length; i++) {
					if (array[i].trim().length() != 0)
						newinitdir += "/" + array[i];
				}
				initialDir = newinitdir;
				logger.debug("new initdir: " + initialDir);
			}
		}

		// The root is resolved only while it is null, so later init calls keep the current root;
		// only setRoot and setNewRoot replace it.
		if (root == null) {
			// Existence is tested without the separator, but the root keeps a trailing FS, so
			// joined paths in getFileOfPath need no extra separator.
			if (initialDir != null && new RemoteFile(initialDir,c).exists()) {
				logger.debug("initial dir exists.");
				root = new RemoteFile(initialDir+FS,c);
			} else {
				logger.debug("initial dir doesn't exist / null");
				if (os == WINDOWS)
					root = new RemoteFile(System.getProperty("user.home"));
				else {
					root = new RemoteFile("/",c);
				}
			}
		}
		root.isRoot(true);
			createTree();
	}

	/**
	 * resets the root directory
	 * @param newRoot String
	 */
	public void setRoot(String newRoot) {

		// A path that does not exist is ignored silently and the tree stays as it is.
		RemoteFile test = new RemoteFile(newRoot,c);
		if (! test.exists())
			return;

		initialDir = newRoot;
		root = new RemoteFile(newRoot,c);
		root.isRoot(true);
		init();
	}

	private GlobalProperties gp = 
		PropertiesManager.getGlobalProperties(0);

	public void bootFilePropertyViewer() {
		RemoteFile[] selectedFiles = getSelectedFiles();
		if (selectedFiles != null)
			new FilePropertyViewer(selectedFiles);
	}
	/**
	 * The new file goes beside the selected file or inside the selected directory, as resolved by
	 * getNewFile, and the tree is then rebuilt.
	 */
	public void createNewFile() {
					RemoteFile file = getSelectedFiles()[0];
	
					String message = "enter new file name";
					RemoteFile newfile = getNewFile(message, file);
					if (newfile == null) {
						logger.info("canceled.");
						return;
					}
	
					try {
						if (! newfile.createNewFile())
							logger.error("failed to create file " + file);
					} catch (IOException ioe) {
					}
					init();
	}
	/**
	 * Set when a remote open starts a temp download; downloadFinished acts only while it is true
	 * and then clears it.
	 */
	private boolean bootingEditor = false;
	private boolean editor = true;
	/**
	 * Bare file names only; downloadFinished joins them to java.io.tmpdir.
	 */
	private String[] tmpFiles;
	private FileTransfer transfer;
	/**
	 * editor picks which program FileBrowserUtils starts. Local selections are opened by absolute
	 * path, directories included. For remote selections, directories are skipped and only base
	 * names are kept for the temp-file lookup.
	 */
	public void bootProgram(boolean editor) {

		this.editor = editor;
		RemoteFile[] selectedFiles = getSelectedFiles();
		if (selectedFiles == null)
			;
		else if (!isRemote()) {  // if local
			for (int i = 0; i < selectedFiles.length; i++) {
				FileBrowserUtils.bootProgram(editor, selectedFiles[i].getAbsolutePath());
			}

		} else { 

			// remote files are downloaded to tmp files first, then opened
			// in downloadFinished()

			Vector tmpvec = new Vector();
			for (int i = 0; i < selectedFiles.length; i++) {
				if (! selectedFiles[i].isDirectory())
					tmpvec.addElement(selectedFiles[i].getName());
				else 
					continue;
			}
			// If only directories were selected, no download starts.
			if (tmpvec.size() == 0) 
				return;

			// The flags are set before the download starts, so downloadFinished finds them when
			// the download completes.
			bootingEditor = true;
			tmpFiles = new String[tmpvec.size()];
			tmpvec.copyInto(tmpFiles);
			transfer.downloadToTmpFile();
		}
	}

	/**
	 * Asks for confirmation unless sftp_client_ask_delfile is exactly "false" after trimming; this
	 * check is case sensitive, unlike the expand setting in init. The tree is rebuilt even when
	 * nothing was selected or the user declined.
	 */
	public void deleteSelectedFiles() {
		boolean warn = true;
		String ask = gp.getProperty("sftp_client_ask_delfile");
		if (ask != null) {
			logger.debug("ask: " + ask);
			if (ask.trim().equals("false")) {
				warn = false;
				logger.debug("deleteing file without warning");
			} else
				logger.debug("warn");
		} else
			logger.debug("sftp_client_ask_deflfile not set, using default");

		RemoteFile[] selectedFiles = getSelectedFiles();
		if (selectedFiles != null) {
			int res = JOptionPane.YES_OPTION;
			if (warn) {
				String message = "deleting "+selectedFiles.length+" file(s) ... proceed?";
				// The confirm dialog offers yes, no and cancel; only yes leads to deletion.
				res = JOptionPane.showInternalConfirmDialog(Desk.getDesktop(),
						message);
			}
			// When warnings are off, res stays YES_OPTION, so the files are deleted.
			if (res == JOptionPane.YES_OPTION) {
				for (int i = 0; i < selectedFiles.length; i++) {
					logger.info("deleteing file: "+ selectedFiles[i].getAbsolutePath());
					boolean b = selectedFiles[i].delete();
					if (! b)
						logger.warn("failed to delete: " + selectedFiles[i].getAbsolutePath());
				}
			}
		}
		init();
	}
	public void mkdir() {
		logger.debug("running....");
		RemoteFile file = getSelectedFiles()[0];
		String message = "enter new directory name";
		// Inside a selected directory, or beside a selected file.
		RemoteFile newdir = getNewFile(message, file);
		if (newdir == null) {
			logger.info("canceled.");
			return;
		}

		// the directory is created asynchronously
		new Thread(new DirMaker(newdir)).start();
	}
	/**
	 * Runs off the event thread; the rebuild is posted back with invokeLater because init replaces
	 * Swing components. The result of mkdir is not checked, so the tree is rebuilt either way.
	 */
	class DirMaker implements Runnable {
		private RemoteFile newdir;

		protected DirMaker(RemoteFile newdir) {
			this.newdir = newdir;
			logger.debug("instantiated DirMaker");
		}
		public void run() {
			logger.info("creating new dir: " + newdir.getAbsolutePath());
			newdir.mkdir();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() { init(); }
			});
		}
	}
	public void rename() {
		RemoteFile file = getSelectedFiles()[0];
		String message = "enter new file name";
		// a directory's new name is resolved beside it, not inside it
		RemoteFile renameTo = getNewFile(message, file.isDirectory() ? (RemoteFile) file.getParentFile() : file);
		if (renameTo == null) {
			logger.info("canceled.");
			return;
		}

		new Thread(new Renamer(file, renameTo)).start();
	}
	/**
	 * On a failed rename this only logs a warning, and the tree is not rebuilt.
	 */
	class Renamer implements Runnable {
		private RemoteFile origfile, newfile;
		protected Renamer(RemoteFile origfile, RemoteFile newfile) {
			this.origfile = origfile;
			this.newfile = newfile;
		}
		public void run() {
			boolean res = origfile.renameTo(newfile);
			if (! res) {
				logger.warn("failed rename");
				return;
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() { init(); }
			});
		}
	}
	public void setFileTransfer(FileTransfer transfer) {
		this.transfer = transfer;
	}
	public void uploadFiles() {
		if (transfer != null)
			transfer.uploadFiles();
	}
	public void downloadFiles() {
		if (transfer != null)
			transfer.downloadFiles();
	}
	/**
	 * Null when nothing is selected; otherwise one absolute path for each selected file, in
	 * selection order.
	 */
	public String[] getSelectedPaths() {

		RemoteFile[] files = getSelectedFiles();

		if (files == null || files.length == 0) return null;
		String[] ret = new String[files.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = files[i].getAbsolutePath();
		}
		return ret;
	}
	/**
	 * Without a FileTransfer this reports not connected.
	 */
	public boolean isConnected() {
		if (transfer != null)
			return transfer.isConnected();
		else
			return false;
	}
	/**
	 * Returns null when the dialog is cancelled. A directory receives the new name inside it, and
	 * a file receives it as a sibling: selecting /data/a.txt with name b.txt gives /data/b.txt,
	 * while selecting /data with name sub gives /data/sub.
	 */
	private RemoteFile getNewFile(String message, RemoteFile file) {
		logger.debug("getting file name....");
		String name = JOptionPane.showInternalInputDialog(Desk.getDesktop(), message);
		logger.debug("got file name: " + name);

		if (name == null)
			return null;

		RemoteFile parent = null;
		if (! file.isDirectory())
			parent = (RemoteFile) file.getParentFile();
		else
			parent = new RemoteFile(file.getAbsolutePath(),c);
		String newfile = "";
		String fs = file.getSeparator();

		if (parent != null) {
			newfile = parent.getAbsolutePath()+fs;
			newfile += name; 
		} 
		return new RemoteFile(newfile,c);
	}
	/**
	 * creates the GUI
	 */
	private void createTree() {
		// The root gets one placeholder child so JTree shows an expand handle and fires
		// treeWillExpand; addExpandTree removes the placeholder when it fills the node.
		FileBrowserNode treenode = FileBrowserNode.getInstance(nodeClassString, new Object[]{root});

		tree = new JTree(treenode);
		tree.setSelectionRow(0);
		// set node temporarily to store actual files
		FileBrowserNode placeholder = FileBrowserNode.getInstance(nodeClassString, new Object[]{""});
		treenode.add(placeholder);

		// Expanding fills the node's children; collapsing only refreshes the parent's listing in
		// work and changes no nodes.
		tree.addTreeWillExpandListener(new TreeWillExpandListener(){ //builds subdir list when a node is expanded
					public void treeWillExpand(TreeExpansionEvent e){
						TreePath tp = e.getPath();
						RemoteFile file= getFileOfPath(tp);
						addExpandTree(tp, file);
					}
					public void treeWillCollapse(TreeExpansionEvent e){
						// Collapsing the root has no parent path, so getFileOfPath returns null
						// and updateDirectory stores a one-element array.
						TreePath tp = e.getPath().getParentPath();
						RemoteFile file= getFileOfPath(tp);
						updateDirectory(tp, file);
					}
				});

		tree.addTreeSelectionListener(new TreeSelectionListener() {
					public void valueChanged(TreeSelectionEvent e) {
						notifyListeners();
					}
				});
		tree.addMouseListener(new MouseListenerTree(this));

		tree.addKeyListener(new KeyListenerTree(this));
		// Clears the previous navigation row and scroll pane, so repeated init calls do not stack
		// components.
		removeAll();

		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

		if (useCombo) {
			ComboBoxFileBrowser combo = new ComboBoxFileBrowser(this, c);
			p.add(combo);
		} else {
			BtnUp up = new BtnUp(this, c);
			p.add(up);
		}

		JButton btnreload = new JButton("reload");
		p.add(btnreload);

		add(p);

		scrollpane = new JScrollPane(tree);
		add(scrollpane);
		// Expanding row 0 fires the will-expand listener, which lists the root's first level
		// straight away.
		if (initExpand)
			tree.expandRow(0);
		revalidate();
		btnreload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reload();
			}
		});
	}

	/**
	 * Runs on every selection change and sends one event to the listeners in the order they
	 * registered.
	 */
	private void notifyListeners() {
		FileBrowserEvent fbe = new FileBrowserEvent(this);
		for (int i = 0; i < listeners.size(); i++) {
			((FileBrowserTreeListener)listeners.elementAt(i)).directoryHasChanged(fbe);
		}
	}
	/**
	 * The listing is sorted with Arrays.sort and then split into directories and files, keeping
	 * sort order within each group. For example, if the sorted listing is [a.txt, b, c] and b and
	 * c are directories, the result is [b, c, a.txt].
	 */
	private void addExpandTree(TreePath tp, RemoteFile file) {

		if (file == null)
			return;

		FileBrowserNode node = ((FileBrowserNode)tp.getLastPathComponent());
		logger.debug("at addExpandTree: " + node.toString());
		if (node == null) return;

		if(file.isDirectory()){
			templist=(RemoteFile[])file.listFiles();
			// An empty or unreadable directory returns here and keeps its existing children.
			if (templist == null || templist.length == 0) return;
			Arrays.sort(templist);

			Vector dirs = new Vector();
			Vector fil = new Vector();
			for (int i = 0; i < templist.length; i++) {
				if (templist[i].isDirectory())
					dirs.add(templist[i]);
				else
					fil.add(templist[i]);
			}
			// templist can be overwritten in place because dirs and fil still hold every element.
			int count = 0;
			for (int i = 0; i < dirs.size(); i++) {
				templist[count] = (RemoteFile) dirs.get(i);
				count++;
			}
			for (int i = 0; i < fil.size(); i++) {
				templist[count] = (RemoteFile) fil.get(i);
				count++;
			}

			// work is used as a ring; after its last slot the index wraps to 0.
			curdir = (curdir + 1) % work.length;
			work[curdir]=templist;
			logger.debug("templist");
			for (int i = 0; i < templist.length; i++) {
				logger.debug("templist: " + templist[i].getAbsolutePath());
			}
			// Removes the placeholder or the previous children before adding the fresh listing.
			node.removeAllChildren();
			for(int i=0; i < work[curdir].length; i++){
				FileBrowserNode temp= FileBrowserNode.getInstance(nodeClassString, new Object[]{work[curdir][i]});

				logger.debug("at addExpandTree: " + temp.toString());
				node.add(temp);
				// Each subdirectory also gets its own sorted children, so it shows an expand
				// handle; they are replaced when that subdirectory is expanded. This costs one
				// extra listing for each subdirectory.
				if(work[curdir][i].isDirectory()){
					file = work[curdir][i];
					RemoteFile[] files = (RemoteFile[])file.listFiles();
					if (files == null || files.length == 0)
						continue;
					Arrays.sort(files);
					for (int j = 0; j < files.length; j++) {
						FileBrowserNode tempsub= FileBrowserNode.getInstance(nodeClassString, new Object[]{files[j]});
						logger.debug("tempsub: " + tempsub.toString());
						temp.add(tempsub);
					}
				}
			}
		}
	}

	// this method does not actually show directory, but 
	// updates it
	private void updateDirectory(TreePath tp,RemoteFile file){

		// Rebuilds the directories-first listing into the next work slot without sorting it and
		// without touching any tree node. A null file still advances curdir and stores a
		// one-element array.
		if (file == null) {
			templist = new RemoteFile[1];
			curdir = (curdir + 1) % work.length;
			work[curdir]=templist;
			return;
		}
		FileBrowserNode node = (FileBrowserNode) tp.getLastPathComponent();

		if (node == null) return;

		if (file.isDirectory()) {
			templist=(RemoteFile[])file.listFiles();
			if (templist == null || templist.length == 0) return;
			// curdir advances only when the listing is non-empty; empty or null listings leave
			// work unchanged.
			curdir = (curdir + 1) % work.length;

			Vector dirs = new Vector();
			Vector files = new Vector();
			for (int i = 0; i < templist.length; i++) {
				if (templist[i].isDirectory())
					dirs.add(templist[i]);
				else
					files.add(templist[i]);
			}
			int count = 0;
			for (int i = 0; i < dirs.size(); i++) {
				templist[count] = (RemoteFile) dirs.get(i);
				count++;
			}
			for (int i = 0; i < files.size(); i++) {
				templist[count] = (RemoteFile) files.get(i);
				count++;
			}

			work[curdir]=templist;


		}
	}

	/**
	 * Joins the text of each node after the root, separated by FS, with none after the last. For
	 * example, root "/home/user/" followed by nodes "docs" and "a.txt" gives
	 * "/home/user/docs/a.txt". A null path yields null.
	 */
	private RemoteFile getFileOfPath(TreePath treepath){//builds the file for the absolute path of the given tree path
		if (treepath == null) return null;
		String string = treepath.getPathComponent(0).toString();

		// A root shown without a trailing separator gets one, so the first child name is not glued
		// to it.
		if (!string.trim().endsWith(FS))
			string += FS;
		int count = treepath.getPathCount();
		for (int i = 1; i < count; i++) {
			string += treepath.getPathComponent(i).toString();
			if (i+1 == count) break;
			string += FS;
		}
		logger.debug("subdirlist: " + string);
		return new RemoteFile(string, c);
	}

	protected RemoteFile getCurrentRoot() {
		return root;
	}
	/**
	 * Rebuilds through createTree instead of init, so initialDir, FS and the expand setting are
	 * not read again.
	 */
	protected void setNewRoot(RemoteFile newRoot) {
		root = newRoot;
		root.isRoot(true);
		createTree();
	}

	protected ChannelSftp getChannelSftp() {
		return c;
	}
	/**
	 * Upload completion needs no action from this tree.
	 */
	public void uploadFinished(SftpEvent e) {
	}
	/**
	 * Acts only after bootProgram has started a temp download. Each stored name is opened from
	 * java.io.tmpdir using the local separator, and then the flag is cleared.
	 */
	public void downloadFinished(SftpEvent e) {
		if (bootingEditor && tmpFiles != null && tmpFiles.length != 0) {
			String dir = System.getProperty("java.io.tmpdir") + System.getProperty("file.separator");
			for (int i = 0; i < tmpFiles.length; i++) {
				FileBrowserUtils.bootProgram(editor, dir + tmpFiles[i]);
			}
			bootingEditor = false;
		}
	}
}
