package ciss.phase_viewer.projectbrowser.projectdirbrowser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * The items of the project tree's popup menu (also the main window's project menu); a null item
 * stands for a separator.
 */
public class ProjectDirBrowserMenu {
	private ProjectDirBrowser browser;

	public ProjectDirBrowserMenu(ProjectDirBrowser browser){
		this.browser = browser;
	}

	/**
	 * @return the items acting on the browser's selected node, or null without a browser
	 */
	public JMenuItem[] getMenuItems(){
		if(browser == null)
			return null;
		// Read once: which items are enabled is fixed when the menu is built, so the items have to
		// be fetched again after the selection changes.
		boolean selected = browser.getSelectedNode() != null;
		// null entries are separators; callers must skip or render them.
		return new JMenuItem[]{
			item("new project", "Ctrl+N", true, new ActionListener(){
				public void actionPerformed(ActionEvent e){
					browser.bootProjectCreator();
				}
			}),
			item("new sub project", "Ctrl+Shift+N", selected, new ActionListener(){
				public void actionPerformed(ActionEvent e){
					browser.bootSubProjectCreator();
				}
			}),
			item("remove project", "Delete", selected, new ActionListener(){
				public void actionPerformed(ActionEvent e){
					browser.bootProjectRemover();
				}
			}),
			item("remove sub project", null, selected, new ActionListener(){
				public void actionPerformed(ActionEvent e){
					browser.bootSubProjectRemover();
				}
			}),
			null,
			item("copy", "Ctrl+C", selected, new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// The node is read again at the click, not taken from when the menu was built.
					browser.doProjectCopy(browser.getSelectedNode());
				}
			}),
			item("cut", "Ctrl+X", selected, new ActionListener(){
				public void actionPerformed(ActionEvent e){
					browser.doProjectCut(browser.getSelectedNode());
				}
			}),
			item("paste", "Ctrl+V", selected && browser.getProjBuf().size() > 0, new ActionListener(){
				public void actionPerformed(ActionEvent e){
					browser.doProjectPaste();
				}
			}),
			item("rename", "F2", selected, new ActionListener(){
				public void actionPerformed(ActionEvent e){
					browser.bootRenamer(browser.getSelectedNode());
				}
			}),
			null,
			item("import project", null, true, new ActionListener(){
				public void actionPerformed(ActionEvent e){
					browser.doProjectImport();
				}
			}),
			item("export project", null, selected, new ActionListener(){
				public void actionPerformed(ActionEvent e){
					browser.doProjectExport();
				}
			}),
			item("load samples", null, true, new ActionListener(){
				public void actionPerformed(ActionEvent e){
					browser.loadSample();
				}
			}),
			null,
			item("open directory", "Ctrl+O", selected, new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// The selected node's directory is read at the click.
					browser.openDir(browser.getSelectedNode().getProjectInfo().getProjectDirectory());
				}
			}),
			item("open prompt", "Ctrl+T", selected, new ActionListener(){
				public void actionPerformed(ActionEvent e){
					browser.openDirByPrompt(browser.getSelectedNode().getProjectInfo().getProjectDirectory());
				}
			}),
		};
	}

	/**
	 * The key is only named in the text: the tree's own key bindings act on it, and the items
	 * carry no accelerators that would act in the main window's menu bar.
	 */
	private JMenuItem item(String text, String key, boolean enabled, ActionListener listener){
		// For example "copy (Ctrl+C)"; items without a key show only the text.
		JMenuItem item = new JMenuItem(key == null ? text : text+" ("+key+")");
		item.setEnabled(enabled);
		item.addActionListener(listener);
		return item;
	}
}
