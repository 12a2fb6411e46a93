/*
 * Builds a project's job panel and keeps the JOBCONTROL element of the project property document
 * in step with it. The static methods load or create that document and write it to the project
 * directory. The panel reads the stored host and script selection from the element. It writes them
 * back through setExecScripts and setHost when the user changes the selection, submits, downloads
 * or starts monitoring. The file table reads the project's ChaseFileManager directly, and every
 * edit, add or remove saves the manager. Submit runs on a thread of its own, and its dialogs go
 * through message. Monitoring holds a PhaseMonitor and, for a remote host, an SSH session;
 * stopMonitor releases both.
 */
package ciss.phase_viewer.jobcontrol;

import ciss.phase_viewer.common.ChaseFileChooser;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.file.ChaseFile;
import ciss.phase_viewer.file.ChaseFileInfoSpec;
import ciss.phase_viewer.file.ChaseFileManager;
import ciss.phase_viewer.file.PhaseFileManager;
import ciss.phase_viewer.file.PhaseMonitor;
import ciss.phase_viewer.jdom.MyElement;
import ciss.phase_viewer.jdom.XMLUtils;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.scripting.ScriptWrapper;
import ciss.phase_viewer.ssh.SessionCreator;
import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.hosts.HostList;
import ciss.phase_viewer.ssh.remotehostexecuter.BatchFileTransferer;
import ciss.phase_viewer.ssh.remotehostexecuter.JobExecuter;

import com.jcraft.jsch.Session;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The job control of a project: its part of the project property document
 * (&lt;projectdir&gt;/phase-viewer.xml, element JOBCONTROL under the root) and the panel of the
 * project window that submits the job, fetches its results and follows its output.
 */
public class JobController extends JPanel implements MonitorPanelInterface {
    private static Logger logger = Logger.getLogger(JobController.class.getName());

    /**
     * Name of the element directly under ROOT that holds env and script; getJobControlElement
     * looks it up by this name.
     */
    public static String JOBCONTROL = "jobcontrol";
    public static String PROJECT_PROPERTY_FILE = "phase-viewer.xml";
    public static String ROOT = "phase-viewer";

    /**
     * The project's property document (loaded from its directory when the project holds none,
     * created when there is no file) with the JOBCONTROL element. The element reads its part of
     * the document; when that part is missing it writes it first and then reads it.
     */
    public static Document getJobControlDocument(ProjectInfo projectInfo, JobControllerElement element) {
        // A document the project already holds is used as it is; the file is read only when the
        // project has none.
        Document doc = projectInfo.getProjectPropertyDocument();
        if (doc == null) {
            File file = new File(projectInfo.getProjectDirectory(), PROJECT_PROPERTY_FILE);
            // When the file is missing, doc stays null and the next step builds a fresh document.
            if (file.exists()) doc = XMLUtils.getDocumentFromFile(file);
        }
        // A null or rootless document is replaced by one holding only a ROOT element, so
        // getRootElement below has a root to return; the name of an existing root is not checked.
        if (doc == null || !doc.hasRootElement()) {
            doc = new Document(new Element(ROOT));
        }
        Element root = doc.getRootElement();
        // JOBCONTROL is added only when absent, so an existing element keeps its content.
        if (root.getChild(JOBCONTROL) == null) {
            root.addContent(new Element(JOBCONTROL));
        }
        // A false result means the element's part is missing; it is written once and then read
        // again.
        if (!element.readJobControlDocument(doc)) {
            logger.debug("initializing job-control document of " + projectInfo.getProjectName());
            element.initJobControlDocument(doc);
            element.readJobControlDocument(doc);
        }
        // The document is returned to the caller and is not handed to projectInfo here.
        return doc;
    }

    /**
     * Writes the document to projectDir/phase-viewer.xml.
     */
    public static void saveJobControlFile(String projectDir, Document doc) {
        // A null document is skipped and no file is written.
        if (doc == null) return;
        // The path is joined with the platform separator, so "/home/p" gives
        // "/home/p/phase-viewer.xml".
        XMLUtils.saveDocumentTo(doc, projectDir + File.separator + PROJECT_PROPERTY_FILE);
    }

