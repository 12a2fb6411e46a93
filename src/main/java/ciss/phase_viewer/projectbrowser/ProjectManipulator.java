package ciss.phase_viewer.projectbrowser;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * The project specific viewer shown in a ProjectBrowser: tabs, the first of which describes the
 * project. A tab that is a ReloadListener is reloaded when it is chosen.
 */
public class ProjectManipulator extends JPanel {
	private static Logger logger = Logger.getLogger(ProjectManipulator.class.getName());

	protected ProjectInfo info;
	protected JTabbedPane tabs = new JTabbedPane();

	protected ProjectManipulator(ProjectInfo info){
		this.info = info;
		setLayout(new BorderLayout());
	}

	/**
	 * The manipulator for the project's type; null for the root and for types with nothing to
	 * show.
	 */
	public static ProjectManipulator createProjectManipulator(ProjectInfo info){
		String type = info.getProjectType();
		// The type must not be null. Only these types have a viewer; anything else, the root
		// included, gets null.
		if(type.equals("phase") || type.equals("ekcal")){
			return new PhaseProjectManipulator(info);
		}else if(type.equals("chase project")){
			// A plain manipulator shows only the description tab.
			return new ProjectManipulator(info);
		}
		logger.info("no viewer for projects of type `"+type+"'");
		return null;
	}

	public ProjectInfo getProjectInfo(){
		return info;
	}

	/** Builds the tabs. */
	public void init(){
		JTextArea text = new JTextArea();
		text.setEditable(false);
		// The description uses the platform's line separator.
		String ls = System.getProperty("line.separator");
		text.append("name: "+info.getProjectName()+ls);
		text.append("type: "+info.getProjectType()+ls);
		text.append("directory: "+info.getProjectDirectory()+ls);
		text.append("date: "+info.getDate()+ls);
		if(info.getComment() != null)
			text.append("comment: "+info.getComment()+ls);
		// The subproject list holds ProjectInfo objects.
		for(int i=0;i<info.getSubProjects().size();i++){
			text.append("subproject: "+((ProjectInfo)info.getSubProjects().get(i)).getProjectName()+ls);
		}
		addTab("project", new JScrollPane(text));
		// Registered after the first tab: JTabbedPane selects, and fires for, only the first tab
		// added, so building the tabs reloads nothing.
		tabs.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				Object tab = tabs.getSelectedComponent();
				if(tab instanceof ReloadListener)
					((ReloadListener)tab).reload();
			}
		});
		add(tabs, BorderLayout.CENTER);
	}

	/**
	 * Subclasses add their tabs through this after calling super.init.
	 */
	protected void addTab(String title, JComponent component){
		tabs.addTab(title, component);
	}
}
