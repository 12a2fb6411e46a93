/*
 * JUnit tests that drive the 3D viewer through real Swing windows. show creates one shared JFrame
 * holding the desktop on first use. It then opens a MainPanel for the given frames via
 * ACVMenuBar.openViewer on the event thread. Each test keeps that panel in mp, so the @After
 * method disposes it. Most tests start from silicon, the 8-atom diamond cell. They check the
 * scene's atom, bond and cell objects after packing, boundary images, force arrows, table
 * selection, measures, cell enlargement with undo and frame stepping. drag fakes mouse gestures on
 * the canvas and returns the translation they caused.
 */
package ciss.phase_viewer.acviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ciss.phase_viewer.acviewer.measure.AngleMeasure;
import ciss.phase_viewer.acviewer.measure.DihedralMeasure;
import ciss.phase_viewer.acviewer.measure.DistanceMeasure;
import ciss.phase_viewer.acviewer.measure.Measure;
import ciss.phase_viewer.acviewer.measure.MeasureBranchGroup;
import ciss.phase_viewer.acviewer.measure.MeasureListFrame;
import ciss.phase_viewer.acviewer.operations.EnlargeCell;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.acviewer.scenegraphelements.bond.BondObject;
import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.atomcoord.io.ImportExportDialogTest;
import ciss.phase_viewer.atomcoord.io.PhaseInputImporter;
import ciss.phase_viewer.mainpanel.Desk;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.vecmath.Vector3d;

import org.junit.After;
import org.junit.Test;

/**
 * The 3D viewer's jobs on structures built here: show (atoms, bonds, cell), pack and boundary
 * atoms, measures, enlarging the cell, frames.
 */
public class ViewerTest
{
	/**
	 * Lattice constant of silicon in ångström; the expected positions, distances and cell lengths
	 * below are multiples of it.
	 */
	public static final double A = 5.43;
	/**
	 * Static, so one window serves every test in the run; only the viewers are disposed between
	 * tests.
	 */
	private static JFrame frame;
	private MainPanel mp;

	/** conventional cell of silicon, 8 atoms */
	public static AtomCoords silicon()
	{
		AtomCoords c = new AtomCoords();
		c.setCell(new Cell(new double[] {A, 0, 0}, new double[] {0, A, 0}, new double[] {0, 0, A}));
		// Fractional positions: the four face-centred sites and the same four shifted by a quarter
		// of the cell, scaled by A below; atom 4, for instance, lands at 1.3575 Å on each axis.
		double[][] f = {{0, 0, 0}, {0, 0.5, 0.5}, {0.5, 0, 0.5}, {0.5, 0.5, 0},
				{0.25, 0.25, 0.25}, {0.25, 0.75, 0.75}, {0.75, 0.25, 0.75}, {0.75, 0.75, 0.25}};
		for ( int i = 0;i < f.length;i++)
			c.getAtomList().addAtom(new Atom("Si", new double[] {f[i][0] * A, f[i][1] * A, f[i][2] * A}));
		return c;
	}

