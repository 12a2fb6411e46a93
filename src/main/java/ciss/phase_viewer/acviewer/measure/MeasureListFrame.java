package ciss.phase_viewer.acviewer.measure;

import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.scenegraphelements.MeasureObject;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The list of measures of a viewer. A measure kind is chosen with a button; then every 2, 3 or 4
 * atoms clicked give a distance, angle or dihedral, which is drawn in the scene and listed here.
 */
public class MeasureListFrame extends InternalFrameChase implements MeasureListener
{
	private MainPanel mp;
	private DefaultListModel model = new DefaultListModel();
	private JList list = new JList(model);
	private JLabel state = new JLabel("choose a measure");

	public MeasureListFrame(MainPanel mp)
	{
		super("measures", true, true, true, true, new Dimension(420, 260));
		this.mp = mp;
		mp.addDisposeOnExit(this);
		// The frame is placed right of the viewer, clamped so its right edge stays inside the
		// parent. For example, a parent of width 1000 and a frame of width 420 give x at most 580.
		setLocation(Math.min(mp.getX() + mp.getWidth(), mp.getParent().getWidth() - getWidth()), mp.getY());
		// Two rows of three hold the six buttons.
		JPanel buttons = new JPanel(new GridLayout(2, 3));
		buttons.add(button("distance", new ActionListener() {
			public void actionPerformed(ActionEvent e) { start(new DistanceMeasure(getTGAtom()), "select 2 atoms"); }
		}));
		buttons.add(button("angle", new ActionListener() {
			public void actionPerformed(ActionEvent e) { start(new AngleMeasure(getTGAtom()), "select 3 atoms"); }
		}));
		buttons.add(button("dihedral", new ActionListener() {
			public void actionPerformed(ActionEvent e) { start(new DihedralMeasure(getTGAtom()), "select 4 atoms"); }
		}));
		buttons.add(button("stop", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getTGAtom().endMeasure();
				state.setText("measuring stopped");
			}
		}));
		buttons.add(button("remove", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object obj = list.getSelectedValue();
				if ( obj instanceof MeasureObject)
					((MeasureObject)obj).detach();
			}
		}));
		buttons.add(button("clear", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Drawn measures and the list entries are both cleared.
				getTGAtom().removeMeasureObjects();
				model.clear();
			}
		}));
		// opened again, the list shows the viewer's measures still drawn
		MeasureBranchGroup[] drawn = getTGAtom().getExistingMeasures();
		for ( int i = 0;drawn != null && i < drawn.length;i++)
		{
			// Empty branches are skipped. Otherwise child 0 is taken to be the MeasureObject.
			if ( drawn[i].numChildren() == 0)
				continue;
			MeasureObject obj = (MeasureObject)drawn[i].getChild(0);
			obj.setAssociatedListModel(model);
			model.addElement(obj);
		}
		getContentPane().add(state, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	private JButton button(String text, ActionListener l)
	{
		JButton b = new JButton(text);
		b.addActionListener(l);
		return b;
	}

	private TGAtom getTGAtom()
	{
		return (TGAtom)mp.getScene().getTGAtom();
	}

	/**
	 * Starts measuring with the given kind; the listener is (re)attached to the present scene.
	 */
	public void start(Measure m, String text)
	{
		TGAtom tgatom = getTGAtom();
		// Removing first keeps repeated starts from adding the listener twice.
		tgatom.removeMeasureListener(this);
		tgatom.addMeasureListener(this);
		tgatom.registerMeasure(m);
		state.setText(text);
	}

	/**
	 * Lists the result and gets ready for the next measure of the same kind.
	 */
	public void measured(Measure m)
	{
		MeasureObject obj = m.getMeasureObject();
		if ( obj != null)
		{
			obj.setAssociatedListModel(model);
			model.addElement(obj);
		}
		try {
			// The next measure is a new instance of the same class, built through its (Measurable)
			// constructor. Every kind therefore needs one.
			Measure next = (Measure)m.getClass().getConstructor(new Class[] {Measurable.class})
				.newInstance(new Object[] {getTGAtom()});
			getTGAtom().registerMeasure(next, false);
		} catch ( Exception exc) {
			state.setText("measuring stopped");
		}
	}

	/**
	 * A closed list stops listening and ends measuring, as "stop" does, so clicks make no measure
	 * until a kind is chosen again.
	 */
	public void dispose()
	{
		// The frame stops listening before measuring ends.
		getTGAtom().removeMeasureListener(this);
		getTGAtom().endMeasure();
		super.dispose();
	}

	public void measureUpdated(Measure m)
	{
		// List entries display MeasureObject text, which changes when the atoms move.
		list.repaint();
	}
}
