/*
 * Drives ProjectDirBrowser as the GUI would, on the Swing event thread: creating, renaming,
 * copying, cutting, pasting, removing, exporting and importing projects. Each test checks the
 * directories under a temporary root and the entries in the saved project list. showDesk puts the
 * shared desktop in a frame and records the localhost basedir and MY_PROJECTS. setUp points both
 * at a new root, and restart builds a fresh browser. Dialogs are answered by finding their
 * components in the desktop or the open windows and clicking them. Actions that wait for a dialog
 * are started with invokeLater or from a helper thread, so the test thread stays free to answer.
 */
package ciss.phase_viewer.projectbrowser.projectdirbrowser;

import static org.junit.Assert.*;

import ciss.phase_viewer.atomcoord.io.ImportExportDialogTest;
import ciss.phase_viewer.common.MyThread;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.jdom.MyElement;
import ciss.phase_viewer.jdom.XMLUtils;
import ciss.phase_viewer.jobcontrol.JobController;
import ciss.phase_viewer.mainpanel.ChaseProgressMonitor;
import ciss.phase_viewer.mainpanel.Desk;
import ciss.phase_viewer.primitiveguis.InputEditorPanel;
import ciss.phase_viewer.projectbrowser.JTreeTest;
import ciss.phase_viewer.projectbrowser.ProjectBrowser;
import ciss.phase_viewer.projectbrowser.projectstatemanipulator.NewProjectCreator;
import ciss.phase_viewer.projectbrowser.projectstatemanipulator.NewSubProjectCreator;
import ciss.phase_viewer.projectbrowser.projectstatemanipulator.ProjectRemover;
import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.hosts.HostList;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Element;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The actions of the project tree as the main window holds it: each change reaches the disk and
 * my_projects.xml.
 */
public class ProjectDirBrowserTest {

	/**
	 * Holds the desktop returned by Desk.getDesktop for the whole class, so internal frames opened
	 * by the browser have a showing parent.
	 */
	private static JFrame frame;
	/**
	 * MY_PROJECTS is a writable static field, so changing it affects the whole JVM. The old values
	 * are restored in hideDesk.
	 */
	private static String oldBasedir;
	private static String oldProjects;
	private File root;
	private ProjectDirBrowser browser;

	@BeforeClass
	public static void showDesk() throws Exception {
		oldBasedir = local().getProperty("basedir");
		oldProjects = ProjectDirBrowser.MY_PROJECTS;
		onEdt(new Runnable(){ public void run(){
			frame = new JFrame();
			frame.getContentPane().add(Desk.getDesktop());
			frame.setSize(900, 700);
			frame.setVisible(true);
		}});
	}

	@AfterClass
	public static void hideDesk() throws Exception {
		local().setProperty("basedir", oldBasedir);
		ProjectDirBrowser.MY_PROJECTS = oldProjects;
		// Drops the cached list document so later code does not keep using the one read from a
		// deleted temporary root.
		forgetDocument();
		onEdt(new Runnable(){ public void run(){ frame.dispose(); }});
	}

	@Before
	public void setUp() throws Exception {
		root = Files.createTempDirectory("projects").toFile();
		local().setProperty("basedir", root.getPath());
		// The list file sits inside root, so deleting root in tearDown removes it too. The first
		// test expects the browser to create it on start.
		ProjectDirBrowser.MY_PROJECTS = new File(root, ".phase-viewer/my_projects.xml").getPath();
		restart();
	}

	@After
	public void tearDown() throws Exception {
		onEdt(new Runnable(){ public void run(){
			// Every internal frame a test left open is disposed; otherwise frame() and
			// openFrames() in the next test would find it.
			JInternalFrame[] f = Desk.getDesktop().getAllFrames();
			for(int i=0;i<f.length;i++) f[i].dispose();
		}});
		delete(root);
	}

	@Test
	public void createProjectAndSubprojectThenRestart() throws Exception {
		assertTrue("made on first run", new File(ProjectDirBrowser.MY_PROJECTS).exists());
		createProject(null, "p1");
		assertTrue(new File(root, "p1").isDirectory());
		createSubProject(node("p1"), "s 1");
		assertTrue(new File(root, "p1/s 1").isDirectory());
		Element p1 = saved("p1");
		assertEquals("project", p1.getName());
		// Names are stored encoded in the list: the space in "s 1" is saved as +, which is why
		// saved() decodes with MyElement.decode.
		assertEquals("s+1", ((Element)p1.getChildren("subproject").get(0)).getChildText("name"));
		// The rebuilt browser reads only the saved list, so finding "s 1" proves the tree was
		// persisted.
		restart();
		assertNotNull("the tree is kept", node("p1", "s 1"));
	}

