package ciss.phase_viewer.acviewer.geom;

import javax.media.j3d.BranchGroup;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A plane given by a normal vector and a point on it (the origin). It is a BranchGroup, so a
 * subclass such as Contour can hold the geometry drawn on it. Planes sort by the distance of their
 * origin from (0,0,0), nearest first.
 */
public class Plane extends BranchGroup implements Comparable {

    protected Point3f normal = new Point3f(0f, 0f, 1f);
    protected Point3f origin = new Point3f(0f, 0f, 0f);
    /** Copies of normal and origin taken when the geometry on the plane was last built. */
    protected Point3f normal_buff = new Point3f(normal);
    /**
     * Field initialisers run before the constructor body, so both copies start as (0,0,1) and
     * (0,0,0), even with the two-argument constructor.
     */
    protected Point3f origin_buff = new Point3f(origin);

    public Plane() {
    }

    public Plane(Point3f normal, Point3f origin) {
        // Both points are kept by reference, not copied.
        this.normal = normal;
        this.origin = origin;
    }

    public void setNormalVector(Point3f normal) {
        this.normal = normal;
    }

    public Point3f getNormalVector() {
        return normal;
    }

    /**
     * The point is kept by reference.
     */
    public void setOrigin(Point3f origin) {
        this.origin = origin;
    }

    public Point3f getOrigin() {
        return origin;
    }

    /**
     * Signed distance of p from the plane: positive on the side the normal points to.
     */
    public float getDistanceFrom(Point3f p) {
        Vector3f n = new Vector3f(normal);
        float len = n.length();
        // A zero normal gives distance 0 for every point.
        if (len == 0f) return 0f;
        Vector3f d = new Vector3f(p.x - origin.x, p.y - origin.y, p.z - origin.z);
        // The normal need not be of unit length. With normal (0,0,2), origin (0,0,0) and p at
        // (0,0,3) the distance is 3.
        return d.dot(n) / len;
    }

    /**
     * o must be a Plane. Different planes at the same distance compare as equal.
     */
    public int compareTo(Object o) {
        Point3f zero = new Point3f();
        float d1 = origin.distance(zero);
        float d2 = ((Plane) o).getOrigin().distance(zero);
        if (d1 < d2) return -1;
        if (d1 > d2) return 1;
        return 0;
    }
}
