/*
 * Shows an SSH shell of one host in an internal frame and passes itself to its menu bar as the
 * SshClient. connect opens a session through SessionCreator and a shell channel without a
 * pseudo-terminal. It then starts a daemon reader thread for each of the standard and error output
 * streams. send writes each line typed below to the shell's input. disconnect closes channel and
 * session and clears the connection fields; it runs on a failed connect and when the frame closes.
 * Both methods can be called again on a live frame, as HostSelectorMenu does with any SshClient.
 * Readers and callers change the text area only through append, which posts the change to the
 * event thread.
 */
package ciss.phase_viewer.ssh.terminal;

import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.ssh.SessionCreator;
import ciss.phase_viewer.ssh.SshClient;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.log4j.Logger;

/**
 * A terminal window on a host: an SSH shell channel whose output is shown in a text area; the
 * line below it sends a command to the shell when Enter is pressed.
 */
public class Terminal extends InternalFrameChase implements SshClient {

	private static Logger logger = Logger.getLogger(Terminal.class.getName());

	private HostInfo host;
	private Session session;
	private ChannelShell channel;
	private OutputStream toShell;
	private JTextArea area = new JTextArea();
	private JTextField line = new JTextField();

	public Terminal(HostInfo host) {
		super("terminal", true, true, true, true, new Dimension(600, 400));
		setJMenuBar(new TerminalMenuBar(this));
		area.setEditable(false);
		area.setFont(new Font("Monospaced", Font.PLAIN, 12));
		line.setFont(area.getFont());
		getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
		getContentPane().add(line, BorderLayout.SOUTH);
		line.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				send(line.getText());
				line.setText("");
			}
		});
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				disconnect();
			}
		});
		// A failed connect still leaves the frame open with the error shown, and send then reports
		// "not connected".
		connect(host);
	}

	public void connect(HostInfo hin) {
		setHostInfo(hin);
		setTitle("terminal: " + hin.getName());
		try {
			session = SessionCreator.getSession(hin, 10000);
			channel = (ChannelShell) session.openChannel("shell");
			// Without a pseudo-terminal the remote shell does not echo input, so send shows each
			// command itself.
			channel.setPty(false);
			InputStream out = channel.getInputStream();
			InputStream err = channel.getExtInputStream();
			toShell = channel.getOutputStream();
			channel.connect();
			append("connected to " + hin.getName() + "\n");
			read(out);
			read(err);
		} catch (JSchException e) {
			append("connection to " + hin.getName() + " failed: " + e.getMessage() + "\n");
			// The session may be open even though the channel failed, so disconnect closes
			// whatever was made.
			disconnect();
		} catch (IOException e) {
			append("connection to " + hin.getName() + " failed: " + e.getMessage() + "\n");
			disconnect();
		}
	}

	public void disconnect() {
		if (channel != null)
			channel.disconnect();
		// "disconnected" is printed only when a live session closes, so a second call, such as on
		// frame close after a failed connect, prints nothing.
		if (session != null && session.isConnected()) {
			session.disconnect();
			append("disconnected\n");
		}
		// With toShell null, send reports "not connected" instead of writing.
		channel = null;
		session = null;
		toShell = null;
	}

	public void setHostInfo(HostInfo hin) {
		host = hin;
	}

	public HostInfo getHostInfo() {
		return host;
	}

	/** Sends one command line to the shell and shows it. */
	private void send(String command) {
		if (toShell == null) {
			append("not connected\n");
			return;
		}
		// The command is shown in the area before it is sent, with "$ " in front.
		append("$ " + command + "\n");
		try {
			// Each command ends in a newline so the shell runs it; flush sends it at once instead
			// of leaving it buffered.
			toShell.write((command + "\n").getBytes("UTF-8"));
			toShell.flush();
		} catch (IOException e) {
			append("failed to send: " + e.getMessage() + "\n");
		}
	}

	/** Copies the stream into the text area on a thread of its own. */
	private void read(final InputStream in) {
		Thread t = new Thread("terminal reader") {
			public void run() {
				try {
					// The reader decodes UTF-8 across buffer boundaries, so a character split
					// between two reads still arrives whole.
					Reader r = new InputStreamReader(in, "UTF-8");
					char[] buf = new char[4096];
					int n;
					// read returns -1 when the channel closes, which ends the thread; an
					// IOException ends it too and is only logged.
					while ((n = r.read(buf)) >= 0) {
						append(new String(buf, 0, n));
					}
				} catch (IOException e) {
					logger.debug("terminal stream closed: " + e.getMessage());
				}
			}
		};
		// Daemon threads do not keep the JVM alive once its other threads have ended.
		t.setDaemon(true);
		t.start();
	}

	private void append(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				area.append(text);
				// Moving the caret to the end keeps the newest output in view.
				area.setCaretPosition(area.getDocument().getLength());
			}
		});
	}
}
