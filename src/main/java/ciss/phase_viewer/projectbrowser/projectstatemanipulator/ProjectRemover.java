/*
 * Asks for confirmation before removing a node's project, with a checkbox that decides whether its
 * directory is deleted as well. On OK, remove() works through several steps. It closes the
 * project's open window, selects the node and removes it through the browser, and drops it from
 * the parent's ProjectInfo. It then deletes the directory if asked, saves the list and tells the
 * listeners which parent is left.
 */
package ciss.phase_viewer.projectbrowser.projectstatemanipulator;

import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.projectbrowser.ProjectBrowser;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * The dialog that removes a project or subproject: on OK its window is closed, its node and
 * element are removed, its directory is deleted (unless unchecked), the list is saved and the
 * listeners are told.
 */
public class ProjectRemover extends InternalFrameChase {
	private static Logger logger = Logger.getLogger(ProjectRemover.class.getName());

	private ProjectDirBrowserNode node;
	private ProjectDirBrowser browser;
	private Vector listeners = new Vector();
	/**
	 * Checked by default, so the directory goes unless the user unchecks it.
	 */
	private JCheckBox deleteDir = new JCheckBox("delete its directory", true);

	public ProjectRemover(String title, ProjectDirBrowserNode node, ProjectDirBrowser browser){
		super(title, true, true, false, false, new Dimension(420, 130));
		this.node = node;
		this.browser = browser;
		ProjectInfo info = node.getProjectInfo();
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				remove();
			}
		});
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				dispose();
			}
		});
		JPanel center = new JPanel(new BorderLayout());
		center.add(new JLabel(title+" `"+info.getProjectName()+"' ("+info.getProjectDirectory()+")?"), BorderLayout.NORTH);
		center.add(deleteDir, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	public void addProjectStateChangeListener(ProjectStateChangeListener listener){
		listeners.addElement(listener);
	}

	private void remove(){
		ProjectInfo info = node.getProjectInfo();
		File dir = new File(info.getProjectDirectory());
		// The window is looked up by the node's element, so it is found even if the window was
		// opened from an earlier node for the same element.
		ProjectBrowser pb = node.getProjectBrowser();
		if(pb != null)
			pb.dispose();
		ProjectDirBrowserNode parent = (ProjectDirBrowserNode)node.getParent();
		// The node is selected before removeCurrentNode is called, which ties the removal to this
		// node.
		browser.getTree().setSelectionPath(new TreePath(node.getPath()));
		browser.removeCurrentNode();
		// A node without a parent has no parent info to update, and its event carries null.
		if(parent != null){
			parent.getProjectInfo().removeSubProjectInfo(info);
			browser.getTree().setSelectionPath(new TreePath(parent.getPath()));
		}
		// A failed delete is only logged; the node is already gone and the list is still saved.
		if(deleteDir.isSelected() && !delete(dir))
			logger.error("could not delete "+dir.getAbsolutePath());
		browser.saveMyProjects();
		dispose();
		ProjectStateChangeEvent ev = new ProjectStateChangeEvent(this, parent == null ? null : parent.toString());
		for(int i=0;i<listeners.size();i++){
			((ProjectStateChangeListener)listeners.get(i)).projectStateChanged(ev);
		}
	}

	private static boolean delete(File file){
		// listFiles gives null for a plain file, which is then just deleted. Children go first
		// because File.delete fails on a non-empty directory. Only the top-level result is
		// returned, so a child that stays behind shows up as this delete failing.
		File[] files = file.listFiles();
		// a link is removed, not what it points to
		if(files != null && !Files.isSymbolicLink(file.toPath())){
			for(int i=0;i<files.length;i++){
				delete(files[i]);
			}
		}
		return file.delete();
	}
}
