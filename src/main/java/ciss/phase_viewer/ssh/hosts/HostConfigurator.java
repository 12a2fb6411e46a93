/*
 * Edits the shared HostList in an internal frame. The left list shows its entries, and selecting
 * one copies that host's properties into the seven fields through show. "apply" builds a fresh
 * HostInfo from the fields, stores it, saves the file and refreshes the list. "new" clears the
 * selection and the fields so the next apply adds a host. "remove" deletes the selected host only
 * when the list accepts the removal. Each change ends in updateList, which reloads the list and
 * reselects a name, so the fields are refilled from the stored entries rather than left as typed.
 */
package ciss.phase_viewer.ssh.hosts;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * Edits the host list: add, change and remove hosts (address, port, user, key file or password,
 * base directory). "apply" stores the list. The entry "localhost" keeps its name and cannot be
 * removed.
 */
public class HostConfigurator extends InternalFrameChase implements ListSelectionListener {

	private static Logger logger = Logger.getLogger(HostConfigurator.class.getName());

	/**
	 * The process-wide singleton, so hosts stored here are the ones HostSelectorMenu and every
	 * other caller of getHostList see.
	 */
	private HostList hostList = HostList.getHostList();
	private JList list = new JList();
	private JTextField name = new JTextField(20);
	private JTextField address = new JTextField(20);
	private JTextField port = new JTextField(20);
	private JTextField user = new JTextField(20);
	private JTextField keyfile = new JTextField(20);
	private JPasswordField password = new JPasswordField(20);
	private JTextField basedir = new JTextField(20);

	public HostConfigurator() {
		super("host configurator", true, true, true, true, new Dimension(560, 320));
		// Single selection keeps getSelectedValue meaningful for apply and remove, which act on at
		// most one host.
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(this);

		// Seven rows of label and field, one row per addField call below.
		JPanel fields = new JPanel(new GridLayout(7, 2));
		addField(fields, "name", name);
		addField(fields, "address", address);
		addField(fields, "port", port);
		addField(fields, "user", user);
		addField(fields, "key file", keyfile);
		addField(fields, "password", password);
		addField(fields, "base directory", basedir);

		JPanel buttons = new JPanel();
		JButton add = new JButton("new");
		JButton apply = new JButton("apply");
		JButton remove = new JButton("remove");
		JButton close = new JButton("close");
		buttons.add(add);
		buttons.add(apply);
		buttons.add(remove);
		buttons.add(close);

		JPanel right = new JPanel(new BorderLayout());
		right.add(fields, BorderLayout.NORTH);
		right.add(buttons, BorderLayout.SOUTH);
		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(140, 200));
		getContentPane().add(scroll, BorderLayout.WEST);
		getContentPane().add(right, BorderLayout.CENTER);

		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clearing the selection first matters: apply removes a selected host whose name
				// differs from the name field, so without this the new entry would replace the
				// host last shown. The empty-named HostInfo has no properties, so the fields are
				// emptied and the name field becomes editable.
				list.clearSelection();
				show(new HostInfo(""));
				name.requestFocusInWindow();
			}
		});
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		});
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HostInfo h = (HostInfo) list.getSelectedValue();
				// removeHostInfo returns false for "localhost" or for a name no longer in the
				// list; then nothing is saved or redrawn.
				if (h != null && hostList.removeHostInfo(h.getName())) {
					hostList.save();
					// No host name equals null, so nothing is selected and the fields are cleared.
					updateList(null);
				}
			}
		});
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		// The HostList constructor adds "localhost" when it is missing, so this first selection
		// finds an entry.
		updateList("localhost");
	}

	private void addField(JPanel panel, String label, java.awt.Component field) {
		panel.add(new JLabel(label));
		panel.add(field);
	}

	/** Fills the list again and selects the named host. */
	private void updateList(String select) {
		HostInfo[] hosts = hostList.getHostInfos();
		// Replacing the data clears the selection; setSelectedIndex below fires valueChanged,
		// which fills the fields.
		list.setListData(hosts);
		for (int i = 0; i < hosts.length; i++) {
			if (hosts[i].getName().equals(select))
				list.setSelectedIndex(i);
		}
		// Reached when no name matched, for example after a remove.
		if (list.getSelectedIndex() < 0)
			show(new HostInfo(""));
	}

	private void show(HostInfo h) {
		name.setText(h.getName());
		// The name of "localhost" is read-only, so apply keeps that name and never treats the
		// entry as renamed.
		name.setEditable(!h.isLocalHost());
		// Unset keys give null, which empties the field.
		address.setText(h.getProperty(HostInfo.ADDRESS));
		port.setText(h.getProperty(HostInfo.PORT));
		user.setText(h.getProperty(HostInfo.USER));
		keyfile.setText(h.getProperty(HostInfo.KEYFILE));
		password.setText(h.getProperty(HostInfo.PASSWORD));
		basedir.setText(h.getProperty(HostInfo.BASEDIR));
	}

	public void valueChanged(ListSelectionEvent e) {
		HostInfo h = (HostInfo) list.getSelectedValue();
		// Null when the selection was cleared, as by "new" or setListData; the fields then stay as
		// they are.
		if (h != null)
			show(h);
	}

	/** Stores the fields as the host of that name, replacing a selected host that was renamed. */
	private void apply() {
		String n = name.getText().trim();
		// The name is trimmed, so a name of only blanks is refused and nothing is stored.
		if (n.length() == 0) {
			JOptionPane.showInternalMessageDialog(this, "a host needs a name");
			return;
		}
		HostInfo h = new HostInfo(n);
		// Fields left empty become missing keys through setProperty; a blank port, for instance,
		// makes getPort fall back to 22.
		h.setProperty(HostInfo.ADDRESS, address.getText().trim());
		h.setProperty(HostInfo.PORT, port.getText().trim());
		h.setProperty(HostInfo.USER, user.getText().trim());
		h.setProperty(HostInfo.KEYFILE, keyfile.getText().trim());
		// The password is stored untrimmed, unlike the other fields.
		h.setProperty(HostInfo.PASSWORD, new String(password.getPassword()));
		h.setProperty(HostInfo.BASEDIR, basedir.getText().trim());
		HostInfo old = (HostInfo) list.getSelectedValue();
		// Renaming: with "a" selected and "b" typed, "a" is removed and "b" added; if "b" already
		// exists, addHostInfo replaces it in place.
		if (old != null && !old.getName().equals(n))
			hostList.removeHostInfo(old.getName());
		hostList.addHostInfo(h);
		hostList.save();
		logger.info("stored host " + n);
		// Reselects the stored host so the fields show it as saved.
		updateList(n);
	}
}
