package ciss.phase_viewer.acviewer.scenegraphelements.atom;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Node;

/**
 * The visible body of an AtomObject: a sphere, or a flat disc facing the viewer when the
 * rendering method is "disc" (or "circle").
 */
public class Atom extends BranchGroup
{
	private Node body;

	public Atom(float radius, int primFlags, int divisions, Appearance app, AtomObject owner)
	{
		// ALLOW_DETACH lets the atom be removed from a live scene.
		setCapability(BranchGroup.ALLOW_DETACH);
		setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		setCapability(Node.ENABLE_PICK_REPORTING);
		String method = owner.getAtomRenderingMethod();
		// The method name is compared ignoring case. A null method or any other name gives a
		// sphere.
		if ( method != null && ( method.equalsIgnoreCase("disc") || method.equalsIgnoreCase("circle")))
		{
			body = new AtomFilledCircle(radius, divisions, app, owner);
		}
		else
		{
			body = new AtomSphere(radius, primFlags, divisions, app, owner);
		}
		addChild(body);
	}

	/**
	 * A temporary atom (the copy that follows a drag) cannot be picked.
	 */
	public void isTemp(boolean temp)
	{
		// Both the group and its body are set, so neither reports a pick.
		setPickable(!temp);
		body.setPickable(!temp);
	}
}