	/** opens a viewer on the desktop of a shown frame, as the Structure menu does */
	public static MainPanel show(final AtomCoords[] frames) throws Exception
	{
		final MainPanel[] ret = new MainPanel[1];
		// invokeAndWait builds the viewer on the event thread and returns only after ret[0] is
		// set.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				if ( frame == null)
				{
					frame = new JFrame("viewer test");
					frame.getContentPane().add(Desk.getDesktop());
					frame.setSize(900, 800);
					frame.setVisible(true);
				}
				ret[0] = ACVMenuBar.openViewer(frames, "test.xyz");
			}
		});
		return ret[0];
	}

	public static TGAtom tgatom(MainPanel mp)
	{
		return (TGAtom)mp.getScene().getTGAtom();
	}

	public static int countBonds(TGAtom t)
	{
		int n = 0;
		// Only BondObject children count; atoms and the cell are other children of the same group.
		for ( int i = 0;i < t.numChildren();i++)
		{
			if ( t.getChild(i) instanceof BondObject)
				n++;
		}
		return n;
	}

	/**
	 * Presses, drags right and down in steps of 10 pixels and releases on the view, with the masks
	 * the window system gives; returns how far the structure has moved.
	 */
	public static Vector3d drag(MainPanel mp, int mask, int button) throws Exception
	{
		// The translation before the gesture, read from the atom group's transform.
		Transform3D t3d = new Transform3D();
		tgatom(mp).getTransform(t3d);
		Vector3d moved = new Vector3d();
		t3d.get(moved);
		Canvas3D c = mp.getCanvas();
		// Press at (100,100), then five drags to (110,110) through (150,150) with 200 ms pauses,
		// then release at (150,150). The pauses and the final 500 ms give the view's mouse
		// handling time to apply each step.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, mask, 100, 100, 1, false, button));
		for ( int i = 1;i <= 5;i++)
		{
			Thread.sleep(200);
			// Drag events carry only the modifier mask, with button 0 and no click count.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, mask, 100 + 10 * i, 100 + 10 * i, 0, false, 0));
		}
		// The release has no button held any more, so its mask is 0.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 150, 150, 1, false, button));
		Thread.sleep(500);
		tgatom(mp).getTransform(t3d);
		Vector3d now = new Vector3d();
		t3d.get(now);
		// moved becomes the new translation minus the old one, that is, the shift caused by this
		// drag.
		moved.sub(now, moved);
		return moved;
	}

	@After
	public void close() throws Exception
	{
		// mp stays null when show failed, and then there is nothing to dispose.
		if ( mp != null)
		{
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() { mp.dispose(); }
			});
		}
	}

	@Test
	public void showBuildsAtomsBondsAndCell() throws Exception
	{
		mp = show(new AtomCoords[] {silicon()});
		TGAtom t = tgatom(mp);
		assertEquals(8, t.getAtomObjects().length);
		// inside one cell without periodic images: 4 bonds of the centre atom, 1 of each other
		assertEquals(7, countBonds(t));
		assertNotNull(t.getCellObject());
		assertEquals(12, t.getCellObject().getTransforms().length);
	}

	@Test
	public void rightDragTranslatesAndMiddleDragZoomsTheView() throws Exception
	{
		mp = show(new AtomCoords[] {silicon()});
		Thread.sleep(500);
		// Right drag: x grows and y falls as the pointer moves right and down the screen, while
		// depth is untouched.
		Vector3d moved = drag(mp, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
		assertTrue(moved.toString(), moved.x > 0 && moved.y < 0 && moved.z == 0);
		// Middle drag zooms: z grows and x stays put.
		moved = drag(mp, InputEvent.BUTTON2_DOWN_MASK, MouseEvent.BUTTON2);
		assertTrue(moved.toString(), moved.x == 0 && moved.z > 0);
	}

	@Test
	public void packMovesOutsideAtomIntoCellAndBoundaryAtomsFollowTheSwitches() throws Exception
	{
		AtomCoords si = silicon();
		// Atom 4 is moved by minus one cell along x and plus one along z, from (0.25,0.25,0.25)·A
		// to (−0.75,0.25,1.25)·A; packing has to bring it back.
		si.getAtomList().getAtomAt(4).setPos(new double[] {-0.75 * A, 0.25 * A, 1.25 * A});
		mp = show(new AtomCoords[] {si});
		mp.doUnitCell(Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
		// getPos counts from 0, so this is the same atom 4.
		double[] p = mp.getCD().getPos(4);
		assertEquals(0.25 * A, p[0], 1e-6);
		assertEquals(0.25 * A, p[1], 1e-6);
		assertEquals(0.25 * A, p[2], 1e-6);
		// corner atom: 7 images, face centres: 1 each
		mp.doUnitCell(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
		// 8 atoms + 7 corner images + 3 face-centre images = 18, so indices 8 to 17 are the added
		// copies.
		assertEquals(18, mp.getCD().getNumAt());
		assertEquals(18, tgatom(mp).getAtomObjects().length);
		// Atom 17, the last one added, is such a copy.
		assertTrue(mp.getCD().getAtomCoords().getAtomList().getAtomAt(17).isBoundaryAtom());
		mp.doUnitCell(Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
		// With the last three switches off again, the 10 copies are gone.
		assertEquals(8, tgatom(mp).getAtomObjects().length);
	}

	@Test
	public void newElementKeepsOneForceArrow() throws Exception
	{
		GlobalProperties gp = PropertiesManager.getGlobalProperties(1);
		// The previous value is kept so the finally block restores or removes it, leaving the
		// setting as it was before the test.
		Object old = gp.setProperty("arrow_draw", "true");
		try {
			AtomCoords si = silicon();
			// Forces are given as strings, here 5 along x; with arrow_draw on, this atom gets an
			// arrow.
			si.getAtomList().getAtomAt(4).setForce(new String[] {"5", "0", "0"});
			mp = show(new AtomCoords[] {si});
			// the sphere and the arrow
			assertEquals(2, tgatom(mp).getAtomObjects()[4].numChildren());
			// Changing the element to C rebuilds the atom; the count must stay 2 rather than gain
			// a second arrow.
			mp.getBasicOperations().editAtoms(new int[] {4}, "C", null, null, null);
			assertEquals(2, tgatom(mp).getAtomObjects()[4].numChildren());
		} finally {
			if ( old == null) gp.remove("arrow_draw"); else gp.setProperty("arrow_draw", (String)old);
		}
	}

	@Test
	public void packOfTheInternalSampleInputStaysInAngstrom() throws Exception
	{
		// The path is relative to the working directory.
		mp = show(new PhaseInputImporter().getAtomCoordsFrom("samples/gui_samples/Si/nfinp.data"));
		mp.doUnitCell(Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
		// atom 2 at -0.125 of each cell vector: packed to 0.875 of them
		double a = mp.getCD().getCell()[0][0];
		// Index 1 is the comment's atom 2; each Cartesian component is compared with 0.875 times
		// a, the x length of the first cell vector.
		double[] p = mp.getCD().getPos(1);
		for ( int k = 0;k < 3;k++)
			assertEquals(0.875 * a, p[k], 1e-6);
	}

	@Test
	public void tableRowSelectsItsAtom() throws Exception
	{
		mp = show(new AtomCoords[] {silicon()});
		ACVAtomTable table = new ACVAtomTable(mp);
		// The table's first content component is the scroll pane around the JTable.
		JTable rows = (JTable) ((JScrollPane) table.getContentPane().getComponent(0)).getViewport().getView();
		assertEquals(8, rows.getRowCount());
		// Row 4 is atom index 4, whose ID is "5", since IDs count from 1.
		rows.setRowSelectionInterval(4, 4);
		AtomObject[] sel = tgatom(mp).getSelectedAtoms();
		assertEquals(1, sel.length);
		assertEquals("5", sel[0].getID());
		// "edit selected atoms...": mobile 1 for atom 5 shows in the table, though atom 1 has no tags
		mp.getBasicOperations().editAtoms(mp.getBasicOperations().getSelectedIndices(), null, "1", null, null);
		// fill rebuilds the rows from the atoms, and column 5 is where the mobile value shows.
		table.fill();
		assertEquals("1", rows.getValueAt(4, 5));
		table.dispose();
	}

	private Measure measure(TGAtom t, Measure m, int[] atoms)
	{
		// The measure is registered first; selecting its atoms in order then completes it, and its
		// toString carries the value.
		t.registerMeasure(m);
		AtomObject[] objs = t.getAtomObjects();
		for ( int i = 0;i < atoms.length;i++)
			objs[atoms[i]].setSelected();
		return m;
	}

	@Test
	public void measuresDistanceAngleAndDihedralIntoTheList() throws Exception
	{
		mp = show(new AtomCoords[] {silicon()});
		TGAtom t = tgatom(mp);
		MeasureListFrame list = new MeasureListFrame(mp);
		list.start(new DistanceMeasure(t), "");
		AtomObject[] objs = t.getAtomObjects();
		objs[0].setSelected();
		objs[4].setSelected();
		// Component 1 of the list frame is the scroll pane around the JList.
		JList shown = (JList) ((JScrollPane) list.getContentPane().getComponent(1)).getViewport().getView();
		assertEquals(1, shown.getModel().getSize());
		// √3/4·5.43 = 2.35126, printed to three decimals.
		assertTrue(shown.getModel().getElementAt(0).toString().endsWith(": 2.351 \u212b"));
		// A second distance, atoms 1 and 4, made while the list is open; it is checked only once
		// the list is opened again.
		objs[1].setSelected();
		objs[4].setSelected();
		list.dispose();
		// a closed list ends measuring: clicks make no measure
		objs[2].setSelected();
		objs[5].setSelected();
		// opened again, it lists the measures still drawn, and "remove" takes one off list and view
		list = new MeasureListFrame(mp);
		shown = (JList) ((JScrollPane) list.getContentPane().getComponent(1)).getViewport().getView();
		// Two entries, 0–4 and 1–4; the 2–5 clicks made none.
		assertEquals(2, shown.getModel().getSize());
		shown.setSelectedIndex(0);
		((JButton) ImportExportDialogTest.find(list, JButton.class, "remove")).doClick();
		assertEquals(1, shown.getModel().getSize());
		MeasureBranchGroup[] drawn = t.getExistingMeasures();
		// After the removal, one measure is left drawn across the two groups.
		assertEquals(1, drawn[0].numChildren() + drawn[1].numChildren());
		list.start(new DistanceMeasure(t), "");
		objs[2].setSelected();
		objs[4].setSelected();
		// start resumes measuring, so the new 2–4 distance joins the list.
		assertEquals(2, shown.getModel().getSize());
		// At atom 4 the bonds to atoms 0 and 1 point along (−1,−1,−1) and (−1,1,1); their cosine
		// is −1/3, giving 109.471°.
		assertTrue(measure(t, new AngleMeasure(t), new int[] {0, 4, 1}).toString().endsWith(": 109.471 \u00b0"));
		// Completing a measure clears the selection.
		assertEquals(0, t.getSelectedAtomCount());
		list.dispose();
	}

	@Test
	public void dihedralOfRightAngle() throws Exception
	{
		AtomCoords c = new AtomCoords();
		// Bonds 0–1, 1–2 and 2–3 run along x, y and z, so the planes of 0-1-2 and 1-2-3 meet at a
		// right angle, which the measure reports with a negative sign.
		double[][] p = {{1.5, 0, 0}, {0, 0, 0}, {0, 1.5, 0}, {0, 1.5, 1.5}};
		for ( int i = 0;i < p.length;i++)
			c.getAtomList().addAtom(new Atom("C", p[i]));
		mp = show(new AtomCoords[] {c});
		TGAtom t = tgatom(mp);
		assertTrue(measure(t, new DihedralMeasure(t), new int[] {0, 1, 2, 3}).toString().endsWith(": -90.000 \u00b0"));
	}

	@Test
	public void enlargeTwoByTwoByTwo() throws Exception
	{
		mp = show(new AtomCoords[] {silicon()});
		Object cell = tgatom(mp).getCellObject();
		EnlargeCell enlarge = new EnlargeCell(mp.getFramesAC(), mp);
		enlarge.setEnlargeParams(2, 2, 2);
		// Two copies along each cell vector: 8 × 2 × 2 × 2 = 64 atoms and a cell edge of 2·A =
		// 10.86 Å.
		enlarge.doEnlarge();
		assertEquals(64, mp.getCD().getNumAt());
		assertEquals(64, tgatom(mp).getAtomObjects().length);
		assertEquals(2 * A, mp.getCD().getCell()[0][0], 1e-9);
		// the cell drawn is the new one
		assertTrue(tgatom(mp).getCellObject() != cell);
		// undo brings the original cell's atoms back
		mp.getBasicOperations().undo();
		assertEquals(8, tgatom(mp).getAtomObjects().length);
	}

	@Test
	public void animaterShowsTheNextFrame() throws Exception
	{
		AtomCoords f1 = silicon();
		AtomCoords f2 = silicon();
		// Frame 2 moves atom 4 from x = 0.25·A to 0.3·A, a shift of 0.05·A = 0.2715 Å.
		f2.getAtomList().getAtomAt(4).setPos(new double[] {0.3 * A, 0.25 * A, 0.25 * A});
		mp = show(new AtomCoords[] {f1, f2});
		AtomObject atom = tgatom(mp).getAtomObjects()[4];
		double x0 = atom.getPosDouble()[0];
		Animater anim = mp.getAssociatedAnimater();
		// next returns true when it has moved on to another frame.
		assertTrue(anim.next());
		assertEquals(1, mp.getCD().getFrameNum());
		assertEquals(0.3 * A, mp.getCD().getPos(4)[0], 1e-9);
		// The scene shows positions divided by getLenMax, so the drawn shift is 0.05·A over that
		// length.
		assertEquals(0.05 * A / mp.getCD().getLenMax(), atom.getPosDouble()[0] - x0, 1e-9);
		// A second next from the last of two frames wraps back to frame 0.
		anim.next();
		assertEquals(0, mp.getCD().getFrameNum());
	}
}
