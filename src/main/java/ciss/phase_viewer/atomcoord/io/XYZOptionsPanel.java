/*
 * Builds the options form for xyz export: a type choice, a force-factor field and a frame
 * selector, with ok and cancel buttons. Ok gathers the three values into a map for io.setOptions,
 * closes the window and notifies the listener. Cancel only closes the window.
 */
package ciss.phase_viewer.atomcoord.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

class XYZOptionsPanel extends JPanel {
	private Logger logger = Logger.getLogger(XYZOptionsPanel.class);
	private JInternalFrame iframe;
	private JFrame jframe;
	private AtomCoordsIO io;

	/**
	 * These are the values stored under TYPE; with XMAKEMOL the exporter puts " atom_vector "
	 * between each position and its force.
	 */
	static String GENERIC = "generic";
	static String XMAKEMOL = "xmakemol";
	private String[] TYPE_CHOICE = {GENERIC, XMAKEMOL};	

	/**
	 * These are the map keys that the exporter's setOptions and writer read back.
	 */
	static String TYPE = "type";
	static String FRAME = "frame";
	static String FORCE = "force";
	
	private PropertyChangeListener listener;

	private JTextField forceFactor;
	private JComboBox comboType;
	private FrameCombo frameCombo;
	
	/**
	 * Only one of iframe and jframe is set per instance; both buttons close iframe if it is set,
	 * and jframe otherwise.
	 */
	XYZOptionsPanel(JInternalFrame iframe, AtomCoordsIO io, PropertyChangeListener listener) {
		this.iframe = iframe;
		this.io = io;
		this.listener = listener;
		init();
	}

	XYZOptionsPanel(JFrame jframe, AtomCoordsIO io, PropertyChangeListener listener) {
		this.jframe = jframe;
		this.io = io;
		this.listener = listener;
		init();
	}
	
	private void init() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			JPanel ptype = new JPanel();
				ptype.setBorder(new TitledBorder("type"));
			comboType = new JComboBox(TYPE_CHOICE);
			ptype.add(comboType);

			JPanel pforce = new JPanel();
				pforce.setBorder(new TitledBorder("force factor"));
			forceFactor = new JTextField(3);
			pforce.add(forceFactor);

			// The exporter parses this text as a double and multiplies each force component by it.
			forceFactor.setText("1");

			frameCombo = new FrameCombo();

		p.add(ptype);
		p.add(pforce);
		p.add(frameCombo);
		
		add(p);
		
		JPanel btns = new JPanel();
		btns.setLayout(new BoxLayout(btns, BoxLayout.X_AXIS));
		JButton ok = new JButton("ok");
		JButton can = new JButton("cancel");
		btns.add(ok);
		btns.add(can);
		add(btns);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				HashMap map = new HashMap();
				map.put(FORCE, forceFactor.getText().trim());
				// The combo itself is stored, not a number; the exporter asks it for the target
				// frame at write time, passing the frame count.
				map.put(FRAME, frameCombo);
				map.put(TYPE, comboType.getSelectedItem().toString());
				io.setOptions(map);
				if (iframe == null) {
					jframe.dispose();
				} else {
					iframe.dispose();
				}
				// The listener runs only after the options are set and the window is closed, and
				// it gets a null event.
				listener.propertyChange(null);
			}
		});
		// Cancel leaves the exporter's options unchanged and never calls the listener.
		can.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (iframe == null) {
					jframe.dispose();
				} else {
					iframe.dispose();
				}
				logger.info("operation canceled.");
			}
		});
	}
}
