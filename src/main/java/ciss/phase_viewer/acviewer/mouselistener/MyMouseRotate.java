package ciss.phase_viewer.acviewer.mouselistener;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOnBehaviorPost;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Rotates a transform group with a plain left drag, about a pivot given in the group's local
 * coordinates (the origin unless setTranslation is called). Drags with Ctrl (selection rubber
 * band) or another button are left to the other behaviours.
 */
public class MyMouseRotate extends MouseRotate
{
	private Vector3d translation = new Vector3d();

	public MyMouseRotate()
	{
		super();
	}

	public MyMouseRotate(Component c)
	{
		super(c);
	}

	/**
	 * The pivot of the rotation, in the local coordinates of the transform group.
	 */
	public void setTranslation(Vector3d translation)
	{
		// The pivot is copied, so later changes to the caller's vector do not move it.
		this.translation = new Vector3d(translation);
	}

	/**
	 * Forgets the last mouse position, so the next drag starts where it is pressed.
	 */
	public void init()
	{
		x = 0;
		y = 0;
		x_last = 0;
		y_last = 0;
		reset = true;
	}

	/**
	 * Turns tg by ax about the screen x axis and ay about the screen y axis, keeping the local
	 * point pivot where it is.
	 */
	public static void rotate(TransformGroup tg, Vector3d pivot, double ax, double ay)
	{
		Transform3D curr = new Transform3D();
		tg.getTransform(curr);
		Point3d p = new Point3d(pivot);
		// The pivot goes through the present transform to its place in the parent's coordinates.
		curr.transform(p);
		Transform3D rx = new Transform3D();
		rx.rotX(ax);
		Transform3D ry = new Transform3D();
		ry.rotY(ay);
		Transform3D rot = new Transform3D();
		// rx × ry turns about y first, then x.
		rot.mul(rx, ry);
		// move the pivot to the origin, turn, move back
		Transform3D t = new Transform3D();
		t.setTranslation(new Vector3d(-p.x, -p.y, -p.z));
		Transform3D result = new Transform3D();
		result.mul(rot, t);
		t.setTranslation(new Vector3d(p.x, p.y, p.z));
		// The result is T(p) × rot × T(-p) × curr. Local points take the present transform first,
		// then turn about the pivot's present place. Reordering the products would move the pivot.
		result.mul(t, result);
		result.mul(curr);
		tg.setTransform(result);
	}

	public void processStimulus(Enumeration criteria)
	{
		while ( criteria.hasMoreElements())
		{
			WakeupCriterion wakeup = (WakeupCriterion)criteria.nextElement();
			if ( wakeup instanceof WakeupOnAWTEvent)
			{
				AWTEvent[] events = ((WakeupOnAWTEvent)wakeup).getAWTEvent();
				for ( int i = 0;i < events.length;i++)
				{
					if ( events[i] instanceof MouseEvent)
						doRotate((MouseEvent)events[i]);
				}
			}
			else if ( wakeup instanceof WakeupOnBehaviorPost)
			{
				while ( true)
				{
					MouseEvent evt;
					// mouseq is filled from the AWT thread, so it is read under its own lock.
					synchronized ( mouseq)
					{
						if ( mouseq.isEmpty())
							break;
						evt = (MouseEvent)mouseq.remove(0);
						// A run of queued drags collapses to its last one. Deltas are taken from
						// x_last, so no motion is lost.
						while ( evt.getID() == MouseEvent.MOUSE_DRAGGED && !mouseq.isEmpty()
								&& ((MouseEvent)mouseq.get(0)).getID() == MouseEvent.MOUSE_DRAGGED)
							evt = (MouseEvent)mouseq.remove(0);
					}
					doRotate(evt);
				}
			}
		}
		// Without re-arming, the behaviour would never wake again.
		wakeupOn(mouseCriterion);
	}

	private void doRotate(MouseEvent evt)
	{
		int id = evt.getID();
		int mods = evt.getModifiersEx();
		boolean plainLeft = ( mods & MouseEvent.BUTTON1_DOWN_MASK) != 0
				&& ( mods & ( MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK
						| MouseEvent.CTRL_DOWN_MASK | MouseEvent.ALT_DOWN_MASK | MouseEvent.META_DOWN_MASK)) == 0;
		// A press with any buttons or modifiers sets the start, so the next drag turns only by the
		// motion after it.
		if ( id == MouseEvent.MOUSE_PRESSED)
		{
			x_last = evt.getX();
			y_last = evt.getY();
			reset = false;
			return;
		}
		if ( id != MouseEvent.MOUSE_DRAGGED || !plainLeft || !enable)
			return;
		x = evt.getX();
		y = evt.getY();
		// The first drag after init() only records a position and does not rotate.
		if ( reset)
		{
			reset = false;
		}
		else if ( transformGroup != null)
		{
			// Vertical motion turns about x and horizontal motion about y, each scaled by the
			// library's factors.
			rotate(transformGroup, translation, ( y - y_last) * getYFactor(), ( x - x_last) * getXFactor());
		}
		x_last = x;
		y_last = y;
	}
}
