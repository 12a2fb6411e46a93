package ciss.phase_viewer.mainpanel;

import ciss.phase_viewer.common.MyJMenu;
import ciss.phase_viewer.common.MyJMenuItem;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.settings.SettingsEditor;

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

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.apache.log4j.Logger;

/**
 * The main window: the project tree beside the desktop, and the menu bar that reaches the jobs.
 */
public class ChaseGUI extends JFrame {

  private static Logger logger = Logger.getLogger(ChaseGUI.class.getName());

  private ProjectDirBrowser projects;

  public ChaseGUI() {
    super("phase viewer");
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
    Desk.getDesktop().addComponentListener(new ComponentAdapter() {
        public void componentResized(ComponentEvent e) {
          Desk.getDesktop().componentResized();
        }
      });
    setSize(new Dimension(getScreenWidth() * 4 / 5, getScreenHeight() * 4 / 5));
    setLocationRelativeTo(null);
    setVisible(true);
  }

  public static int getScreenWidth() {
    return Toolkit.getDefaultToolkit().getScreenSize().width;
  }

  public static int getScreenHeight() {
    return Toolkit.getDefaultToolkit().getScreenSize().height;
  }

  /** Saves the project list and ends the JVM. */
  public void exit() {
    logger.info("exit");
    projects.saveMyProjects();
    System.exit(0);
  }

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

  /** File menu: the local file browser (SH). */
  private void addFileItems(MyJMenu menu) {
    MyJMenuItem browser = new MyJMenuItem("file browser", KeyEvent.VK_B);
    menu.add(browser);
    browser.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new ciss.phase_viewer.filebrowser.DefaultFileBrowser("file browser");
        }
      });
  }

  /** Project menu: samples, import, export (PR). */
  private void addProjectItems(MyJMenu menu) {
    // The project tree's popup items (new, remove, copy/paste, rename, import a spec.xml or a
    // directory, export, load samples, open directory): made afresh each time the menu opens, so
    // they act on the tree's current selection.
    menu.addMenuListener(new javax.swing.event.MenuListener() {
        public void menuSelected(javax.swing.event.MenuEvent e) {
          menu.removeAll();
          javax.swing.JMenuItem[] items =
            new ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserMenu(projects).getMenuItems();
          for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
              menu.addSeparator();
            } else {
              menu.add(items[i]);
            }
          }
        }
        public void menuDeselected(javax.swing.event.MenuEvent e) {
        }
        public void menuCanceled(javax.swing.event.MenuEvent e) {
        }
      });
  }

  /** Structure menu: open a coordinate file in the 3D viewer (AT, V1). */
  private void addStructureItems(MyJMenu menu) {
    MyJMenuItem open = new MyJMenuItem("open structure...", KeyEvent.VK_S);
    menu.add(open);
    open.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new ciss.phase_viewer.atomcoord.io.ImporterGUI(new ciss.phase_viewer.atomcoord.io.Importable() {
              public void coordsImported(ciss.phase_viewer.atomcoord.AtomCoords[] coords, String fileName,
                                         String formatName) {
                ciss.phase_viewer.acviewer.ACVMenuBar.openViewer(coords, fileName);
              }
            });
        }
      });
  }

  /** Hosts menu: host configurator, sftp client, terminal (SH). */
  private void addHostItems(MyJMenu menu) {
    ActionListener open = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          String what = ((MyJMenuItem) e.getSource()).getText();
          if (what.equals("host configurator")) {
            new ciss.phase_viewer.ssh.hosts.HostConfigurator();
            return;
          }
          Object host = javax.swing.JOptionPane.showInternalInputDialog(Desk.getDesktop(), "host:", what,
              javax.swing.JOptionPane.QUESTION_MESSAGE, null,
              ciss.phase_viewer.ssh.hosts.HostList.getHostList().getHostInfos(), null);
          if (host == null) return;
          ciss.phase_viewer.ssh.hosts.HostInfo h =
              (ciss.phase_viewer.ssh.hosts.HostInfo) ((ciss.phase_viewer.ssh.hosts.HostInfo) host).clone();
          if (what.equals("sftp client")) new ciss.phase_viewer.ssh.sftp.SftpClient(h);
          else new ciss.phase_viewer.ssh.terminal.Terminal(h);
        }
      };
    String[] items = {"host configurator", "sftp client", "terminal"};
    int[] keys = {KeyEvent.VK_C, KeyEvent.VK_S, KeyEvent.VK_T};
    for (int i = 0; i < items.length; i++) {
      MyJMenuItem item = new MyJMenuItem(items[i], keys[i]);
      item.addActionListener(open);
      menu.add(item);
    }
  }

  /** Scripts menu: BeanShell console, script files, templates (JB). */
  private void addScriptItems(MyJMenu menu) {
    MyJMenuItem console = new MyJMenuItem("bsh console", KeyEvent.VK_B);
    console.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new ciss.phase_viewer.scripting.BshConsole();
        }
      });
    menu.add(console);
    MyJMenuItem scriptFiles = new MyJMenuItem("script files", KeyEvent.VK_S);
    scriptFiles.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new ciss.phase_viewer.scripting.scriptmanipulator.ScriptBrowser(projects);
        }
      });
    menu.add(scriptFiles);
    // a template input (from the samples) becomes the input file of the selected project
    MyJMenuItem template = new MyJMenuItem("copy template input", KeyEvent.VK_T);
    template.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          ciss.phase_viewer.projectbrowser.ProjectInfo info = projects.getSelectedProject();
          if (info == null) {
            javax.swing.JOptionPane.showInternalMessageDialog(Desk.getDesktop(), "select a project.");
            return;
          }
          ciss.phase_viewer.common.TemplateCopier copier = new ciss.phase_viewer.common.TemplateCopier(ChaseGUI.this,
              new java.io.File(info.getProjectDirectory(), "nfinp.data").getPath());
          copier.setTemplatePath(System.getProperty("pviewer.home", ".") + "/samples/gui_samples");
          copier.copyTemplate();
        }
      });
    menu.add(template);
  }

  /** Output menu: plot an output file (GR). */
  private void addOutputItems(MyJMenu menu) {
    MyJMenuItem plot = new MyJMenuItem("plot output file", KeyEvent.VK_P);
    menu.add(plot);
    plot.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(System.getProperty("user.dir"));
          if (chooser.showOpenDialog(ChaseGUI.this) == javax.swing.JFileChooser.APPROVE_OPTION) {
            ciss.phase_viewer.common.Output000ParserInterface parser =
              new ciss.phase_viewer.common.Output000ParserInterface(chooser.getSelectedFile().getPath());
            parser.parseOutput();
            parser.createMainPanel();
          }
        }
      });
  }

  /** Tools menu: settings (F, JB). */
  private void addToolItems(MyJMenu menu) {
    MyJMenuItem settings = new MyJMenuItem("settings", KeyEvent.VK_S);
    menu.add(settings);
    settings.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new SettingsEditor();
        }
      });
  }
}
