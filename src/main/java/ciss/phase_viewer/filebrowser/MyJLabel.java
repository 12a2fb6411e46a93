package ciss.phase_viewer.filebrowser;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * Label class to paint in 'Monospace' font
 */
class MyJLabel extends JLabel{

	/**
	 * Every instance uses a plain 12-point monospaced font, so text columns line up.
	 */
	protected MyJLabel(String string) {
		super(string);
		setFont(new Font("Monospaced", Font.PLAIN, 12));
	}

}