	@Test
	public void refusedPlaces() throws Exception {
		createProject(null, "p1");
		createSubProject(node("p1"), "s1");
		select(browser.getRootNode());
		// With the root selected, the subproject creator must open no frame; with a subproject
		// selected, the project creator must open none.
		onEdt(new Runnable(){ public void run(){ browser.bootSubProjectCreator(); }});
		select(node("p1", "s1"));
		onEdt(new Runnable(){ public void run(){ browser.bootProjectCreator(); }});
		assertEquals("no subproject under the root, no project under a subproject", 0, openFrames());
		browser.doProjectCopy(node("p1"));
		select(node("p1", "s1"));
		// The paste into a subproject is refused, but the copy buffer keeps its single entry.
		browser.doProjectPaste();
		assertEquals("kept for a later paste", 1, browser.getProjBuf().size());
		assertFalse(new File(root, "p1/s1/p1").exists());
	}

	@Test
	public void renameMovesTheDirectory() throws Exception {
		createProject(null, "p1");
		createSubProject(node("p1"), "s1");
		new File(root, "p1/s1/nfinp.data").createNewFile();
		select(node("p1"));
		// invokeLater rather than invokeAndWait, because the renamer shows an input dialog that
		// answerInputDialog must find and fill from this thread.
		SwingUtilities.invokeLater(new Runnable(){ public void run(){ browser.bootRenamer(browser.getSelectedNode()); }});
		answerInputDialog("p2");
		assertFalse(new File(root, "p1").exists());
		assertTrue(new File(root, "p2/s1/nfinp.data").exists());
		assertNotNull(saved("p2"));
		assertNull(saved("p1"));
		// The subproject's ProjectInfo must follow the move and report p2/s1 as its directory.
		assertEquals(new File(root, "p2/s1").getPath(), new File(node("p2", "s1").getProjectInfo().getProjectDirectory()).getPath());
	}

	@Test
	public void copyCutPaste() throws Exception {
		createProject(null, "p1");
		createSubProject(node("p1"), "s1");
		createProject(null, "p2");
		browser.doProjectCopy(node("p1", "s1"));
		select(node("p1"));
		// Pasting s1 into its own parent clashes with the existing name, so the copy gets a
		// trailing underscore: s1 becomes s1_.
		onEdt(new Runnable(){ public void run(){ browser.doProjectPaste(); }});
		assertTrue("a copy beside the original is suffixed", new File(root, "p1/s1_").isDirectory());
		assertTrue(new File(root, "p1/s1").isDirectory());
		// Cut and paste into p2 moves both the directory and the list entry. p1 keeps only s1, and
		// p2 gains s1_.
		browser.doProjectCut(node("p1", "s1_"));
		select(node("p2"));
		onEdt(new Runnable(){ public void run(){ browser.doProjectPaste(); }});
		assertFalse(new File(root, "p1/s1_").exists());
		assertTrue(new File(root, "p2/s1_").isDirectory());
		assertEquals(1, saved("p1").getChildren("subproject").size());
		assertEquals("s1_", ((Element)saved("p2").getChildren("subproject").get(0)).getChildText("name"));
		assertNotNull(node("p2", "s1_"));
	}

	@Test
	public void removeDeletesDirectoryAndElement() throws Exception {
		createProject(null, "p1");
		createSubProject(node("p1"), "s1");
		select(node("p1", "s1"));
		onEdt(new Runnable(){ public void run(){ browser.bootSubProjectRemover(); }});
		// ProjectRemover asks for confirmation in an internal frame, and pressing OK there
		// performs the removal.
		click(frame(ProjectRemover.class), "OK");
		assertFalse(new File(root, "p1/s1").exists());
		assertEquals(0, saved("p1").getChildren("subproject").size());
		select(node("p1"));
		onEdt(new Runnable(){ public void run(){ browser.bootProjectRemover(); }});
		click(frame(ProjectRemover.class), "OK");
		assertFalse(new File(root, "p1").exists());
		assertNull(saved("p1"));
	}