    private ProjectInfo projectInfo;
    private ChaseFileManager fileManager;
    private JComboBox hostBox;
    private JList scriptList;
    private JTable fileTable;
    private JTextArea outputArea = new JTextArea();
    private JToggleButton monitorButton = new JToggleButton("monitor");
    private JToggleButton graphButton = new JToggleButton("graph");
    /**
     * Set only between startMonitor and stopMonitor; the graph button does nothing while it is
     * null.
     */
    private PhaseMonitor monitor;
    /**
     * Stays null for a localhost job, which is monitored without a session.
     */
    private Session monitorSession;

    /**
     * The job panel of a project: the host, the scripts to run (the project's BeanShell
     * scripts), the files to send and fetch, submit, download, and the output followed live
     * with its graph. The project gets the calculation program's file manager when it has none.
     */
    public JobController(ProjectInfo projectInfo) {
        super(new BorderLayout());
        this.projectInfo = projectInfo;
        // Fills in the project's file manager on first use, so fileManager below is never null.
        if (projectInfo.getChaseFileManager() == null) {
            projectInfo.setChaseFileManager(new PhaseFileManager());
        }
        fileManager = projectInfo.getChaseFileManager();

        hostBox = new JComboBox(HostList.getHostList().getHostInfos());
        // The host name stored in env is decoded before lookup. getEnv needs the project's
        // document to already hold JOBCONTROL. When no host matches, the box keeps its default
        // selection.
        HostInfo host = HostList.getHostList().getHostInfo(MyElement.decode(getEnv().getChildTextTrim("host")));
        if (host != null) hostBox.setSelectedItem(host);
        JButton submit = new JButton("submit");
        JButton download = new JButton("download");
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("host:"));
        top.add(hostBox);
        top.add(submit);
        top.add(download);
        top.add(monitorButton);
        top.add(graphButton);
        add(top, BorderLayout.NORTH);

