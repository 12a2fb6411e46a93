/*
 * Behaves as a pick behaviour woken by mouse presses and releases. A left press records its
 * position. A left release within 2 pixels of that press, without Ctrl, picks at the release
 * point. pick walks the hits nearest first and returns the owner of the first atom sphere or atom
 * disc. updateScene toggles that atom's selection.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.atom;

import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;

import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.picking.PickResult;
import com.sun.j3d.utils.picking.PickTool;
import com.sun.j3d.utils.picking.behaviors.PickMouseBehavior;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Node;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOr;

import org.apache.log4j.Logger;

/**
 * Selects or deselects the atom under the mouse on a plain left click (press and release at the
 * same place, so a drag that rotates the view selects nothing).
 */
public class AtomPicker extends PickMouseBehavior
{
	private static Logger logger = Logger.getLogger(AtomPicker.class.getName());

	private TGAtom parent;
	/**
	 * These are -1 until the first left press.
	 */
	private int pressX = -1;
	private int pressY = -1;

	public AtomPicker(Canvas3D canvas, BranchGroup root, Bounds bounds)
	{
		super(canvas, root, bounds);
		setSchedulingBounds(bounds);
		// The pick tests real geometry, not just bounds, so clicks beside a round atom miss it.
		pickCanvas.setMode(PickTool.GEOMETRY_INTERSECT_INFO);
	}

	public void setParent(TGAtom parent)
	{
		this.parent = parent;
	}

	public void initialize()
	{
		// This replaces the base class's wakeup with one on press or release only.
		conditions = new WakeupCriterion[2];
		conditions[0] = new WakeupOnAWTEvent(MouseEvent.MOUSE_PRESSED);
		conditions[1] = new WakeupOnAWTEvent(MouseEvent.MOUSE_RELEASED);
		wakeupCondition = new WakeupOr(conditions);
		wakeupOn(wakeupCondition);
	}

	public void processStimulus(Enumeration criteria)
	{
		while ( criteria.hasMoreElements())
		{
			WakeupCriterion wakeup = (WakeupCriterion)criteria.nextElement();
			if ( !( wakeup instanceof WakeupOnAWTEvent))
				continue;
			AWTEvent[] events = ((WakeupOnAWTEvent)wakeup).getAWTEvent();
			for ( int i = 0;i < events.length;i++)
			{
				if ( !( events[i] instanceof MouseEvent))
					continue;
				MouseEvent e = (MouseEvent)events[i];
				// Only the left button takes part; other buttons neither record nor pick.
				if ( e.getButton() != MouseEvent.BUTTON1)
					continue;
				if ( e.getID() == MouseEvent.MOUSE_PRESSED)
				{
					pressX = e.getX();
					pressY = e.getY();
				}
				else if ( e.getID() == MouseEvent.MOUSE_RELEASED
						&& ( e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == 0
						&& Math.abs(e.getX() - pressX) <= 2 && Math.abs(e.getY() - pressY) <= 2)
				{
					// The event is kept in the base class's mevent field before picking.
					mevent = e;
					updateScene(e.getX(), e.getY());
				}
			}
		}
		// The behaviour must be re-armed on each stimulus, or it would stop after this one.
		wakeupOn(wakeupCondition);
	}

	/**
	 * Toggles the selection of the nearest atom at the given canvas position.
	 */
	public void updateScene(int x, int y)
	{
		AtomObject obj = pick(x, y);
		if ( obj != null)
		{
			boolean sel = obj.toggleSelected();
			logger.debug("atom " + obj.getID() + ( sel ? " selected" : " deselected"));
		}
	}

	/**
	 * The atom nearest to the viewer at the canvas position, or null.
	 */
	public AtomObject pick(int x, int y)
	{
		pickCanvas.setShapeLocation(x, y);
		// Hits come sorted nearest first; null means nothing was hit.
		PickResult[] results = pickCanvas.pickAllSorted();
		if ( results == null)
			return null;
		for ( int i = 0;i < results.length;i++)
		{
			// An AtomSphere is found as a Primitive, while the disc is a plain OrientedShape3D and
			// is found through the Shape3D. A nearer hit that is neither is passed over for the
			// next one.
			Primitive pri = (Primitive)results[i].getNode(PickResult.PRIMITIVE);
			if ( pri instanceof AtomSphere)
				return ((AtomSphere)pri).getAtomObject();
			Node shape = results[i].getNode(PickResult.SHAPE3D);
			if ( shape instanceof AtomFilledCircle)
				return ((AtomFilledCircle)shape).getAtomObject();
		}
		return null;
	}
}
