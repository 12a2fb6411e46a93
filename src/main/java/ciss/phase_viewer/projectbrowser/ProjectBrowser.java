package ciss.phase_viewer.projectbrowser;

import ciss.phase_viewer.jdom.XMLUtils;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The window of an opened project: it shows the ProjectManipulator of the project's type. When one
 * window is reused for several projects, its menu switches between the projects opened in it.
 */
public class ProjectBrowser extends InternalFrameChase {
	private static Logger logger = Logger.getLogger(ProjectBrowser.class.getName());

	private ProjectManipulator manipulator;
	/**
	 * Every manipulator shown in this window, in order of registration; never holds one twice.
	 */
	private Vector manipulators = new Vector();
	private JMenu projectsMenu;
	private ProjectDirBrowserNode node;

	public ProjectBrowser(Dimension size, ProjectInfo info){
		super(info.getProjectName(), true, true, true, true, size);
		addInternalFrameListener(new InternalFrameAdapter(){
			public void internalFrameClosed(InternalFrameEvent e){
				// Only a node still pointing to this window is cleared; a node whose project was
				// opened in another window keeps that one.
				if(node != null && node.getProjectBrowser() == ProjectBrowser.this)
					node.setProjectBrowser(null);
			}
		});
	}

	/**
	 * Reads the project list; a missing or unreadable list is replaced by one holding only the
	 * root, which is written at once (with its directory).
	 */
	public static Document getDocument(File file){
		Document doc = null;
		if(file.exists()){
			doc = XMLUtils.getDocumentFromFile(file);
		}
		if(doc == null){
			logger.info("creating "+file.getAbsolutePath());
			// The root's children are "project" elements; it starts expanded and unselected, and
			// its type is "root".
			Element root = new Element("projects");
			root.setAttribute(new Attribute("display", "true"));
			root.setAttribute(new Attribute("hassub", "true"));
			root.setAttribute(new Attribute("subident", "project"));
			root.setAttribute(new Attribute("shouldbevisible", "true"));
			root.setAttribute(new Attribute("selected", "false"));
			root.addContent(new Element("type").setText("root"));
			doc = new Document(root);
			// The list's directory may not exist yet, so it is made before the save.
			file.getAbsoluteFile().getParentFile().mkdirs();
			XMLUtils.saveDocumentTo(doc, file.getAbsolutePath());
		}
		return doc;
	}

	/** Shows the manipulator in this window in place of the one shown before. */
	public void setProjectManipulator(ProjectManipulator manipulator){
		// The first call has nothing to remove.
		if(this.manipulator != null)
			getContentPane().remove(this.manipulator);
		this.manipulator = manipulator;
		getContentPane().add(manipulator, BorderLayout.CENTER);
		setTitle(manipulator.getProjectInfo().getProjectName());
		// The swapped content must be laid out again, or the new manipulator is not sized until
		// the next layout.
		getContentPane().validate();
		repaint();
	}

	/**
	 * Keeps the manipulator so that the window can switch back to it; once a window holds more
	 * than one, its "projects" menu lists them.
	 */
	public void registerProjectManipulators(final ProjectManipulator manipulator){
		// Registering the same manipulator again adds no second menu item.
		if(manipulators.contains(manipulator))
			return;
		manipulators.addElement(manipulator);
		// The menu collects every project from the first one, but the bar is set only once a
		// second is registered: a window with one project has no menu bar.
		if(projectsMenu == null){
			projectsMenu = new JMenu("projects");
		}
		JMenuItem item = new JMenuItem(manipulator.getProjectInfo().getProjectName());
		item.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setProjectManipulator(manipulator);
			}
		});
		projectsMenu.add(item);
		// The bar is set once; later items go into the same menu.
		if(manipulators.size() > 1 && getJMenuBar() == null){
			JMenuBar bar = new JMenuBar();
			bar.add(projectsMenu);
			setJMenuBar(bar);
		}
	}

	/** The tree node this window was opened from; it forgets this window when it is closed. */
	public void setAssociatedNode(ProjectDirBrowserNode node){
		this.node = node;
	}
}