        // The candidate list has to be filled before the selection is set, because the stored
        // selection is turned into positions in that same sorted list.
        scriptList = new JList(getScriptCandidates());
        scriptList.setSelectedIndices(getExecScriptIndices());
        scriptList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Events fired while the selection is still being dragged are skipped, so only the
                // final selection is written and saved.
                if (e.getValueIsAdjusting()) return;
                // getSelectedValuesList returns items in list order, so the scripts run in sorted
                // name order whatever order they were clicked in.
                setExecScripts((String[]) scriptList.getSelectedValuesList().toArray(new String[0]));
                fileManager.save();
            }
        });
        JScrollPane scripts = new JScrollPane(scriptList);
        scripts.setBorder(BorderFactory.createTitledBorder("scripts to run"));
        fileTable = new JTable(new FileTableModel());
        // Column i of the table shows spec i, because FileTableModel uses the specs in the same
        // order; choice columns get a combo box of the spec's choices as editor.
        ChaseFileInfoSpec[] specs = fileManager.getFileInfoSpecs();
        for (int i = 0; i < specs.length; i++) {
            if (specs[i].getType().equals("choice")) {
                fileTable.getColumnModel().getColumn(i).setCellEditor(
                    new DefaultCellEditor(new JComboBox(specs[i].getChoices())));
            }
        }
        JPanel files = new JPanel(new BorderLayout());
        files.add(new JScrollPane(fileTable), BorderLayout.CENTER);
        JPanel fileButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton addFile = new JButton("add file");
        JButton removeFile = new JButton("remove file");
        fileButtons.add(addFile);
        fileButtons.add(removeFile);
        files.add(fileButtons, BorderLayout.SOUTH);
        files.setBorder(BorderFactory.createTitledBorder("files"));
        addFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addFile();
            }
        });
        removeFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With no row selected the index is -1 and nothing is removed. The row number
                // indexes getFiles() directly, which holds because the table has no sorter.
                int row = fileTable.getSelectedRow();
                if (row < 0) return;
                fileManager.removeFile(fileManager.getFiles()[row]);
                fileManager.save();
                ((AbstractTableModel) fileTable.getModel()).fireTableDataChanged();
            }
        });
        JSplitPane upper = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scripts, files);
        // Divider positions are in pixels: the script list gets 150 pixels of width and the upper
        // half 180 pixels of height.
        upper.setDividerLocation(150);
        outputArea.setEditable(false);
        JScrollPane output = new JScrollPane(outputArea);
        output.setBorder(BorderFactory.createTitledBorder("output"));
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, upper, output);
        split.setDividerLocation(180);
        add(split, BorderLayout.CENTER);

        submit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Submit transfers files and runs the job off the event thread. Its dialogs reach
                // the screen through message's invokeLater.
                new Thread(new Runnable() {
                    public void run() {
                        submit();
                    }
                }).start();
            }
        });
        download.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Unlike submit, download is called directly on the event thread.
                download();
            }
        });
        monitorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The toggle state picks the action; startMonitor clears the toggle itself when
                // the connection fails.
                if (monitorButton.isSelected()) startMonitor();
                else stopMonitor();
            }
        });
        graphButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With no monitor running, the button is put back to unselected and no graph is
                // made.
                if (monitor == null) {
                    graphButton.setSelected(false);
                } else if (graphButton.isSelected()) {
                    // The graph is built from the output text collected so far in outputArea.
                    monitor.createGraphFrom(outputArea);
                } else {
                    monitor.destroyGraph();
                }
            }
        });
    }

    /**
     * setSelected changes only the button state and fires no ActionEvent, so no graph is created
     * or destroyed here.
     */
    public void setGraphButtonSelected(boolean selected) {
        graphButton.setSelected(selected);
    }

    private Element getJobControlElement() {
        // Read from the project's document on every call. The document must already hold
        // JOBCONTROL, or callers fail on the null element.
        return projectInfo.getProjectPropertyDocument().getRootElement().getChild(JOBCONTROL);
    }

    /** &lt;env&gt;: host, targetdir and mpidir of the job, read by the script keywords. */
    private Element getEnv() {
        // env is created on first use, so callers can always write host and targetdir under it.
        Element env = getJobControlElement().getChild("env");
        if (env == null) {
            env = new Element("env");
            getJobControlElement().addContent(env);
        }
        return env;
    }

    /**
     * Creates the child when missing, otherwise replaces its text. Values go through
     * MyElement.encode, and the readers at the host and script_path lookups decode them again.
     */
    private static void setChild(Element parent, String name, String value) {
        Element child = parent.getChild(name);
        if (child == null) {
            child = new Element(name);
            parent.addContent(child);
        }
        child.setText(MyElement.encode(value));
    }

    /** The scripts of a registered type in the project directory, except generated ones. */
    private Vector getScriptCandidates() {
        Vector ret = new Vector();
        String[] names = new File(projectInfo.getProjectDirectory()).list();
        // File.list returns null when the directory is missing or unreadable; the result is then
        // an empty list.
        if (names == null) return ret;
        // Sorting fixes the order, which setSelectedIndices and getExecScriptIndices both depend
        // on.
        Arrays.sort(names);
        List types = Arrays.asList(ScriptWrapper.REGISTERED_SCRIPT_TYPE);
        for (int i = 0; i < names.length; i++) {
            // Names starting with "__" and report.bsh are left out of the choice.
            if (names[i].startsWith("__") || names[i].equals("report.bsh")) continue;
            // Only files whose type, taken from the file name, is one of the registered script
            // types are kept.
            if (types.contains(ScriptWrapper.getTypeFromFile(names[i]))) ret.add(names[i]);
        }
        return ret;
    }

    /**
     * Turns the stored exec_script paths into positions in a fresh candidate list. Paths no longer
     * in the directory are dropped. For candidates [a.bsh, b.bsh, c.bsh] and stored paths b.bsh
     * and x.bsh, the result is [1].
     */
    private int[] getExecScriptIndices() {
        Vector cand = getScriptCandidates();
        Vector ind = new Vector();
        Element script = getJobControlElement().getChild("script");
        if (script != null && script.getChild("exec") != null) {
            List list = script.getChild("exec").getChildren("exec_script");
            for (int i = 0; i < list.size(); i++) {
                int j = cand.indexOf(MyElement.decode(((Element) list.get(i)).getChildTextTrim("script_path")));
                if (j >= 0) ind.add(Integer.valueOf(j));
            }
        }
        // Unboxes the collected positions into the int array that setSelectedIndices takes.
        int[] ret = new int[ind.size()];
        for (int i = 0; i < ret.length; i++) ret[i] = ((Integer) ind.get(i)).intValue();
        return ret;
    }

    /**
     * Writes &lt;script&gt;: the type of the first script and the scripts (relative to the
     * project directory) to run in order.
     */
    public void setExecScripts(String[] paths) {
        // The whole script element is replaced rather than edited, so no entry from an older
        // selection survives; the new one ends up as the last child of JOBCONTROL.
        Element jc = getJobControlElement();
        jc.removeChild("script");
        Element script = new Element("script");
        // An empty selection writes an empty script_type; otherwise the type of the first path is
        // used.
        setChild(script, "script_type", paths.length == 0 ? "" : ScriptWrapper.getTypeFromFile(paths[0]));
        Element exec = new Element("exec");
        for (int i = 0; i < paths.length; i++) {
            Element es = new Element("exec_script");
            setChild(es, "script_type", ScriptWrapper.getTypeFromFile(paths[i]));
            setChild(es, "script_path", paths[i]);
            exec.addContent(es);
        }
        script.addContent(exec);
        jc.addContent(script);
    }

    /**
     * Sets the host of the project and writes &lt;env&gt; (host and target directory).
     */
    public void setHost(HostInfo host) {
        // Called at the start of submit, download and startMonitor, so the project and env record
        // the host actually used. targetdir is copied from the project as it stands at this
        // moment.
        hostBox.setSelectedItem(host);
        projectInfo.setHostInfo(host);
        Element env = getEnv();
        setChild(env, "host", host.getName());
        setChild(env, "targetdir", projectInfo.getTargetDirectory());
    }

    /**
     * Sends the job to the selected host and runs its scripts there (here on "localhost").
     */
    public boolean submit() {
        // The check uses the stored script selection, re-read from the directory and the document,
        // not the list widget itself.
        HostInfo host = (HostInfo) hostBox.getSelectedItem();
        if (getExecScriptIndices().length == 0) {
            message("select the scripts to run.");
            return false;
        }
        // The host is recorded and the file manager saved before the transferer and executer are
        // built for that same host.
        setHost(host);
        fileManager.save();
        BatchFileTransferer transferer = new BatchFileTransferer(projectInfo, host);
        JobExecuter executer = new JobExecuter(projectInfo, host, transferer);
        // The boolean from execute picks either the error dialog or a line in the output area.
        boolean ret = executer.execute();
        if (!ret) message("failed to submit the job.");
        else outputArea.append("submitted to " + host.getName() + "\n");
        return ret;
    }

    /**
     * Fetches the result files from the selected host into the project directory. A job on
     * "localhost" writes them there itself.
     */
    public boolean download() {
        HostInfo host = (HostInfo) hostBox.getSelectedItem();
        // A localhost job is refused with a message and false, without any transfer.
        if (host.isLocalHost()) {
            message("the results of a job on localhost are in the project directory.");
            return false;
        }
        setHost(host);
        // The transfer result is returned as it is; a failure shows no message here.
        return new BatchFileTransferer(projectInfo, host).download();
    }

    /**
     * Adds a file of the project directory (e.g. a pseudopotential, identifier F_POT) to the
     * job's files.
     */
    private void addFile() {
        ChaseFileChooser chooser = new ChaseFileChooser(true);
        chooser.setCurrentDirectory(new File(projectInfo.getProjectDirectory()));
        // A cancelled chooser ends the method with nothing added.
        if (chooser.showOpenDialog(this) != ChaseFileChooser.APPROVE_OPTION) return;
        File file = chooser.getSelectedFile();
        // The identifier defaults to F_POT; a cancelled dialog returns null and nothing is added.
        String ident = JOptionPane.showInputDialog(this, "identifier of " + file.getName() + ":", "F_POT");
        if (ident == null) return;
        String rel = Utils.getRelativePath(projectInfo.getProjectDirectory(), file.getParent());
        // A relative path of "." stands for the project directory itself and is stored as the
        // empty string.
        if (rel.equals(".")) rel = "";
        // A null result means the manager has no entry for that identifier; nothing is saved then.
        if (fileManager.addFile(rel, ident.trim(), file.getName()) == null) {
            message("no file entry for identifier " + ident);
            return;
        }
        fileManager.save();
        ((AbstractTableModel) fileTable.getModel()).fireTableDataChanged();
    }

    private void startMonitor() {
        HostInfo host = (HostInfo) hostBox.getSelectedItem();
        setHost(host);
        // Cleared first so that a localhost run passes a null session to the monitor.
        monitorSession = null;
        if (!host.isLocalHost()) {
            try {
                monitorSession = SessionCreator.getSession(host);
            } catch (Exception exc) {
                message("cannot connect to " + host.getName() + ": " + exc.getMessage());
                monitorButton.setSelected(false);
                return;
            }
        }
        // Old output is cleared before the new monitor starts writing to the same area.
        outputArea.setText("");
        monitor = new PhaseMonitor(projectInfo);
        // The monitor gets this panel as its MonitorPanelInterface before monitoring starts.
        monitor.setMonitorPanel(this);
        monitor.monitor(monitorSession, outputArea);
    }

    /**
     * Safe to call with nothing running: the monitor is stopped and its graph destroyed first,
     * then the session is disconnected, and both fields are cleared.
     */
    private void stopMonitor() {
        if (monitor != null) {
            monitor.stopMonitor();
            monitor.destroyGraph();
        }
        monitor = null;
        if (monitorSession != null) monitorSession.disconnect();
        monitorSession = null;
    }

    /**
     * The dialog is always shown later on the event thread, so the submit thread can call this
     * method, and the caller returns without waiting for the dialog.
     */
    private void message(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(JobController.this, text);
            }
        });
    }

    /** The project's files, one row each, with a column per ChaseFileInfoSpec. */
    class FileTableModel extends AbstractTableModel {
        /**
         * Taken once, when the model is built; the same order as the column editors set up in the
         * constructor.
         */
        private ChaseFileInfoSpec[] specs = fileManager.getFileInfoSpecs();

        public int getRowCount() {
            // Rows are re-read from the manager on every call, so a change shows after
            // fireTableDataChanged.
            return fileManager.getFiles().length;
        }

        public int getColumnCount() {
            return specs.length;
        }

        public String getColumnName(int col) {
            return specs[col].getName();
        }

        public Class getColumnClass(int col) {
            return specs[col].getType().equals("boolean") ? Boolean.class : String.class;
        }

        public boolean isCellEditable(int row, int col) {
            return specs[col].isEditable();
        }

        public Object getValueAt(int row, int col) {
            // The cell value is looked up by the spec's name in the file's entry.
            String val = fileManager.getFiles()[row].get(specs[col].getName());
            // Boolean.valueOf gives true only for "true", in any letter case; null or any other
            // text shows as false.
            if (getColumnClass(col) == Boolean.class) return Boolean.valueOf(val);
            return val;
        }

        public void setValueAt(Object value, int row, int col) {
            ChaseFile file = fileManager.getFiles()[row];
            // The value is stored as text, so a Boolean cell becomes "true" or "false"; the
            // manager is saved after each edit.
            file.update(specs[col].getName(), String.valueOf(value));
            fileManager.save();
        }
    }
}
