/*
 * Draws the selection ring as a closed line strip 1.3 times the atom's radius, with 36 segments in
 * magenta and 3 pixels wide. It always faces the viewer and cannot be picked, so clicks reach the
 * atom beneath it.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.atom;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.OrientedShape3D;
import javax.vecmath.Point3f;

/**
 * The "aura" of a selected atom: a ring around it that faces the viewer.
 */
public class Circle extends BranchGroup
{
	private static final int RESOLUTION = 36;

	public Circle(float radius)
	{
		// This lets the ring be removed from a live scene.
		setCapability(BranchGroup.ALLOW_DETACH);
		// For example, a radius of 0.05 gives a ring of 0.065.
		float r = radius * 1.3f;
		// There are 37 points; the last equals the first, which closes the strip.
		LineStripArray lsa = new LineStripArray(RESOLUTION + 1, LineStripArray.COORDINATES,
				new int[] {RESOLUTION + 1});
		for ( int i = 0;i <= RESOLUTION;i++)
		{
			double angle = 2.0 * Math.PI * i / RESOLUTION;
			lsa.setCoordinate(i, new Point3f((float)(r * Math.cos(angle)), (float)(r * Math.sin(angle)), 0.0f));
		}
		Appearance app = new Appearance();
		app.setColoringAttributes(new ColoringAttributes(1.0f, 0.0f, 1.0f, ColoringAttributes.NICEST));
		LineAttributes la = new LineAttributes();
		la.setLineWidth(3.0f);
		app.setLineAttributes(la);
		OrientedShape3D ring = new OrientedShape3D(lsa, app, OrientedShape3D.ROTATE_ABOUT_POINT,
				new Point3f(0.0f, 0.0f, 0.0f));
		ring.setPickable(false);
		addChild(ring);
	}
}