	@Test
	public void exportAndImportBack() throws Exception {
		createProject(null, "p1");
		createSubProject(node("p1"), "s1");
		new FileWriter(new File(root, "p1/s1/nfinp.data")).close();
		final File out = Files.createTempDirectory("export").toFile();
		try{
			select(node("p1"));
			SwingUtilities.invokeLater(new Runnable(){ public void run(){ browser.doProjectExport(); }});
			// The export writes the project's directory tree plus a spec.xml into the chosen
			// directory.
			chooseFile(out);
			assertTrue(new File(out, "p1/s1/nfinp.data").exists());
			assertTrue(new File(out, "spec.xml").exists());
			select(browser.getRootNode());
			SwingUtilities.invokeLater(new Runnable(){ public void run(){ browser.doProjectImport(); }});
			// Importing the exported spec.xml while p1 still exists yields the suffixed name p1_.
			chooseFile(new File(out, "spec.xml"));
			assertTrue("the clash gets a suffix", new File(root, "p1_/s1/nfinp.data").exists());
			assertNotNull(saved("p1_"));
			assertNotNull(node("p1_", "s1"));
		}finally{
			delete(out);
		}
	}

	@Test
	public void importDirectory() throws Exception {
		final File dir = Files.createTempDirectory("ext").toFile();
		try{
			// A plain directory with one subdirectory. The import is expected to make a project
			// named after the directory, with band as its subproject.
			new File(dir, "band").mkdir();
			SwingUtilities.invokeLater(new Runnable(){ public void run(){ browser.doProjectImport(); }});
			chooseFile(dir);
			assertTrue(new File(root, dir.getName()+"/band").isDirectory());
			assertEquals("band", ((Element)saved(dir.getName()).getChildren("subproject").get(0)).getChildText("name"));
			assertNotNull(node(dir.getName(), "band"));
		}finally{
			delete(dir);
		}
	}

	@Test
	public void importVersion1Directory() throws Exception {
		final File dir = Files.createTempDirectory("v1").toFile();
		try{
			new File(dir, "run/a").mkdirs();
			new File(dir, "run/a/chase.par").createNewFile();
			new File(dir, "run/b").mkdir();
			new File(dir, "empty").mkdir();
			Files.write(new File(dir, "spec.xml").toPath(), "mine".getBytes());
			// Selects the chooser filter whose description starts with CHASE. Importing the empty
			// directory must add no list entry.
			importFile(new File(dir, "empty"), "CHASE");
			assertNull("nothing to import", saved("empty"));
			importFile(new File(dir, "run"), "CHASE");
			// The spec.xml already beside the imported folder must not be overwritten by the
			// import.
			assertEquals("a spec already there is kept", "mine", new String(Files.readAllBytes(new File(dir, "spec.xml").toPath())));
			assertTrue(new File(root, "run/a/chase.par").exists());
			// run/a has a chase.par and run/b does not, so exactly one subproject is expected.
			assertEquals("only directories with a chase.par are subprojects", 1, saved("run").getChildren("subproject").size());
		}finally{
			delete(dir);
		}
	}

	@Test
	public void updateKeepsOneEntryPerSubproject() throws Exception {
		createProject(null, "p1");
		restart();
		// update on the root after a restart must not add a second entry for p1.
		browser.getRootNode().getProjectInfo().update();
		assertEquals(1, browser.getRootNode().getProjectInfo().getSubProjects().size());
	}

	@Test
	public void popupOfABrowserWithItsOwnListeners() throws Exception {
		onEdt(new Runnable(){ public void run(){
			// Built with an empty listener array instead of the boolean constructor used
			// elsewhere, and shown in its own internal frame.
			browser = new ProjectDirBrowser("projects", new ProjectDirBrowserNodeChangeListener[0]);
			JInternalFrame f = new JInternalFrame("tree");
			f.getContentPane().add(browser);
			f.setSize(300, 300);
			Desk.getDesktop().add(f);
			f.setVisible(true);
		}});
		onEdt(new Runnable(){ public void run(){
			Rectangle r = browser.getTree().getRowBounds(0);
			// A right-button press on row 0 with popupTrigger true is dispatched straight to the
			// tree. Its popup path is read from MenuSelectionManager once invokeAndWait has
			// returned.
			browser.getTree().dispatchEvent(new MouseEvent(browser.getTree(), MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, r.x+1, r.y+1, 1, true, MouseEvent.BUTTON3));
		}});
		MenuElement[] shown = MenuSelectionManager.defaultManager().getSelectedPath();
		// The selection path is cleared so the popup does not stay open into later tests.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		assertTrue("the popup menu shows its items", shown.length > 0 && ((JPopupMenu)shown[0]).getComponentCount() > 0);
	}

