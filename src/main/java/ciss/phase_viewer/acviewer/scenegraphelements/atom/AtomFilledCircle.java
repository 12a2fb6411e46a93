/*
 * Draws a disc of the given radius as one triangle fan in the local xy plane, turned about its
 * centre to face the viewer. It keeps its owning AtomObject so that a pick on its geometry can
 * lead back to the atom.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.atom;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.TriangleFanArray;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A filled disc that always faces the viewer, drawn instead of a sphere for large structures.
 */
public class AtomFilledCircle extends OrientedShape3D
{
	private AtomObject atomObject;

	public AtomFilledCircle(float radius, int divisions, Appearance app, AtomObject owner)
	{
		super();
		this.atomObject = owner;
		setAlignmentMode(OrientedShape3D.ROTATE_ABOUT_POINT);
		setRotationPoint(new Point3f(0.0f, 0.0f, 0.0f));
		// At least 8 segments are used; divisions of 4 become 8.
		int n = Math.max(divisions, 8);
		// There are n+2 vertices: the centre plus n+1 rim points, with the last rim point
		// repeating the first to close the disc.
		TriangleFanArray fan = new TriangleFanArray(n + 2, GeometryArray.COORDINATES | GeometryArray.NORMALS,
				new int[] {n + 2});
		// Every normal is +z, which faces the viewer once the shape is oriented.
		Vector3f normal = new Vector3f(0.0f, 0.0f, 1.0f);
		fan.setCoordinate(0, new Point3f(0.0f, 0.0f, 0.0f));
		fan.setNormal(0, normal);
		for ( int i = 0;i <= n;i++)
		{
			double angle = 2.0 * Math.PI * i / n;
			fan.setCoordinate(i + 1, new Point3f((float)(radius * Math.cos(angle)), (float)(radius * Math.sin(angle)), 0.0f));
			fan.setNormal(i + 1, normal);
		}
		// Geometry-intersect picking needs this capability on the geometry.
		fan.setCapability(GeometryArray.ALLOW_INTERSECT);
		setGeometry(fan);
		setAppearance(app);
	}

	public AtomObject getAtomObject()
	{
		return atomObject;
	}
}
