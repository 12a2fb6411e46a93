package ciss.phase_viewer.ssh.hosts;

import ciss.phase_viewer.ssh.SshClient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A menu of the hosts of the host list; choosing one connects the client to it. The items are
 * made anew each time the menu opens, so they follow the host configurator.
 */
public class HostSelectorMenu extends JMenu implements MenuListener {

	private SshClient client;

	public HostSelectorMenu(SshClient client, String title, int mnemonic) {
		super(title);
		this.client = client;
		setMnemonic(mnemonic);
		addMenuListener(this);
	}

	public void menuSelected(MenuEvent e) {
		// Drops the items built on the last opening before listing the hosts again.
		removeAll();
		HostInfo[] hosts = HostList.getHostList().getHostInfos();
		for (int i = 0; i < hosts.length; i++) {
			final HostInfo host = hosts[i];
			JMenuItem item = new JMenuItem(host.getName());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					client.disconnect();
					// The client gets its own copy, so changes made to it leave the list's entry
					// untouched. The old connection is ended before the new one starts.
					client.connect((HostInfo) host.clone());
				}
			});
			add(item);
		}
	}

	public void menuDeselected(MenuEvent e) {
	}

	public void menuCanceled(MenuEvent e) {
	}
}