	@Test
	public void directoryBrowserOnOneRoot() throws Exception {
		new File(root, "x").mkdir();
		final Container[] w = new Container[1];
		onEdt(new Runnable(){ public void run(){
			w[0] = new JTreeTest();
			JTree t = (JTree)ImportExportDialogTest.find(w[0], JTree.class, null);
			for(int i=0;i<300;i++){ t.collapseRow(0); t.expandRow(0); }
			TreePath p = t.getPathForRow(0);
			// Iterating a Path yields its name elements without the file system root, so each step
			// expands one directory level below the tree's row 0.
			for(Path n : root.getAbsoluteFile().toPath()) t.expandPath(p = child(p, n.toString()));
		}});
		ListModel m = ((JList)ImportExportDialogTest.find(w[0], JList.class, null)).getModel();
		// The list's last element is expected to be x, the only child of the deepest expanded
		// directory.
		assertEquals("the list shows the deepest directory", new File(root, "x"), m.getElementAt(m.getSize()-1));
	}

	@Test
	public void aQuotedPathIsOneArgument() throws Exception {
		// openDir quotes the path the same way; touch stands in for the file manager
		File f = new File(root, "a b");
		// The test expects getPathDQ's result to keep "a b" as one argument to touch. join waits
		// for the command, so the file exists before the assertion.
		new MyThread("touch " + Utils.getPathDQ(f.getPath()), "", root).join();
		assertTrue(f.exists());
	}

	@Test
	public void samplesLoadAndOpen() throws Exception {
		onEdt(new Runnable(){ public void run(){ browser.loadSample(); }});
		assertTrue(new File(root, "Si/nfinp.data").exists());
		onEdt(new Runnable(){ public void run(){ node("Si").selectMe(); }});
		// The second selectMe checks that selecting the same node again does not open a second
		// ProjectBrowser window.
		onEdt(new Runnable(){ public void run(){ node("Si").selectMe(); }});
		ProjectBrowser pb = frame(ProjectBrowser.class);
		assertEquals("one window per project", 1, openFrames());
		assertNotNull("the job panel", ImportExportDialogTest.find(pb, JobController.class, null));
		InputEditorPanel input = (InputEditorPanel)ImportExportDialogTest.find(pb, InputEditorPanel.class, null);
		// The editor must share the project's InputInterface object itself, not a copy.
		assertSame("the input editor on the project's input", input.getInputInterface(), node("Si").getProjectInfo().getInputInterface());
		assertNotNull(input.getInputInterface().getInputInterfaceTable("structure.atom_list.atoms"));

		// A second sample load clashes with Si. The expected name is Si_ver2, not the underscore
		// suffix used by paste and import.
		onEdt(new Runnable(){ public void run(){ browser.loadSample(); }});
		assertTrue("loaded again beside the first", new File(root, "Si_ver2/nfinp.data").exists());
		assertNotNull(saved("Si_ver2"));
		onEdt(new Runnable(){ public void run(){ node("Si").selectMe(); }});
		assertEquals("the rebuilt tree still knows the open window", 1, openFrames());
		// The Si node of the rebuilt tree must still point at the window opened before.
		assertSame(pb, node("Si").getProjectBrowser());
	}

	@Test
	public void loadingWindowClosesWhenDirectoriesAreGone() throws Exception {
		createProject(null, "p1");
		createSubProject(node("p1"), "s1");
		createProject(null, "p2");
		// The directories are removed outside the browser; after the restart their entries must be
		// dropped from the tree.
		delete(new File(root, "p1"));
		delete(new File(root, "p2"));
		restart();
		assertNull("dropped from the tree", node("p1"));
		Thread.sleep(300);
		// After a 300 ms pause, waits up to 40 × 50 ms = 2 s more for every window holding a
		// ChaseProgressMonitor to close.
		for(int i=0;i<40 && loadingWindow();i++) Thread.sleep(50);
		assertFalse(loadingWindow());
	}

