/*
 * Drives the viewer's mouse actions directly with built MouseEvents on a shown silicon cell and
 * checks what they change in the scene and the coordinate data. A Ctrl left drag is fed to
 * LeftClickAction as press, drag and release to select atoms with a rubber band. A right drag with
 * an atom selected is fed to RightClickAction in the same order to move that atom, and the move is
 * then undone and redone through the basic operations. Each viewer test disposes its panel on the
 * event thread at the end.
 */
package ciss.phase_viewer.acviewer.mouselistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.ViewerTest;
import ciss.phase_viewer.acviewer.scenegraphelements.CylinderCreatorTG;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.acviewer.scenegraphelements.bond.BondObject;
import ciss.phase_viewer.atomcoord.AtomCoords;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.media.j3d.Appearance;
import javax.media.j3d.Transform3D;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

/**
 * Right drag moves the selected atom; undo puts it back, redo moves it again.
 */
public class DragMoveTest
{
	/**
	 * Builds a right-button event at (x, y) on the canvas, with the button-3 mask that
	 * RightClickAction sees during press, drag and release.
	 */
	private MouseEvent event(MainPanel mp, int id, int x, int y)
	{
		return new MouseEvent(mp.getCanvas(), id, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
				x, y, 1, false, MouseEvent.BUTTON3);
	}

	@Test
	public void ctrlDragRubberBandSelectsTheAtomsInside() throws Exception
	{
		final MainPanel mp = ViewerTest.show(new AtomCoords[] {ViewerTest.silicon()});
		// Lets the canvas be laid out, so its width and height are not zero.
		Thread.sleep(500);
		int w = mp.getCanvas().getWidth();
		int h = mp.getCanvas().getHeight();
		int mods = InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK;
		LeftClickAction band = new LeftClickAction(mp);
		// The band runs from the left edge just below mid-height to 55 pixels left of the centre
		// at the bottom edge.
		band.init(new MouseEvent(mp.getCanvas(), MouseEvent.MOUSE_PRESSED, 0, mods, 1, h / 2 + 55, 1, false, MouseEvent.BUTTON1));
		band.processMouseDrag(new MouseEvent(mp.getCanvas(), MouseEvent.MOUSE_DRAGGED, 0, mods, w / 2 - 55, h - 1, 1, false, 0));
		band.finalize(new MouseEvent(mp.getCanvas(), MouseEvent.MOUSE_RELEASED, 0, mods, w / 2 - 55, h - 1, 1, false, MouseEvent.BUTTON1));
		// the lower left of the view holds only atom 1, at the origin of the cell
		TGAtom t = ViewerTest.tgatom(mp);
		for ( int i = 0;i < 8;i++)
			assertEquals("atom " + ( i + 1), i == 0, t.getAtomObjects()[i].isSelected());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { mp.dispose(); }
		});
	}

	@Test
	public void ghostBondStartsAtTheMovedAtoms() throws Exception
	{
		final MainPanel mp = ViewerTest.show(new AtomCoords[] {ViewerTest.silicon()});
		TGAtom t = ViewerTest.tgatom(mp);
		// Atoms 0 and 4 are edited with the vector (0.3, 0, 0) before both are selected.
		mp.getBasicOperations().editAtoms(new int[] {0, 4}, null, null, null, new double[] {0.3, 0, 0});
		AtomObject[] atoms = t.getAtomObjects();
		atoms[0].setSelected();
		atoms[4].setSelected();
		Vector3d mid = null;
		for ( int i = 0;i < t.numChildren();i++)
		{
			// Only a bond with a copy counts; the last one found gives the midpoint, and if none
			// is found mid stays null and the assertion below fails with a NullPointerException.
			if ( t.getChild(i) instanceof BondObject && ((BondObject)t.getChild(i)).getCopy() != null)
			{
				Transform3D t3d = new Transform3D();
				((BondObject)t.getChild(i)).getTransformBuffer().getTransform(t3d);
				mid = new Vector3d();
				t3d.get(mid);
			}
		}
		// The copy's translation must lie halfway between the two selected atoms along x.
		assertEquals(( atoms[0].getPosDouble()[0] + atoms[4].getPosDouble()[0]) / 2, mid.x, 1e-6);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { mp.dispose(); }
		});
	}

	@Test
	public void cylinderOfAGivenAppearanceIsRebuiltOnAForcedUpdate()
	{
		CylinderCreatorTG c = new CylinderCreatorTG(new Point3d(), new Point3d(0, 1, 0), 0.1, new Appearance());
		// No assertion: the test passes if a forced rebuild of a cylinder made with a given
		// Appearance does not throw.
		c.recreate(new Point3d(), new Point3d(0, 2, 0), true);
	}

	@Test
	public void dragMovesSelectedAtomAndUndoRestoresIt() throws Exception
	{
		final MainPanel mp = ViewerTest.show(new AtomCoords[] {ViewerTest.silicon()});
		TGAtom t = ViewerTest.tgatom(mp);
		// Cloned so the starting value stays fixed whatever array getPos returns.
		double[] before = (double[])mp.getCD().getPos(4).clone();
		t.getAtomObjects()[4].setSelected();
		RightClickAction drag = new RightClickAction(mp);
		drag.init(event(mp, MouseEvent.MOUSE_PRESSED, 200, 200));
		drag.processMouseDrag(event(mp, MouseEvent.MOUSE_DRAGGED, 230, 200));
		drag.processMouseDrag(event(mp, MouseEvent.MOUSE_DRAGGED, 260, 200));
		drag.finalize(event(mp, MouseEvent.MOUSE_RELEASED, 260, 200));
		double[] after = mp.getCD().getPos(4);
		// the view is not turned, so the drag to the right moves along x only
		double dx = 60 * 2.0 * MouseMotionListenerAction.getScreenScale(mp) / mp.getCanvas().getWidth()
			* mp.getCD().getLenMax();
		assertEquals(before[0] + dx, after[0], 1e-6);
		assertEquals(before[1], after[1], 1e-6);
		// the atom object follows
		assertEquals(( after[0] - mp.getCD().getCOM()[0]) / mp.getCD().getLenMax(),
			t.getAtomObjects()[4].getPosDouble()[0], 1e-9);
		// the other atoms keep their element (index of Si in the element table)
		int si = mp.getJ3DDataManager().indexOf("Si");
		assertEquals(si, t.getAtomObjects()[0].getAtomicNumber());
		assertEquals(si, t.getAtomObjects()[4].getAtomicNumber());
		// after the move, with the atom clicked out of the selection, a right drag translates the view
		t.getAtomObjects()[4].toggleSelected();
		assertTrue(ViewerTest.drag(mp, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3).x > 0);
		// Undo must return the atom to its x before the drag, and redo must bring back the moved
		// x.
		assertTrue(mp.getBasicOperations().undo());
		assertEquals(before[0], mp.getCD().getPos(4)[0], 1e-9);
		assertTrue(mp.getBasicOperations().redo());
		assertEquals(after[0], mp.getCD().getPos(4)[0], 1e-9);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { mp.dispose(); }
		});
	}
}
