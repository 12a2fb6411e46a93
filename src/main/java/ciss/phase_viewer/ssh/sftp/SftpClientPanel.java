/*
 * Swing panel that stacks a local and a remote file tree in a vertical split, optionally beside a
 * project directory browser, and moves files between them over an Sftp session. Every constructor
 * runs init first, so both trees exist before connect hands the SFTP channel to the remote tree
 * and opens it at remoteInitDir or the server's working directory. Directory changes in either
 * tree are forwarded as cd or lcd, so the session's working directories follow the trees.
 * Transfers send the selected files to the other tree's current directory, and the finished
 * callbacks reload the tree that received them.
 */
package ciss.phase_viewer.ssh.sftp;

import ciss.phase_viewer.filebrowser.FileBrowserEvent;
import ciss.phase_viewer.filebrowser.FileBrowserTree;
import ciss.phase_viewer.filebrowser.FileBrowserTreeListener;
import ciss.phase_viewer.filebrowser.FileTransfer;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNodeChangeEvent;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNodeChangeListener;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.SshClient;
import ciss.phase_viewer.ssh.filechooser.RemoteFile;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

public class SftpClientPanel extends JPanel 
  implements SshClient, SftpListener, FileBrowserTreeListener, FileTransfer, ProjectDirBrowserNodeChangeListener {
  
  private Logger logger=Logger.getLogger(SftpClientPanel.class.getName());
  private FileBrowserTree local;
  private FileBrowserTree remote;
  private HostInfo hostinfo;
  private Sftp sftp;
  /**
   * Channel taken from sftp after a successful connect; the same channel is given to the remote
   * tree.
   */
  private ChannelSftp c;
  /**
   * Becomes true only at the end of a connect that obtained a channel, and false again in
   * disconnect.
   */
  private boolean isConnected=false;
  private GlobalProperties gp=PropertiesManager.getGlobalProperties(0);
  private String localInitDir=System.getProperty("user.home");
  /**
   * Stays null until set, or until the first connect fills it with the server's pwd; later
   * connects reuse that value.
   */
  private String remoteInitDir;
  /**
   * Must be assigned before init, because createBrowsers reads it to decide whether to add the
   * project browser.
   */
  private boolean local_has_projbrowser=false;

  /**
   * Pane selectors for reload and getBrowserTree; any other value makes reload do nothing and
   * getBrowserTree log an error and return null.
   */
  public static final int REMOTE_PANE=0, LOCAL_PANE=1;
  
  /**
   * Builds the trees without connecting, so the remote tree keeps its "(not connected)" title.
   */
  public SftpClientPanel() {
    init();
    setVisible(true);
  }
  
  public SftpClientPanel(HostInfo hostinfo) {
    this.hostinfo=hostinfo;
    init();
    // connect must follow init, since it registers and initialises the remote tree created there.
    connect(hostinfo);
  }
  
  public SftpClientPanel(HostInfo hostinfo, boolean local_has_projbrowser) {
    this.hostinfo=hostinfo;
    this.local_has_projbrowser=local_has_projbrowser;
    init();
    connect(hostinfo);
  }
  
  public SftpClientPanel(String initDir) {
    localInitDir=initDir;  
    init();
  }

  public SftpClientPanel(String initDir, boolean local_has_projbrowser) {
    localInitDir=initDir;  
    this.local_has_projbrowser=local_has_projbrowser;
    init();
  }
  
  public SftpClientPanel(boolean local_has_projbrowser) {
    this.local_has_projbrowser=local_has_projbrowser;
    init();
  } 
  
  /**
   * Each callback reloads the pane that received the files: upload refreshes remote, download
   * refreshes local.
   */
  public void uploadFinished(SftpEvent se) {
    reload(REMOTE_PANE);
  }
  
  public void downloadFinished(SftpEvent se) {
    reload(LOCAL_PANE);
  }
  
  /**
   * The local tree reads localInitDir once, in createBrowsers during construction.
   */
  public void setLocalInitialDir(String dir) {
    localInitDir=dir;
  }
  
  /**
   * Only takes effect if set before connect, which is where remote.init uses it.
   */
  public void setRemoteInitialDir(String dir) {
    this.remoteInitDir=dir;
  }
  
  public void connect(HostInfo host) {
    hostinfo=host;
    logger.debug("connecting to host: "+host.getName());
    sftp=new Sftp(host);
    sftp.addSftpListener(this);
    // The remote tree also receives Sftp events, alongside this panel.
    sftp.addSftpListener(remote);
    sftp.connect();
    if (sftp.getChannelSftp()==null) return; // failed: stays "not connected" (Sftp logged why)
    ((TitledBorder)remote.getBorder()).setTitle("connected to host: "+host.getName());
    c=sftp.getChannelSftp();
    remote.setChannelSftp(c);    
    // A null or blank directory falls back to the server's working directory; if pwd throws, the
    // trace is printed and the blank value is passed to remote.init.
    if (remoteInitDir==null||remoteInitDir.trim().length()==0) {
      try {
	remoteInitDir=sftp.getChannelSftp().pwd();
      } catch (SftpException e) {
	e.printStackTrace();
      }
    }
    remote.init(remoteInitDir);
    setSize(getSize().width, getSize().height);
    isConnected=true;
  }

  /**
   * Only the session is dropped; c, the remote tree's channel and its border title are left as
   * they were.
   */
  public void disconnect() {
    if (sftp!=null) sftp.disconnect();
    sftp=null;
    isConnected=false;
    revalidate();
  }
  
  public void setHostInfo(HostInfo hostinfo) {
    this.hostinfo=hostinfo;
  }
  
  public HostInfo getHostInfo() {
    return hostinfo;
  }
  
  public Sftp getSftp() {
    return sftp;
  }

  
  /**
   * The source tree decides the direction: a remote tree moved to /home/u/data causes
   * sftp.cd("/home/u/data"), and a local one causes lcd. Without a session, nothing is sent.
   */
  public void directoryHasChanged(FileBrowserEvent fbe) {
    FileBrowserTree tree=(FileBrowserTree)fbe.getSource();
    boolean isremote=tree.isRemote();
    RemoteFile cur=tree.getCurrentDir();
    String curdir;
    if (cur!=null) {
      curdir=cur.getAbsolutePath();
    } else {
      // With no current directory, the first entry of RemoteFile.listRoots() is used.
      curdir=RemoteFile.listRoots()[0].getAbsolutePath();
    }
    if (isremote) {
      logger.debug("remote directory has changed to "+curdir);
      if (sftp!=null)   sftp.cd(curdir);
    } else {
      logger.debug("local directory has changed to "+curdir);
      if (sftp!=null)   sftp.lcd(curdir);
    }
  }
  
  public boolean isConnected() {
    return isConnected;
  }
  
  /**
   * Calls the no-argument init on the chosen tree to rebuild it from its current state.
   */
  protected void reload(int mode) {
    if (mode==LOCAL_PANE) {
      local.init();
    } else if (mode==REMOTE_PANE) {
      remote.init();
    }
  }
  
  private void init() {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    JPanel pane=createBrowsers();
    add(pane);
  }

  private JPanel createBrowsers() {        
    //local file browser (to be initialized to localInitDir)
    int os=0;
    // os is 0 when os.name starts with "windows" after trimming and lowercasing, for example
    // "Windows 10", and 1 for names such as "Linux".
    if (!System.getProperty("os.name").trim().toLowerCase().startsWith("windows")) os=1;
    local=new FileBrowserTree(os, localInitDir, this, "ciss.phase_viewer.ssh.sftp.SftpNode", false);
    local.init();
    local.setBorder(new TitledBorder("local"));
    local.addFileBrowserListener(this);
    local.setFileTransfer(this);
    //end of local

    //remote file browser, will be initialized when connected
    remote=new FileBrowserTree(FileBrowserTree.UNIX, ".", this, "ciss.phase_viewer.ssh.sftp.SftpNode", false);
    remote.setBorder(new TitledBorder("(not connected)"));
    remote.setRemote(true);
    remote.addFileBrowserListener(this);
    remote.setFileTransfer(this);
    //end of remote

    JPanel p=new JPanel();
    JSplitPane split0=new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, local, remote);
    split0.setResizeWeight(0.5);
    split0.setDividerLocation(0.5);
    // Taken from this panel's preferred size at build time, before the split is added.
    split0.setPreferredSize(this.getPreferredSize());
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    JScrollPane pan=new JScrollPane(split0);
    pan.setPreferredSize(split0.getPreferredSize());
    // The project browser goes to the right of the local/remote split, and this panel listens for
    // its node selections.
    if (local_has_projbrowser) {
      ProjectDirBrowser dirBrowser=new ProjectDirBrowser("projects",new ProjectDirBrowserNodeChangeListener[]{this});
      JSplitPane split1=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, split0, dirBrowser);
      p.add(split1);
    } else {
      p.add(split0);
    }
    return p;
  }
    
  /**
   * The selection is logged even when there is no session; nothing is sent when it is null or
   * empty.
   */
  public void uploadFiles() {
    RemoteFile[] localFiles=local.getSelectedFiles();
    if (localFiles!=null) {
      for (int i=0; i<localFiles.length; i++) {
	logger.debug("selected file: "+localFiles[i].getAbsolutePath());
      }
    }
    if (sftp==null) {
      logger.info("not connected");
      return;
    }
    if (localFiles==null||localFiles.length==0) return;
    String localDir=localFiles[0].getParent();
    if (!localDir.endsWith(System.getProperty("file.separator"))) localDir=localDir+System.getProperty("file.separator");    
    sftp.upload(localFiles, remote.getCurrentDir(), null);    
  }

  public void downloadFiles() {
    RemoteFile[] remoteFiles=remote.getSelectedFiles();
    if (remoteFiles!=null) {
      for (int i=0; i<remoteFiles.length; i++) {
	logger.debug("selected file: "+remoteFiles[i].getAbsolutePath());
      }
    }
    if (sftp==null) {
      logger.info("not connected");
      return;
    }
    // Files go to the local tree's current directory; the selection is passed on without a null or
    // empty check.
    sftp.download(remoteFiles, local.getCurrentDir());
  }
  
  public FileBrowserTree getBrowserTree(int mode) {
    if (mode==SftpClientPanel.REMOTE_PANE) {
      return remote;
    } else if (mode==SftpClientPanel.LOCAL_PANE) {
      return local;
    } else {
      logger.error("invalid specification of 'mode'");
    }
    return null;
  }
  
  /**
   * Downloads the selection into java.io.tmpdir under the original names. Each target path, such
   * as "/tmp" + "/" + "a.dat", is marked deleteOnExit before the download starts.
   */
  public void downloadToTmpFile() {
    String tmp=System.getProperty("java.io.tmpdir");
    RemoteFile[] remoteFiles=remote.getSelectedFiles();
    if (remoteFiles!=null) {
      for (int i=0; i<remoteFiles.length; i++) {
	logger.debug("selected file: "+remoteFiles[i].getAbsolutePath());
      }
    }
    if (sftp==null) {
      logger.info("not connected");
      return;
    }  
    if (remoteFiles==null) return;
    for (int i=0; i<remoteFiles.length; i++) {
      new File(tmp+System.getProperty("file.separator")+remoteFiles[i].getName()).deleteOnExit();
    }
    RemoteFile tmpdir=new RemoteFile(tmp);
    sftp.download(remoteFiles, tmpdir);
  }

  /**
   * Re-roots the local tree at the project directory. The remote tree is re-rooted only when a
   * host is known, and the host is attached to the project before its target directory is read.
   */
  public void nodeSelected(ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNodeChangeEvent e) {
    if (e==null||e.getSource()==null) return;
    ProjectDirBrowserNode node=(ProjectDirBrowserNode)e.getSource();
    ProjectInfo proj=node.getProjectInfo();
    String dir=proj.getProjectDirectory();
    logger.debug("dir: "+dir);
    local.setRoot(dir);
    if (this.hostinfo!=null) {
      proj.setHostInfo(hostinfo);
      String targetDir=proj.getTargetDirectory();
      remote.setRoot(targetDir);
    }
  }
}