	/**
	 * True while any showing window contains a ChaseProgressMonitor.
	 */
	private boolean loadingWindow(){
		Window[] w = Window.getWindows();
		for(int i=0;i<w.length;i++){
			if(w[i].isShowing() && ImportExportDialogTest.find(w[i], ChaseProgressMonitor.class, null) != null) return true;
		}
		return false;
	}

	// helpers

	private static HostInfo local(){
		return HostList.getHostList().getHostInfo("localhost");
	}

	/** A new tree on the list as saved, as at the program's start. */
	private void restart() throws Exception {
		forgetDocument();
		onEdt(new Runnable(){ public void run(){ browser = new ProjectDirBrowser("projects", true); }});
	}

	private static void forgetDocument() throws Exception {
		// doc is static, so it is set with null as the instance. Clearing it makes the next
		// ProjectDirBrowser start without the previous document.
		Field doc = ProjectDirBrowser.class.getDeclaredField("doc");
		doc.setAccessible(true);
		doc.set(null, null);
	}

	private void createProject(ProjectDirBrowserNode parent, String name) throws Exception {
		select(parent);
		onEdt(new Runnable(){ public void run(){ browser.bootProjectCreator(); }});
		fill(frame(NewProjectCreator.class), name);
	}

	private void createSubProject(ProjectDirBrowserNode parent, String name) throws Exception {
		select(parent);
		onEdt(new Runnable(){ public void run(){ browser.bootSubProjectCreator(); }});
		fill(frame(NewSubProjectCreator.class), name);
	}

	/**
	 * Types the name into the first text field found in the creator frame, then presses OK.
	 */
	private void fill(final Container c, final String name) throws Exception {
		onEdt(new Runnable(){ public void run(){ ((JTextField)ImportExportDialogTest.find(c, JTextField.class, null)).setText(name); }});
		click(c, "OK");
	}

	private void click(final Container c, final String text) throws Exception {
		onEdt(new Runnable(){ public void run(){ ((JButton)ImportExportDialogTest.find(c, JButton.class, text)).doClick(); }});
	}

	/**
	 * A null node clears the selection, which createProject uses to create a top-level project.
	 */
	private void select(final ProjectDirBrowserNode node) throws Exception {
		onEdt(new Runnable(){ public void run(){
			if(node == null) browser.getTree().clearSelection();
			else browser.getTree().setSelectionPath(new TreePath(node.getPath()));
		}});
	}

	/**
	 * Walks from the root one name per level, matching children by toString. Returns null as soon
	 * as a level has no match; with duplicate names the last match wins, and no names gives the
	 * root itself.
	 */
	private ProjectDirBrowserNode node(String... names){
		ProjectDirBrowserNode n = browser.getRootNode();
		for(int i=0;i<names.length && n!=null;i++){
			ProjectDirBrowserNode next = null;
			for(int j=0;j<n.getChildCount();j++){
				if(n.getChildAt(j).toString().equals(names[i])) next = (ProjectDirBrowserNode)n.getChildAt(j);
			}
			n = next;
		}
		return n;
	}

	/** The project element of that name under the saved list's root. */
	private Element saved(String name){
		// Parses the list file from disk on every call, so it shows what was written, not what the
		// browser holds in memory.
		Element r = XMLUtils.getDocumentFromFile(new File(ProjectDirBrowser.MY_PROJECTS)).getRootElement();
		for(Iterator it = r.getChildren("project").iterator(); it.hasNext();){
			Element e = (Element)it.next();
			if(MyElement.decode(e.getChildText("name")).equals(name)) return e;
		}
		return null;
	}

	/** The open internal frame of that class. */
	private <T> T frame(Class<T> c){
		JInternalFrame[] f = Desk.getDesktop().getAllFrames();
		for(int i=0;i<f.length;i++){
			// Closed frames are skipped. fail throws when none matches, so callers never receive
			// the null.
			if(c.isInstance(f[i]) && !f[i].isClosed()) return c.cast(f[i]);
		}
		fail("no "+c.getName());
		return null;
	}

	private int openFrames(){
		int n = 0;
		JInternalFrame[] f = Desk.getDesktop().getAllFrames();
		for(int i=0;i<f.length;i++){
			if(!f[i].isClosed()) n++;
		}
		return n;
	}

