/*
 * Provides Swing fields that edit every atom currently selected in the parent frame. The apply
 * button reads the selection from BasicOperations at click time, not at construction. It passes
 * empty text fields as null and passes the shift only when some component is nonzero. The count
 * label is refreshed at construction and after each apply.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.atom;

import ciss.phase_viewer.acviewer.CoordsViewerInterface;
import ciss.phase_viewer.acviewer.operations.BasicOperations;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the atoms selected in the viewer at once: element, mobile and weight (left empty: kept)
 * and a Cartesian shift.
 */
public class ACVMultipleAtomEditorPanel extends JPanel
{
	private ACVMultipleAtomEditor editor;
	private JLabel count = new JLabel();
	private JTextField element = new JTextField();
	private JTextField mobile = new JTextField();
	private JTextField weight = new JTextField();
	/**
	 * The shift fields start at "0", so leaving them alone means no shift.
	 */
	private JTextField[] shift = {new JTextField("0"), new JTextField("0"), new JTextField("0")};

	public ACVMultipleAtomEditorPanel(ACVMultipleAtomEditor editor)
	{
		super(new BorderLayout());
		this.editor = editor;
		// Six label and field pairs fill the 3×4 grid, two pairs per row.
		JPanel fields = new JPanel(new GridLayout(3, 4));
		fields.add(new JLabel("element"));
		fields.add(element);
		fields.add(new JLabel("mobile"));
		fields.add(mobile);
		fields.add(new JLabel("weight"));
		fields.add(weight);
		fields.add(new JLabel("shift x"));
		fields.add(shift[0]);
		fields.add(new JLabel("shift y"));
		fields.add(shift[1]);
		fields.add(new JLabel("shift z"));
		fields.add(shift[2]);
		JButton apply = new JButton("apply to selected atoms");
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { apply(); }
		});
		add(count, BorderLayout.NORTH);
		add(fields, BorderLayout.CENTER);
		add(apply, BorderLayout.SOUTH);
		updateCount();
	}

	/**
	 * Opens the editor for the atoms selected in the given viewer.
	 */
	public static void openEditor(CoordsViewerInterface viewer)
	{
		ACVMultipleAtomEditor ed = new ACVMultipleAtomEditor(viewer);
		// A viewer that is not an AWT component leaves the editor at its default location.
		if ( viewer instanceof java.awt.Component)
		{
			java.awt.Component c = (java.awt.Component)viewer;
			// The editor goes just right of the viewer but never past the parent's right edge. For
			// example, a viewer at x 0 with width 800, in a parent 1000 wide, and an editor 300
			// wide give x = min(800, 700) = 700.
			ed.setLocation(Math.min(c.getX() + c.getWidth(), c.getParent().getWidth() - ed.getWidth()), c.getY());
		}
	}

	private void updateCount()
	{
		int n = editor.getParentFrame().getBasicOperations().getSelectedIndices().length;
		count.setText(n + " atoms selected");
	}

	private static String value(JTextField field)
	{
		String s = field.getText().trim();
		// Whitespace-only text counts as empty and becomes null.
		return ( s.length() == 0) ? null : s;
	}

	/**
	 * Applies the fields to the atoms selected now; a shift that is not a number counts as 0.
	 */
	void apply()
	{
		BasicOperations ops = editor.getParentFrame().getBasicOperations();
		int[] sel = ops.getSelectedIndices();
		double[] d = new double[3];
		boolean doShift = false;
		for ( int i = 0;i < 3;i++)
		{
			try {
				// Text such as "abc" or "" parses as 0. Entries "abc", "1.5" and "" give d = {0,
				// 1.5, 0}, and the shift is passed; all zeros pass null.
				d[i] = Double.parseDouble(shift[i].getText().trim());
			} catch ( NumberFormatException nfe) {
				d[i] = 0.0;
			}
			doShift |= d[i] != 0.0;
		}
		ops.editAtoms(sel, value(element), value(mobile), value(weight), doShift ? d : null);
		updateCount();
	}
}
