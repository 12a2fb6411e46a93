package ciss.phase_viewer.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import org.apache.log4j.Logger;

/**
 * A combo supports default values and a save finction
 * 
 *
 */
public class PropConfigCombo extends JComboBox implements PropConfigGUI {
	
	private Logger logger = Logger.getLogger(PropConfigCombo.class.getName());
	
	private GlobalProperties properties;
	private String key;

	public PropConfigCombo(String [] choices, String key, GlobalProperties properties) {
		super(choices);
		this.key = key;
		this.properties = properties;
		init();
	}

	private void init()
	{
		// The listener is added before load(), so setting the stored value also fires save() and
		// writes it straight back.
		this.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		load();
	}

	public void save()
	{
		properties.setProperty(key, getSelectedItem().toString()); 
	}

	public void load()
	{
		String val = properties.getProperty(key);
		// A stored value that is not among the choices leaves the current selection unchanged,
		// because the combo is not editable; so does a value not stored yet.
		if(val != null) setSelectedItem(val);
	}

}
