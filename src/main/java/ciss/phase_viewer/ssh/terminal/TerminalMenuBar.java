/*
 * Menu bar for a terminal bound to one SshClient, with a File menu holding exit, a hosts menu
 * built on the client, and a Tools menu. Exit disconnects the client and then disposes it, so the
 * client must also be a JInternalFrame or the cast throws ClassCastException. The Tools menu opens
 * a host configurator or an SFTP client on a clone of the client's current host info.
 */
package ciss.phase_viewer.ssh.terminal;

import ciss.phase_viewer.common.MyJMenu;
import ciss.phase_viewer.common.MyJMenuItem;
import ciss.phase_viewer.ssh.SshClient;
import ciss.phase_viewer.ssh.hosts.HostConfigurator;
import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.hosts.HostSelectorMenu;
import ciss.phase_viewer.ssh.sftp.SftpClient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;

class TerminalMenuBar extends JMenuBar {

  SshClient client;
  
  protected TerminalMenuBar(SshClient client) {
    this.client=client;
    init();
  }
  
  private void init() {
    add(fileMenu());
    add(new HostSelectorMenu(client, "hosts", KeyEvent.VK_H));
    add(toolsMenu());
  }
  
  private MyJMenu fileMenu() {
    MyJMenu file=new MyJMenu("File", KeyEvent.VK_F, false);
    MyJMenuItem exit=new MyJMenuItem("exit", KeyEvent.VK_X);
    file.add(exit);
    exit.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The session is closed before the window is disposed.
          client.disconnect();
	  ((JInternalFrame)client).dispose();
        }
      });
    return file;
  }
  
  private MyJMenu toolsMenu() {
    MyJMenu tool=new MyJMenu("Tools", KeyEvent.VK_T, false);
    MyJMenuItem host=new MyJMenuItem("host configurator", KeyEvent.VK_H);
    MyJMenuItem sftp=new MyJMenuItem("sftp client", KeyEvent.VK_S);
    tool.add(host);
    tool.add(sftp);
    host.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new HostConfigurator();
        }
      });
    sftp.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Passes the result of clone() rather than the client's own instance, and throws
          // NullPointerException if the client has no host info.
          new SftpClient((HostInfo)client.getHostInfo().clone());
        }
      });
    return tool;
  }
  
}
