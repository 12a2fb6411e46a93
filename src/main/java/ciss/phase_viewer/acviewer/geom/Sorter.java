package ciss.phase_viewer.acviewer.geom;

import java.util.Vector;

import javax.vecmath.Vector3f;

/**
 * Orders the corners of a planar convex polygon around their centre.
 */
public class Sorter {

    /**
     * positions holds float[3] corners and values one Float per corner. Returns a Vector with the
     * sorted corners in its first half and their values, in the same order, in its second half.
     * The corners run one way round the centre, or the other way when reverse is set. Returns null
     * for fewer than three corners or corners on one line.
     */
    public static Vector radiallyClockWise(Vector positions, Vector values, boolean reverse) {
        int n = positions.size();
        if (n < 3) return null;
        float[][] p = new float[n][];
        // Every element of positions must be a float[]. The values are passed through uninspected,
        // so BoundPlane's Point3f corners work.
        positions.copyInto(p);
        Vector3f c = new Vector3f();
        for (int i = 0; i < n; i++) c.add(new Vector3f(p[i]));
        c.scale(1f / n);

        // first axis: towards the corner farthest from the centre
        Vector3f u = null;
        for (int i = 0; i < n; i++) {
            Vector3f d = new Vector3f(p[i]);
            d.sub(c);
            // The farthest corner gives the longest, most stable first axis.
            if (u == null || d.lengthSquared() > u.lengthSquared()) u = d;
        }
        // normal: the largest cross product of the first axis with another corner
        Vector3f normal = new Vector3f();
        for (int i = 0; i < n; i++) {
            Vector3f d = new Vector3f(p[i]);
            d.sub(c);
            Vector3f cr = new Vector3f();
            cr.cross(u, d);
            // The largest cross product avoids a second corner nearly in line with the first axis.
            if (cr.lengthSquared() > normal.lengthSquared()) normal = cr;
        }
        // The collinearity test is relative to the polygon's size.
        if (normal.length() <= 1e-12f * Math.max(1f, u.lengthSquared())) return null;
        normal.normalize();
        u.normalize();
        Vector3f v = new Vector3f();
        // v = normal × u completes a right-handed frame in the plane.
        v.cross(normal, u);

        final double[] angle = new double[n];
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) {
            Vector3f d = new Vector3f(p[i]);
            d.sub(c);
            // atan2 gives -π..π with the first-axis corner at 0, so the order starts from the
            // corner nearest -π.
            angle[i] = Math.atan2(d.dot(v), d.dot(u));
            order[i] = new Integer(i);
        }
        // The reverse flag negates the comparison, giving the opposite direction.
        final int sign = reverse ? -1 : 1;
        java.util.Arrays.sort(order, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                return sign * Double.compare(angle[((Integer) a).intValue()], angle[((Integer) b).intValue()]);
            }
        });

        Vector ret = new Vector();
        // The first half holds the float[] objects from positions, in sorted order.
        for (int i = 0; i < n; i++) ret.addElement(p[order[i].intValue()]);
        for (int i = 0; i < n; i++) ret.addElement(values.get(order[i].intValue()));
        return ret;
    }
}
