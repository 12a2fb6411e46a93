package ciss.phase_viewer.acviewer;

import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.Node;
import javax.media.j3d.TransformGroup;

/**
 * The root transform of a 3D panel: knows the bounds of what it holds and can release it.
 */
public abstract class ChaseTransformGroup extends TransformGroup
{
	/**
	 * The group is changed while live: children come and go, and the mouse turns it.
	 */
	public ChaseTransformGroup()
	{
		// Java 3D capabilities must be set before the group becomes live. Without the transform
		// bits the mouse cannot turn it, and without the children bits nodes cannot be added or
		// removed afterwards.
		setCapability(ALLOW_TRANSFORM_READ);
		setCapability(ALLOW_TRANSFORM_WRITE);
		setCapability(ALLOW_CHILDREN_READ);
		setCapability(ALLOW_CHILDREN_WRITE);
		setCapability(ALLOW_CHILDREN_EXTEND);
		setCapability(ENABLE_PICK_REPORTING);
	}

	/**
	 * The cell vectors as seen after this group's own scaling, or null without a cell.
	 */
	public abstract float[][] getEffectiveBounds();

	/**
	 * Releases the data held below this group.
	 */
	public void cleanUp()
	{
	}

	/**
	 * The children that are instances of the given type, in child order.
	 */
	public Node[] getChildren(Class type)
	{
		Vector ret = new Vector();
		Enumeration en = getAllChildren();
		while ( en.hasMoreElements())
		{
			Object obj = en.nextElement();
			if ( type.isInstance(obj))
				ret.addElement(obj);
		}
		// With no matching child this returns an empty array, never null.
		Node[] nodes = new Node[ret.size()];
		ret.copyInto(nodes);
		return nodes;
	}
}
