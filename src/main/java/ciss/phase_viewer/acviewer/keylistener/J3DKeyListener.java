package ciss.phase_viewer.acviewer.keylistener;

import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.mouselistener.MyMouseRotate;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.WeakHashMap;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Vector3d;

/**
 * Keys of the viewer's canvas: arrows turn the view, Page Up/Down (or + and -) zoom, Delete
 * deletes the selected atoms, Escape deselects, Ctrl+A selects all, Ctrl+Z undoes, Ctrl+Y redoes.
 */
public class J3DKeyListener extends KeyAdapter
{
	/**
	 * Five degrees per key press (π/36).
	 */
	private static final double ANGLE = Math.PI / 36.0;
	/**
	 * One listener per panel, kept between scene rebuilds so the same object can be removed before
	 * it is added again.
	 */
	private static WeakHashMap listeners = new WeakHashMap();

	private MainPanel mp;

	private J3DKeyListener(MainPanel mp)
	{
		this.mp = mp;
	}

	/**
	 * One listener per panel; it is taken off the canvas here, since the scene builder adds it
	 * again on every rebuild.
	 */
	public static KeyListener[] getKeyListeners(MainPanel mp)
	{
		J3DKeyListener l = (J3DKeyListener)listeners.get(mp);
		if ( l == null)
		{
			l = new J3DKeyListener(mp);
			listeners.put(mp, l);
		}
		// Either canvas may be null. Removing the listener here keeps the caller's add from
		// registering it a second time.
		if ( mp.getCanvas() != null)
			mp.getCanvas().removeKeyListener(l);
		if ( mp.getJCanvas3D() != null)
			mp.getJCanvas3D().removeKeyListener(l);
		return new KeyListener[] {l};
	}

	/** Turns the atoms and the axis of the panel by ax about x and ay about y. */
	public static void rotate(MainPanel mp, double ax, double ay)
	{
		TransformGroup[] tgs = mp.getRotatingTransform();
		for ( int i = 0;i < tgs.length;i++)
		{
			// the axis turns about the point its rotate behaviour uses
			Vector3d pivot = ( tgs[i] instanceof TGAtom) ? new Vector3d() : new Vector3d(0.5, 0.0, 0.0);
			MyMouseRotate.rotate(tgs[i], pivot, ax, ay);
		}
	}

	/** Moves the view by dz towards the eye. */
	public static void zoom(MainPanel mp, double dz)
	{
		TransformGroup tg = mp.getRootTransform();
		Transform3D t3d = new Transform3D();
		tg.getTransform(t3d);
		Transform3D tr = new Transform3D();
		tr.setTranslation(new Vector3d(0.0, 0.0, dz));
		// tr × t3d puts the shift after the present transform, so it moves along the eye's z axis
		// whatever the view's rotation.
		tr.mul(t3d);
		tg.setTransform(tr);
	}

	public void keyPressed(KeyEvent e)
	{
		boolean ctrl = e.isControlDown();
		switch ( e.getKeyCode())
		{
		case KeyEvent.VK_LEFT: rotate(mp, 0.0, -ANGLE); break;
		case KeyEvent.VK_RIGHT: rotate(mp, 0.0, ANGLE); break;
		case KeyEvent.VK_UP: rotate(mp, -ANGLE, 0.0); break;
		case KeyEvent.VK_DOWN: rotate(mp, ANGLE, 0.0); break;
		// Each press moves the view 0.1 along z; Page Down and minus move it back by the same
		// amount.
		case KeyEvent.VK_PAGE_UP: case KeyEvent.VK_PLUS: case KeyEvent.VK_ADD: zoom(mp, 0.1); break;
		case KeyEvent.VK_PAGE_DOWN: case KeyEvent.VK_MINUS: case KeyEvent.VK_SUBTRACT: zoom(mp, -0.1); break;
		case KeyEvent.VK_DELETE: mp.getBasicOperations().deleteSelectedAtoms(); break;
		// This cast assumes the root transform is a TGAtom.
		case KeyEvent.VK_ESCAPE: ((TGAtom)mp.getRootTransform()).deselectAll(); break;
		// A, Z and Y without Ctrl do nothing.
		case KeyEvent.VK_A: if ( ctrl) mp.getBasicOperations().selectAll(); break;
		case KeyEvent.VK_Z: if ( ctrl) mp.getBasicOperations().undo(); break;
		case KeyEvent.VK_Y: if ( ctrl) mp.getBasicOperations().redo(); break;
		default: break;
		}
	}
}
