package ciss.phase_viewer.acviewer.scenegraphelements.atom;

import com.sun.j3d.utils.geometry.Sphere;

import javax.media.j3d.Appearance;
import javax.media.j3d.Node;

/**
 * A sphere that knows the atom it shows, so picking leads back to it.
 */
public class AtomSphere extends Sphere
{
	private AtomObject atomObject;

	public AtomSphere(float radius, int primFlags, int divisions, Appearance app, AtomObject owner)
	{
		// Geometry picking is always added to the caller's flags, so AtomPicker can hit the
		// sphere.
		super(radius, primFlags | Sphere.ENABLE_GEOMETRY_PICKING, divisions, app);
		this.atomObject = owner;
		setCapability(Node.ENABLE_PICK_REPORTING);
	}

	public AtomObject getAtomObject()
	{
		return atomObject;
	}
}