	/** Answers the internal input dialog on the desktop, then waits for the caller to finish. */
	private void answerInputDialog(final String text) throws Exception {
		// Searches the desktop up to 100 times, 50 ms apart (about 5 s), for the option pane; each
		// lookup runs on the event thread.
		final JOptionPane[] pane = new JOptionPane[1];
		for(int i=0;i<100 && pane[0]==null;i++){
			Thread.sleep(50);
			onEdt(new Runnable(){ public void run(){ pane[0] = (JOptionPane)ImportExportDialogTest.find(Desk.getDesktop(), JOptionPane.class, null); }});
		}
		assertNotNull(pane[0]);
		onEdt(new Runnable(){ public void run(){
			((JTextField)ImportExportDialogTest.find(pane[0], JTextField.class, null)).setText(text);
			((JButton)ImportExportDialogTest.find(pane[0], JButton.class, "OK")).doClick();
		}});
		// This empty invokeAndWait returns only after the events queued before it, including those
		// from the OK click, have been handled.
		onEdt(new Runnable(){ public void run(){} });
	}

	/** Imports the file through the import dialog with the filter whose description starts so, and throws what the import throws. */
	private void importFile(File file, String filter) throws Exception {
		final Exception[] thrown = new Exception[1];
		// doProjectImport runs through invokeAndWait on a helper thread, so the test thread stays
		// free to approve the file chooser. Any exception is carried back through thrown and
		// rethrown after join.
		Thread t = new Thread(new Runnable(){ public void run(){
			try{
				onEdt(new Runnable(){ public void run(){ browser.doProjectImport(); }});
			}catch(Exception e){
				thrown[0] = e;
			}
		}});
		t.start();
		chooseFile(file, filter);
		t.join();
		if(thrown[0] != null) throw thrown[0];
	}

	/**
	 * Returns p extended by the child whose toString equals name, or fails the test.
	 */
	private static TreePath child(TreePath p, String name){
		TreeNode n = (TreeNode)p.getLastPathComponent();
		for(int i=0;i<n.getChildCount();i++){
			if(n.getChildAt(i).toString().equals(name)) return p.pathByAddingChild(n.getChildAt(i));
		}
		fail("no "+name+" in "+p);
		return null;
	}

	private void chooseFile(File file) throws Exception {
		chooseFile(file, null);
	}

	/** Approves the file chooser dialog with the file, then waits for the caller to finish. */
	private void chooseFile(final File file, final String filter) throws Exception {
		final JFileChooser[] chooser = new JFileChooser[1];
		// Looks through every showing window, up to 100 tries 50 ms apart, because the chooser is
		// not searched for on the desktop but in any window.
		for(int i=0;i<100 && chooser[0]==null;i++){
			Thread.sleep(50);
			onEdt(new Runnable(){ public void run(){
				Window[] w = Window.getWindows();
				for(int j=0;j<w.length;j++){
					if(w[j].isShowing() && ImportExportDialogTest.find(w[j], JFileChooser.class, null) != null) chooser[0] = (JFileChooser)ImportExportDialogTest.find(w[j], JFileChooser.class, null);
				}
			}});
		}
		assertNotNull(chooser[0]);
		onEdt(new Runnable(){ public void run(){
			FileFilter[] ff = chooser[0].getChoosableFileFilters();
			// When several filters share the prefix, the last one is set; a null filter leaves the
			// chooser's current filter alone.
			for(int i=0;i<ff.length && filter!=null;i++){
				if(ff[i].getDescription().startsWith(filter)) chooser[0].setFileFilter(ff[i]);
			}
			chooser[0].setSelectedFile(file);
			// approveSelection makes the chooser return APPROVE_OPTION to the code that showed it,
			// with the file set above as its selection.
			chooser[0].approveSelection();
		}});
		onEdt(new Runnable(){ public void run(){} });
	}

	/**
	 * invokeAndWait throws an Error when called on the event thread, so onEdt can only be used
	 * from other threads, such as the test thread or the import helper thread.
	 */
	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Deletes depth-first. A symbolic link to a directory is removed as a link without descending
	 * into its target, and failed deletions only make File.delete return false.
	 */
	private static void delete(File f){
		File[] files = f.listFiles();
		if(files != null && !Files.isSymbolicLink(f.toPath())){
			for(int i=0;i<files.length;i++) delete(files[i]);
		}
		f.delete();
	}
}
