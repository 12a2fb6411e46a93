/*
 * Builds one tab per property set (main window and 3D viewer), each holding a label and a
 * PropConfigCombo for every key. The save button stores both sets to their files.
 */
package ciss.phase_viewer.settings;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * The settings window: a combo for each key of the main window's and the 3D viewer's property
 * sets (true/false for the flags, an editable value otherwise), and a button that stores them.
 */
public class SettingsEditor extends InternalFrameChase {

	/**
	 * Property-set codes of PropertiesManager; NAMES holds the tab title for the code at the same
	 * index.
	 */
	private static final int[] TYPES = {0, 1};
	private static final String[] NAMES = {"main window", "3D viewer"};

	public SettingsEditor()
	{
		super("settings", true, true, true, true, new Dimension(450, 400));
		JTabbedPane tabs = new JTabbedPane();
		for(int i=0; i<TYPES.length; i++)
		{
			tabs.add(NAMES[i], new JScrollPane(createPanel(PropertiesManager.getGlobalProperties(TYPES[i]))));
		}
		JButton save = new JButton("save");
		save.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				for(int i=0; i<TYPES.length; i++)
				{
					// Stores the same cached sets that were handed to the combos, so edits made
					// there are written.
					PropertiesManager.getGlobalProperties(TYPES[i]).store();
				}
			}
		});
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(save, BorderLayout.SOUTH);
	}

	private JPanel createPanel(GlobalProperties props)
	{
		// Includes keys that exist only in the defaults; the TreeSet puts the rows in alphabetical
		// key order.
		TreeSet keys = new TreeSet(props.stringPropertyNames());
		JPanel panel = new JPanel(new GridLayout(keys.size(), 2));
		for(Iterator it = keys.iterator(); it.hasNext(); )
		{
			String key = (String)it.next();
			String value = props.getProperty(key);
			// The match is exact, so "TRUE" is not a flag and gets an editable combo holding its
			// current value.
			boolean flag = value.equals("true") || value.equals("false");
			PropConfigCombo combo = new PropConfigCombo(flag ? new String[]{"true", "false"} : new String[]{value}, key, props);
			combo.setEditable(!flag);
			panel.add(new JLabel(key));
			panel.add(combo);
		}
		return panel;
	}
}
