/*
 * Answers JSch's login callbacks for one HostInfo, with dialogs titled by the host's name. Each
 * prompt stores its answer in a field and returns whether there is one. The matching getter then
 * returns that field, so getPassword and getPassphrase hold only what the last prompt left. The
 * stored password is offered without a dialog while no password is held. Passphrases, host key
 * questions and keyboard-interactive prompts always go to the user.
 */
package ciss.phase_viewer.ssh.hosts;

import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * The prompts of an SSH login: the host's stored password is used when there is one, else the
 * user is asked; new host keys are confirmed by the user.
 */
public class MyUserInfo implements UserInfo, UIKeyboardInteractive {

	private static Logger logger = Logger.getLogger(MyUserInfo.class.getName());

	private HostInfo host;
	private String password;
	private String passphrase;

	public MyUserInfo(HostInfo host) {
		this.host = host;
	}

	public String getPassword() {
		return password;
	}

	public String getPassphrase() {
		return passphrase;
	}

	public boolean promptPassword(String message) {
		String stored = host.getProperty(HostInfo.PASSWORD);
		// Example: the first promptPassword hands over the stored password; if the server rejects
		// it and asks again, password is no longer null and the user is asked.
		if (stored != null && password == null) {
			password = stored;
			return true;
		}
		password = ask(message);
		// A cancelled dialog leaves password null, so this returns false and a later prompt offers
		// the stored password again.
		return password != null;
	}

	public boolean promptPassphrase(String message) {
		passphrase = ask(message);
		return passphrase != null;
	}

	public boolean promptYesNo(String message) {
		return JOptionPane.showConfirmDialog(null, message, host.getName(), JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
	}

	public void showMessage(String message) {
		logger.info(host.getName() + ": " + message);
		JOptionPane.showMessageDialog(null, message, host.getName(), JOptionPane.INFORMATION_MESSAGE);
	}

	public String[] promptKeyboardInteractive(String destination, String name, String instruction,
			String[] prompt, boolean[] echo) {
		// One heading row with the instruction, then one row of label and field per prompt.
		JPanel panel = new JPanel(new GridLayout(prompt.length + 1, 2));
		panel.add(new JLabel(instruction));
		panel.add(new JLabel(""));
		JTextField[] fields = new JTextField[prompt.length];
		for (int i = 0; i < prompt.length; i++) {
			panel.add(new JLabel(prompt[i]));
			// Prompts that must not echo get a masked field; both kinds answer through getText.
			fields[i] = echo[i] ? new JTextField(20) : new JPasswordField(20);
			panel.add(fields[i]);
		}
		// Cancelling or closing the form returns null in place of the answers.
		if (JOptionPane.showConfirmDialog(null, panel, destination + ": " + name, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION)
			return null;
		String[] ret = new String[prompt.length];
		for (int i = 0; i < prompt.length; i++) {
			ret[i] = fields[i].getText();
		}
		return ret;
	}

	private String ask(String message) {
		JPasswordField field = new JPasswordField(20);
		if (JOptionPane.showConfirmDialog(null, new Object[] {message, field}, host.getName(),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION)
			return null;
		// Cancel gives null; OK gives the typed text, possibly empty.
		return new String(field.getPassword());
	}
}
