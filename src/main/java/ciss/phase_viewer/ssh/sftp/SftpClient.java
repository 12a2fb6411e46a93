/*
 * Wraps an SftpClientPanel made for the host in an internal frame; the panel holds the connection,
 * and the frame's close event disconnects it. When the panel is not connected after construction,
 * an error dialog is queued on the event thread. The File menu's "remote directory..." opens a
 * second sftp channel on the panel's session and lets the user choose a directory, starting from
 * that channel's working directory. The chosen path becomes the root of the remote tree, and that
 * channel is closed whatever the outcome.
 */
package ciss.phase_viewer.ssh.sftp;

import ciss.phase_viewer.common.MyJMenu;
import ciss.phase_viewer.common.MyJMenuItem;
import ciss.phase_viewer.filebrowser.FileBrowserTree;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.ssh.filechooser.RemoteFileChooser;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.log4j.Logger;

/**
 * The sftp client window: local and remote trees of an SftpClientPanel connected to the host.
 * File > "remote directory..." picks the remote tree's root in a RemoteFileChooser.
 */
public class SftpClient extends InternalFrameChase {

	private static Logger logger = Logger.getLogger(SftpClient.class.getName());

	private SftpClientPanel panel;
	private HostInfo host;

	public SftpClient(HostInfo host) {
		super("sftp client: " + host.getName(), true, true, true, true, new Dimension(500, 600));
		this.host = host;
		panel = new SftpClientPanel(host);
		getContentPane().add(panel);
		setJMenuBar(createMenuBar());
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				// Fires after dispose, so both the "close" item and the frame's own close button
				// end the connection.
				panel.disconnect();
			}
		});
		if (!panel.isConnected()) {
			// Queued rather than shown at once, so it runs after the constructor has returned.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showInternalMessageDialog(SftpClient.this, "failed to connect to host: "
							+ SftpClient.this.host.getName(), "sftp client", JOptionPane.ERROR_MESSAGE);
				}
			});
		}
	}

	private JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();
		MyJMenu file = new MyJMenu("File", KeyEvent.VK_F, false);
		MyJMenuItem dir = new MyJMenuItem("remote directory...", KeyEvent.VK_R);
		MyJMenuItem close = new MyJMenuItem("close", KeyEvent.VK_C);
		file.add(dir);
		file.add(close);
		bar.add(file);
		dir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseRemoteDirectory();
			}
		});
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		return bar;
	}

	/**
	 * Lets the user pick a remote directory, on a channel of its own, and makes it the root of
	 * the remote tree.
	 */
	private void chooseRemoteDirectory() {
		// With no connection there is no session to open a channel on, so the item does nothing.
		if (!panel.isConnected())
			return;
		ChannelSftp channel = null;
		try {
			// A channel of its own means the chooser's browsing does not go through the channel
			// the panel uses.
			channel = (ChannelSftp) panel.getSftp().getSession().openChannel("sftp");
			channel.connect();
			// On a fresh channel this is the login directory, where the chooser starts.
			String pwd = channel.pwd();
			RemoteFileChooser chooser = new RemoteFileChooser(channel);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setCurrentDirectory(chooser.getFileSystemView().createFileObject(pwd));
			// A dialog closed without a choice, or approved with none, leaves the root as it is.
			if (chooser.showDialog(this, "select") == JFileChooser.APPROVE_OPTION
					&& chooser.getSelectedFile() != null) {
				String path = chooser.getSelectedFile().getPath().replace('\\', '/');
				logger.info("remote root: " + path);
				panel.getBrowserTree(SftpClientPanel.REMOTE_PANE).setRoot(path);
			}
		} catch (JSchException e) {
			logger.error("failed to open an sftp channel: " + e.getMessage());
		} catch (SftpException e) {
			logger.error("failed to read the remote directory", e);
		} finally {
			// Runs on success, on cancel and after either exception, so no extra channel is left
			// open.
			if (channel != null)
				channel.disconnect();
		}
	}
}
