/*
 * Builds the main frame, with the project tree on the left and the shared desktop on the right,
 * and a menu bar whose items open the program's tools in new windows. Closing the window and the
 * exit item both go through exit(), which saves the project list before ending the JVM. The
 * Project menu rebuilds its items from the tree each time it opens, and other menu actions also
 * read the tree's selected project.
 */
package ciss.phase_viewer.mainpanel;

import ciss.phase_viewer.acviewer.ACVMenuBar;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.io.Importable;
import ciss.phase_viewer.atomcoord.io.ImporterGUI;
import ciss.phase_viewer.common.MyJMenu;
import ciss.phase_viewer.common.MyJMenuItem;
import ciss.phase_viewer.common.Output000ParserInterface;
import ciss.phase_viewer.common.TemplateCopier;
import ciss.phase_viewer.filebrowser.DefaultFileBrowser;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserMenu;
import ciss.phase_viewer.scripting.BshConsole;
import ciss.phase_viewer.scripting.scriptmanipulator.ScriptBrowser;
import ciss.phase_viewer.settings.SettingsEditor;
import ciss.phase_viewer.ssh.hosts.HostConfigurator;
import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.hosts.HostList;
import ciss.phase_viewer.ssh.sftp.SftpClient;
import ciss.phase_viewer.ssh.terminal.Terminal;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.log4j.Logger;

/**
 * The main window: the project tree beside the desktop, and the menu bar that reaches the jobs.
 */
public class ChaseGUI extends JFrame {

  private static Logger logger = Logger.getLogger(ChaseGUI.class.getName());

  /**
   * Shared by the menus: the Project items, the script browser and the template copy all act on
   * this tree.
   */
  private ProjectDirBrowser projects;

