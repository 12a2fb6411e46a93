/*
 * Shows the atoms of the panel's current configuration in a single-selection table and passes each
 * settled row choice to the panel as a 0-based atom index. The table is filled when the window
 * opens and again on each press of refresh. Each fill builds a fresh model from the configuration
 * data, so the table does not follow later edits until refreshed. The window registers itself in
 * the panel's dispose-on-exit list.
 */
package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.common.ConstParameters;
import ciss.phase_viewer.common.TableModelForAtomTable;
import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The atoms of the shown frame as a table; choosing a row selects that atom in the viewer.
 */
public class ACVAtomTable extends InternalFrameChase
{
	private MainPanel mp;
	private JTable table = new JTable();

	public ACVAtomTable(MainPanel mp)
	{
		super("atoms", true, true, true, true, new Dimension(420, 300));
		this.mp = mp;
		mp.addDisposeOnExit(this);
		// Places the window just right of the panel, pulled left so its right edge stays inside
		// the parent. Example: a panel at x 100 and 640 wide, a parent 1000 wide and a window 420
		// wide give min(740, 580) = 580.
		setLocation(Math.min(mp.getX() + mp.getWidth(), mp.getParent().getWidth() - getWidth()), mp.getY());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Only a finished selection change is forwarded. getSelectedRow gives -1 when no
				// row is selected, and that -1 is passed on unchanged.
				if ( !e.getValueIsAdjusting())
					ACVAtomTable.this.mp.selectedRow(table.getSelectedRow());
			}
		});
		JButton refresh = new JButton("refresh");
		refresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { fill(); }
		});
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(refresh, BorderLayout.SOUTH);
		fill();
	}

	/**
	 * One row per atom: number, element, position, mobile, weight.
	 */
	public void fill()
	{
		ConfigDataManager mCD = mp.getCD();
		int n = mCD.getNumAt();
		// The model is given at least 1, so a configuration without atoms still gets a model, and
		// the loop below writes nothing into it.
		TableModelForAtomTable model = new TableModelForAtomTable(ConstParameters.COLNAME_ATOM, Math.max(n, 1));
		double[][] pos = mCD.getPos();
		String[] elements = mCD.getAtomCoords().getElements();
		for ( int i = 0;i < n;i++)
		{
			// The first entry of the pair is the mobile flag, shown in column 5, and the second is
			// the weight, shown in column 6.
			int[] mw = TGAtom.getMobileAndWeight(mCD.getAtomCoords().getAuxils(), i);
			// The shown number is 1-based, while the row index sent by the selection listener
			// stays 0-based.
			model.setValueAt(String.valueOf(i + 1), i, 0);
			model.setValueAt(elements[i], i, 1);
			for ( int j = 0;j < 3;j++)
				model.setValueAt(ConstParameters.formater.format(pos[i][j]), i, 2 + j);
			model.setValueAt(String.valueOf(mw[0]), i, 5);
			model.setValueAt(String.valueOf(mw[1]), i, 6);
		}
		table.setModel(model);
	}
}
