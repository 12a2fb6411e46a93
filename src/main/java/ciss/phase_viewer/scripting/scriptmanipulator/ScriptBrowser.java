/*
 * Shows the script files under SCRIPT_DIR in a file tree and, for the selected script, its
 * description, input and text in three tabs. Selecting a file in the tree calls
 * directoryHasChanged, which calls show; show records the path in the script field and fills the
 * tabs. The save and copy buttons both act on that recorded path. Save parses the edited input,
 * writes it and the description into the script, then re-reads the file. Copy sends the script's
 * necessary files into the project currently selected in the ProjectDirBrowser.
 */
package ciss.phase_viewer.scripting.scriptmanipulator;

import ciss.phase_viewer.common.ConstParameters;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.filebrowser.FileBrowserEvent;
import ciss.phase_viewer.filebrowser.FileBrowserTree;
import ciss.phase_viewer.filebrowser.FileBrowserTreeListener;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.scripting.ScriptUtils;
import ciss.phase_viewer.ssh.filechooser.RemoteFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

/**
 * The script files (${user.dir}/.phase-viewer/scripts): a file tree of ScriptBrowserNodes and the
 * selected script's description, input and text. The description and input can be edited and
 * saved into the script's header; the script's necessary files are copied into the project
 * selected in the project tree.
 */
public class ScriptBrowser extends InternalFrameChase implements FileBrowserTreeListener {
    private Logger logger = Logger.getLogger(ScriptBrowser.class.getName());

    public static final String FS = ConstParameters.FS;
    /**
     * Built from the working directory (user.dir) once, when the class is loaded.
     */
    public static final String SCRIPT_DIR = System.getProperty("user.dir") + FS + ".phase-viewer" + FS + "scripts";

    private ProjectDirBrowser projects;
    private FileBrowserTree tree;
    private JTextArea description = new JTextArea();
    private JTextArea input = new JTextArea();
    private JTextArea text = new JTextArea();
    /**
     * Path of the script being shown; it stays null until a file is selected, and both buttons
     * check for that.
     */
    private String script;

    public ScriptBrowser(ProjectDirBrowser projects) {
        super("script files", true, true, true, true, new Dimension(650, 450));
        this.projects = projects;
        // Creates the directory if it is missing, so the tree has an existing root on first start.
        new File(SCRIPT_DIR).mkdirs();
        int os = Utils.isWindows() ? FileBrowserTree.WINDOWS : FileBrowserTree.UNIX;
        // The node class name makes the tree build its entries as ScriptBrowserNodes.
        tree = new FileBrowserTree(os, SCRIPT_DIR, this, ScriptBrowserNode.class.getName(), true);
        tree.addFileBrowserListener(this);
        // The script text is view-only; save writes back only the description and the input.
        text.setEditable(false);
        JTabbedPane tabs = new JTabbedPane();
        tabs.add("description", new JScrollPane(description));
        tabs.add("input", new JScrollPane(input));
        tabs.add("script", new JScrollPane(text));
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tree, tabs);
        split.setDividerLocation(220);
        getContentPane().add(split, BorderLayout.CENTER);

        JButton save = new JButton("save");
        JButton copy = new JButton("copy necessary files");
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(save);
        buttons.add(copy);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With no script shown the click does nothing; a failed save is reported in a
                // dialog.
                if (script != null && !save()) message("failed to save " + script);
            }
        });
        copy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyNecessaryFiles();
            }
        });
    }

    /** Shows the script selected in the tree. */
    public void directoryHasChanged(FileBrowserEvent fbe) {
        RemoteFile[] files = tree.getSelectedFiles();
        // Only the first selected file counts; an empty selection or a directory leaves the shown
        // script as it was.
        if (files == null || files.length == 0 || files[0].isDirectory()) return;
        show(files[0].getAbsolutePath());
    }

    public void show(String path) {
        script = path;
        setTitle("script files: " + new File(path).getName());
        description.setText(ScriptUtils.getDescriptionFrom(path));
        InputInterface ii = ScriptUtils.getInputInterfaceFrom(path);
        // When the script has no readable input, the input tab is cleared.
        input.setText(ii == null ? "" : ii.toString());
        text.setText(ScriptUtils.getScriptText(path));
        // Scrolls the description back to its top after the text is replaced.
        description.setCaretPosition(0);
    }

    /**
     * Writes the edited description and input into the script's header.
     */
    public boolean save() {
        InputInterface ii = null;
        // The edited input goes through a temporary file because DataManager parses from a path;
        // the finally block deletes that file whether or not parsing worked.
        File tmp = ScriptUtils.getTmpFile();
        try {
            Files.write(tmp.toPath(), input.getText().getBytes());
            DataManager dm = new DataManager(tmp.getAbsolutePath());
            dm.parse();
            ii = dm.getInputInterface();
        } catch (IOException ioe) {
            logger.error(ioe);
        } finally {
            tmp.delete();
        }
        // Nothing is written when the input could not be written out or parsed into an
        // InputInterface.
        if (ii == null) return false;
        String desc = description.getText();
        // Adds a final line break, so "abc" is saved as "abc\n".
        if (!desc.endsWith("\n")) desc += "\n";
        boolean ret = ScriptUtils.saveScript(script, ii, desc);
        // Reloads the script so the tabs show what is now in the file.
        show(script);
        return ret;
    }

    private void copyNecessaryFiles() {
        // A browser created without a project tree is treated as having no project selected.
        ProjectInfo info = (projects == null) ? null : projects.getSelectedProject();
        if (script == null || info == null) {
            message("select a script and a project.");
            return;
        }
        if (ScriptUtils.copyNecessaryFiles(script, info.getProjectDirectory())) {
            message("copied the necessary files into " + info.getProjectDirectory());
        } else {
            message("failed to copy the necessary files of " + script);
        }
    }

    private void message(String msg) {
        JOptionPane.showInternalMessageDialog(this, msg);
    }
}
