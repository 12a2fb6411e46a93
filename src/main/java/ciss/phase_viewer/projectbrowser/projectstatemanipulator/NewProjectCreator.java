/*
 * Gathers a name, a type and a comment in a small form and turns them into a project on disk, in
 * the project list and in the tree. The OK button and the Enter key in the name field both run
 * create(). create() checks the name, makes the directory, builds the element from it with
 * ProjectBrowserUtils, and puts a node for it under the parent. It then saves the list, closes the
 * dialog and passes the new name to the registered listeners. Subclasses change only the element
 * name through getElementName().
 */
package ciss.phase_viewer.projectbrowser.projectstatemanipulator;

import ciss.phase_viewer.jdom.MyElement;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.projectbrowser.ProjectBrowserUtils;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * The dialog that creates a project under a node: on OK it makes the project's directory, adds its
 * element to the project list and its node to the tree, saves the list and tells the listeners.
 */
public class NewProjectCreator extends InternalFrameChase {
	private static Logger logger = Logger.getLogger(NewProjectCreator.class.getName());

	protected ProjectDirBrowserNode parent;
	protected ProjectDirBrowser browser;
	private Vector listeners = new Vector();
	private JTextField nameField = new JTextField(20);
	private JComboBox typeBox = new JComboBox(new String[]{"phase", "ekcal", "chase project"});
	private JTextField commentField = new JTextField(20);
	private JLabel message = new JLabel(" ");

	public NewProjectCreator(ProjectDirBrowserNode parent, ProjectDirBrowser browser){
		this("new project", parent, browser);
	}

	protected NewProjectCreator(String title, ProjectDirBrowserNode parent, ProjectDirBrowser browser){
		super(title+" in "+parent.getProjectInfo().getProjectName(), true, true, false, false, new Dimension(360, 170));
		this.parent = parent;
		this.browser = browser;
		JPanel fields = new JPanel(new GridLayout(3, 2));
		fields.add(new JLabel("name"));
		fields.add(nameField);
		fields.add(new JLabel("type"));
		fields.add(typeBox);
		fields.add(new JLabel("comment"));
		fields.add(commentField);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				create();
			}
		});
		// Enter in the name field submits the dialog just as OK does.
		nameField.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				create();
			}
		});
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(fields, BorderLayout.NORTH);
		getContentPane().add(message, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Each time the frame becomes active, focus returns to the name field, so the user can
		// type at once.
		addInternalFrameListener(new InternalFrameAdapter(){
			public void internalFrameActivated(InternalFrameEvent e){
				nameField.requestFocusInWindow();
			}
		});
	}

	public void addProjectStateChangeListener(ProjectStateChangeListener listener){
		listeners.addElement(listener);
	}

	/** The name of the new element. */
	protected String getElementName(){
		// NewSubProjectCreator returns "subproject" here; ProjectBrowserUtils.getElement adds the
		// hassub and subident attributes only for "project".
		return "project";
	}

	private void create(){
		String name = nameField.getText().trim();
		// The name must be a single directory name, since both '/' and the platform separator are
		// refused. For example, "a/b" is rejected even where the separator is '\'. The name is
		// trimmed first, so "  run1 " becomes "run1".
		if(name.length() == 0 || name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0){
			message.setText("give a name for the directory.");
			return;
		}
		File dir = new File(parent.getProjectInfo().getProjectDirectory(), name);
		// An existing directory is refused rather than taken over, so the dialog stays open with a
		// message and nothing is changed.
		if(dir.exists()){
			message.setText(dir.getAbsolutePath()+" exists.");
			return;
		}
		// mkdirs also creates the parent's directory if it is missing; on failure the dialog stays
		// open.
		if(!dir.mkdirs()){
			message.setText("could not create "+dir.getAbsolutePath());
			return;
		}
		// getElement lists the directory's subdirectories as subprojects; a directory that was
		// just made has none. It sets the type to "phase", which the next line replaces with the
		// chosen type.
		Element elem = ProjectBrowserUtils.getElement(dir, getElementName());
		elem.getChild("type").setText(MyElement.encode((String)typeBox.getSelectedItem()));
		elem.addContent(new Element("comment").setText(MyElement.encode(commentField.getText())));
		ProjectDirBrowserNode node = new ProjectDirBrowserNode(elem, browser, false);
		// The node must be in the tree before node.getPath() gives the full path from the root
		// that the selection needs.
		browser.addObject(parent, node, true);
		browser.getTree().setSelectionPath(new TreePath(node.getPath()));
		browser.saveMyProjects();
		logger.info("created "+dir.getAbsolutePath());
		// The dialog is disposed before the listeners are told. Each listener gets the directory
		// name, not the path.
		dispose();
		ProjectStateChangeEvent ev = new ProjectStateChangeEvent(this, name);
		for(int i=0;i<listeners.size();i++){
			((ProjectStateChangeListener)listeners.get(i)).projectStateChanged(ev);
		}
	}
}