  public ChaseGUI() {
    super("phase viewer");
    // The frame does not close itself; the window listener below routes closing through exit().
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    projects = new ProjectDirBrowser("projects", true);
    JSplitPane splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(projects), Desk.getDesktop());
    splitpane.setDividerLocation(250);
    getContentPane().add(splitpane, BorderLayout.CENTER);
    setJMenuBar(createMenuBar());
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          exit();
        }
      });
    // Forwards every resize of the desktop component to the desktop's own componentResized method.
    Desk.getDesktop().addComponentListener(new ComponentAdapter() {
        public void componentResized(ComponentEvent e) {
          Desk.getDesktop().componentResized();
        }
      });
    // The frame takes four fifths of the screen in each direction, so a 1920 by 1080 screen gives
    // 1536 by 864.
    setSize(new Dimension(getScreenWidth() * 4 / 5, getScreenHeight() * 4 / 5));
    // A null reference component centers the frame on the screen.
    setLocationRelativeTo(null);
    setVisible(true);
  }

  /**
   * The screen size is queried on every call, not cached.
   */
  public static int getScreenWidth() {
    return Toolkit.getDefaultToolkit().getScreenSize().width;
  }

  public static int getScreenHeight() {
    return Toolkit.getDefaultToolkit().getScreenSize().height;
  }

  /** Saves the project list and ends the JVM. */
  public void exit() {
    logger.info("exit");
    // The project list is saved before System.exit, which ends every thread, including a running
    // job submit.
    projects.saveMyProjects();
    System.exit(0);
  }

  /**
   * Menus are added to the bar in this order, each with its own mnemonic key.
   */
  private JMenuBar createMenuBar() {
    JMenuBar bar = new JMenuBar();
    MyJMenu file = new MyJMenu("File", KeyEvent.VK_F, false);
    addFileItems(file);
    MyJMenuItem exit = new MyJMenuItem("exit", KeyEvent.VK_X);
    file.add(exit);
    exit.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          exit();
        }
      });
    bar.add(file);
    MyJMenu project = new MyJMenu("Project", KeyEvent.VK_P, false);
    addProjectItems(project);
    bar.add(project);
    MyJMenu structure = new MyJMenu("Structure", KeyEvent.VK_S, false);
    addStructureItems(structure);
    bar.add(structure);
    MyJMenu hosts = new MyJMenu("Hosts", KeyEvent.VK_H, false);
    addHostItems(hosts);
    bar.add(hosts);
    MyJMenu scripts = new MyJMenu("Scripts", KeyEvent.VK_C, false);
    addScriptItems(scripts);
    bar.add(scripts);
    MyJMenu output = new MyJMenu("Output", KeyEvent.VK_O, false);
    addOutputItems(output);
    bar.add(output);
    MyJMenu tools = new MyJMenu("Tools", KeyEvent.VK_T, false);
    addToolItems(tools);
    bar.add(tools);
    return bar;
  }

  /** File menu: the local file browser. */
  private void addFileItems(MyJMenu menu) {
    MyJMenuItem browser = new MyJMenuItem("file browser", KeyEvent.VK_B);
    menu.add(browser);
    browser.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new DefaultFileBrowser("file browser");
        }
      });
  }

  /** Project menu: samples, import, export. */
  private void addProjectItems(MyJMenu menu) {
    // The project tree's popup items (new, remove, copy/paste, rename, import a spec.xml or a
    // directory, export, load samples, open directory): made afresh each time the menu opens, so
    // they act on the tree's current selection.
    menu.addMenuListener(new MenuListener() {
        public void menuSelected(MenuEvent e) {
          // Each opening starts from an empty menu, so items never pile up across openings.
          menu.removeAll();
          JMenuItem[] items =
            new ProjectDirBrowserMenu(projects).getMenuItems();
          for (int i = 0; i < items.length; i++) {
            // Null entries from getMenuItems mark where separators go.
            if (items[i] == null) {
              menu.addSeparator();
            } else {
              menu.add(items[i]);
            }
          }
        }
        // Nothing needs undoing when the menu closes; the items are rebuilt on the next opening
        // anyway.
        public void menuDeselected(MenuEvent e) {
        }
        public void menuCanceled(MenuEvent e) {
        }
      });
  }

  /** Structure menu: open a coordinate file in the 3D viewer. */
  private void addStructureItems(MyJMenu menu) {
    MyJMenuItem open = new MyJMenuItem("open structure...", KeyEvent.VK_S);
    menu.add(open);
    open.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The importer passes the coordinates and the file name on to ACVMenuBar.openViewer.
          new ImporterGUI(new Importable() {
              public void coordsImported(AtomCoords[] coords, String fileName,
                                         String formatName) {
                ACVMenuBar.openViewer(coords, fileName);
              }
            });
        }
      });
  }

  /** Hosts menu: host configurator, sftp client, terminal. */
  private void addHostItems(MyJMenu menu) {
    // One listener serves all three items and tells them apart by item text, so the strings in
    // items below must match the checks here.
    ActionListener open = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          String what = ((MyJMenuItem) e.getSource()).getText();
          if (what.equals("host configurator")) {
            new HostConfigurator();
            return;
          }
          // The host is chosen in an internal dialog on the desktop; a cancelled dialog returns
          // null and nothing opens.
          Object host = JOptionPane.showInternalInputDialog(Desk.getDesktop(), "host:", what,
              JOptionPane.QUESTION_MESSAGE, null,
              HostList.getHostList().getHostInfos(), null);
          if (host == null) return;
          // The tool receives the result of clone() on the host, not the object held in the host
          // list.
          HostInfo h =
              (HostInfo) ((HostInfo) host).clone();
          // Any choice other than the sftp client opens a terminal.
          if (what.equals("sftp client")) new SftpClient(h);
          else new Terminal(h);
        }
      };
    // Parallel arrays: the item text and its mnemonic share an index.
    String[] items = {"host configurator", "sftp client", "terminal"};
    int[] keys = {KeyEvent.VK_C, KeyEvent.VK_S, KeyEvent.VK_T};
    for (int i = 0; i < items.length; i++) {
      MyJMenuItem item = new MyJMenuItem(items[i], keys[i]);
      item.addActionListener(open);
      menu.add(item);
    }
  }

  /** Scripts menu: BeanShell console, script files, templates. */
  private void addScriptItems(MyJMenu menu) {
    MyJMenuItem console = new MyJMenuItem("bsh console", KeyEvent.VK_B);
    console.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new BshConsole();
        }
      });
    menu.add(console);
    MyJMenuItem scriptFiles = new MyJMenuItem("script files", KeyEvent.VK_S);
    scriptFiles.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new ScriptBrowser(projects);
        }
      });
    menu.add(scriptFiles);
    // a template input (from the samples) becomes the input file of the selected project
    MyJMenuItem template = new MyJMenuItem("copy template input", KeyEvent.VK_T);
    template.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Needs a selected project in the tree; without one, a message is shown and nothing is
          // copied.
          ProjectInfo info = projects.getSelectedProject();
          if (info == null) {
            JOptionPane.showInternalMessageDialog(Desk.getDesktop(), "select a project.");
            return;
          }
          TemplateCopier copier = new TemplateCopier(ChaseGUI.this,
              new File(info.getProjectDirectory(), "nfinp.data").getPath());
          // The template directory comes from the pviewer.home property, defaulting to ".", so a
          // home of /opt/pv gives /opt/pv/samples/gui_samples.
          copier.setTemplatePath(System.getProperty("pviewer.home", ".") + "/samples/gui_samples");
          copier.copyTemplate();
        }
      });
    menu.add(template);
  }

  /** Output menu: plot an output file. */
  private void addOutputItems(MyJMenu menu) {
    MyJMenuItem plot = new MyJMenuItem("plot output file", KeyEvent.VK_P);
    menu.add(plot);
    plot.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The chooser starts in the JVM's working directory.
          JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
          if (chooser.showOpenDialog(ChaseGUI.this) == JFileChooser.APPROVE_OPTION) {
            Output000ParserInterface parser =
              new Output000ParserInterface(chooser.getSelectedFile().getPath());
            // The output is parsed before the panel that shows it is created.
            parser.parseOutput();
            parser.createMainPanel();
          }
        }
      });
  }

  /** Tools menu: settings. */
  private void addToolItems(MyJMenu menu) {
    MyJMenuItem settings = new MyJMenuItem("settings", KeyEvent.VK_S);
    menu.add(settings);
    settings.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // A new settings editor opens each time the item is chosen.
          new SettingsEditor();
        }
      });
  }
}
