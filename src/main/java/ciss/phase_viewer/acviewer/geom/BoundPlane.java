package ciss.phase_viewer.acviewer.geom;

import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A plane bounded by a convex polygon. The polygon keeps its own copies of the corners, so corners
 * are never shared between two faces.
 */
public class BoundPlane extends Plane {

    private Vector vertices = new Vector();
    /** Two corners closer than this count as one. */
    private static final float EPS = 1e-4f;

    public BoundPlane() {
    }

    /**
     * Replaces all corners with copies, without the duplicate check of addVertex.
     */
    public void setVertices(Point3f[] verts) {
        vertices.removeAllElements();
        for (int i = 0; i < verts.length; i++) {
            vertices.addElement(new Point3f(verts[i]));
        }
    }

    /**
     * Adds a copy of p unless the polygon already has that corner.
     */
    public void addVertex(Point3f p) {
        for (int i = 0; i < vertices.size(); i++) {
            // Each coordinate must lie within EPS of an existing corner for p to count as a
            // duplicate.
            if (((Point3f) vertices.get(i)).epsilonEquals(p, EPS)) return;
        }
        vertices.addElement(new Point3f(p));
    }

    public void removeVertex(Point3f p) {
        for (int i = 0; i < vertices.size(); i++) {
            // Identity is tried first, so a point from getVertices removes exactly that corner.
            // Otherwise the first equal corner is removed.
            if (vertices.get(i) == p) {
                vertices.remove(i);
                return;
            }
        }
        vertices.remove(p);
    }

    /**
     * The corners themselves, not copies.
     */
    public Point3f[] getVertices() {
        Point3f[] ret = new Point3f[vertices.size()];
        vertices.copyInto(ret);
        return ret;
    }

    /**
     * Puts the corners in order around the polygon's centre.
     */
    public void sortVertices() {
        Vector pos = new Vector();
        Vector vals = new Vector();
        for (int i = 0; i < vertices.size(); i++) {
            Point3f p = (Point3f) vertices.get(i);
            pos.addElement(new float[] {p.x, p.y, p.z});
            // The corners themselves are passed as values so that the sorted result holds the same
            // objects.
            vals.addElement(p);
        }
        Vector sorted = Sorter.radiallyClockWise(pos, vals, false);
        // Fewer than three corners, or corners on one line, leave the order unchanged.
        if (sorted == null) return;
        // The second half of the result holds the values, i.e. the original Point3f objects.
        int n = sorted.size() / 2;
        vertices.removeAllElements();
        for (int i = 0; i < n; i++) {
            vertices.addElement(sorted.get(n + i));
        }
    }

    /**
     * The edges between consecutive corners, the last one closing the polygon; null for fewer
     * than three corners.
     */
    public Side[] getSides() {
        int n = vertices.size();
        if (n < 3) return null;
        Side[] ret = new Side[n];
        for (int i = 0; i < n; i++) {
            // (i + 1) % n closes the polygon. The sides share the corner objects, not copies.
            ret[i] = new Side((Point3f) vertices.get(i), (Point3f) vertices.get((i + 1) % n));
        }
        return ret;
    }

    /**
     * Sets the unit normal of the polygon, pointing away from (0,0,0).
     */
    public void generateNormal() {
        int n = vertices.size();
        if (n < 3) return;
        Point3f c = getCenter();
        Vector3f best = new Vector3f();
        // Taking the largest cross product of two spokes avoids an unstable normal from nearly
        // collinear corners.
        for (int i = 0; i < n; i++) {
            Vector3f a = new Vector3f((Point3f) vertices.get(i));
            a.sub(c);
            for (int j = i + 1; j < n; j++) {
                Vector3f b = new Vector3f((Point3f) vertices.get(j));
                b.sub(c);
                Vector3f cr = new Vector3f();
                cr.cross(a, b);
                if (cr.lengthSquared() > best.lengthSquared()) best = cr;
            }
        }
        // A degenerate polygon leaves the normal as it was.
        if (best.lengthSquared() == 0f) return;
        best.normalize();
        // The normal is flipped to point away from (0,0,0). A polygon centred on (0,0,0) keeps the
        // direction found.
        if (best.dot(new Vector3f(c)) < 0f) best.negate();
        normal = new Point3f(best);
    }

    /**
     * Sets the origin to the centre of the corners.
     */
    public void generateOrigin() {
        if (vertices.size() == 0) return;
        origin = getCenter();
    }

    private Point3f getCenter() {
        Point3f c = new Point3f();
        for (int i = 0; i < vertices.size(); i++) c.add((Point3f) vertices.get(i));
        // The caller must ensure there is at least one corner; with none this divides by zero.
        c.scale(1f / vertices.size());
        return c;
    }
}
