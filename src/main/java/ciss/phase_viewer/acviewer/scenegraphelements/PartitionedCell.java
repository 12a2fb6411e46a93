/*
 * Cuts one hexahedral cell of a volumetric grid with a plane: it finds where the plane meets the
 * cell's edges, with scalar values interpolated along those edges, and orders the points into a
 * polygon, which further clipping planes can trim. The constructor takes the whole coordinate and
 * value grids. setData(x,y,z) loads the eight corners of one cell into shared fields, and
 * doPlaneCross reads those fields, so setData must come first for each cell. Optional clipping
 * planes set through setClippingPlane are applied inside doPlaneCross by doClip. Results are
 * appended to vectors supplied by the caller.
 */
package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.acviewer.geom.Plane;
import ciss.phase_viewer.acviewer.geom.Sorter;
import ciss.phase_viewer.atomcoord.VolumetricData;

import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

public class PartitionedCell {

    private Logger logger = Logger.getLogger(PartitionedCell.class.getName());
    /**
     * Corners 0 to 3 go round the face at z, and corners 4 to 7 go round the face at z+1 in the
     * same order; the sides table indexes these.
     */
    private Point3f vertices[] = new Point3f[8];
    private float vertexValues[] = new float[8];
    // two vertices of each side
    private int sides[][] = {{0, 1}, {1, 2}, {2, 3}, {3, 0}, {4, 5}, {5, 6}, {6, 7}, {7, 4}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
    // Planes
    private int planes[][] = {{0, 1, 2, 3}, {4, 5, 6, 7}, {0, 8, 4, 9}, {1, 10, 5, 9}, {2, 11, 6, 10}, {3, 11, 7, 8}};
    private static final int sidePlaneTable[][] = {{0, 2}, {0, 3}, {0, 4}, {0, 5}, {1, 2}, {1, 3}, {1, 4}, {1, 5}, {2, 5}, {2, 3}, {3, 4}, {4, 5}};
    /**
     * coordinates[x][y][z] is a 3-float position. value uses the same indexing and may be null, in
     * which case only positions are loaded.
     */
    private float coordinates[][][][];
    private float value[][][];
    private Plane clippingPlane[];

    public PartitionedCell(float coordinates[][][][], float value[][][]) {
        this.coordinates = coordinates;
        this.value = value;
    }

    /**
     * Loads the cell whose low corner is (x,y,z); x+1, y+1 and z+1 must also be valid indices.
     * Returns false only when values exist and all eight corners equal
     * VolumetricData.meaninglessValue. With no value grid, vertexValues keep whatever an earlier
     * call left, zeros at first.
     */
    public boolean setData(int x, int y, int z) {
        boolean valid = true;
        int x1 = x + 1;
        int y1 = y + 1;
        int z1 = z + 1;

        vertices[0] = new Point3f(coordinates[x][y][z]);
        vertices[1] = new Point3f(coordinates[x1][y][z]);
        vertices[2] = new Point3f(coordinates[x1][y1][z]);
        vertices[3] = new Point3f(coordinates[x][y1][z]);

        vertices[4] = new Point3f(coordinates[x][y][z1]);
        vertices[5] = new Point3f(coordinates[x1][y][z1]);
        vertices[6] = new Point3f(coordinates[x1][y1][z1]);
        vertices[7] = new Point3f(coordinates[x][y1][z1]);

        if (value != null) {
            vertexValues[0] = value[x][y][z];
            vertexValues[1] = value[x1][y][z];
            vertexValues[2] = value[x1][y1][z];
            vertexValues[3] = value[x][y1][z];

            vertexValues[4] = value[x][y][z1];
            vertexValues[5] = value[x1][y][z1];
            vertexValues[6] = value[x1][y1][z1];
            vertexValues[7] = value[x][y1][z1];
            // valid only if some corner holds a meaningful value
            valid = false;
            for (int i= 0; i < vertexValues.length; i++) {
                if (vertexValues[i]!=VolumetricData.meaninglessValue) {
                    valid=true;
                }
            }
        }
        return valid;
    }

    private float origin[] = {0, 0, 0};

    public void setClippingPlane(Plane clippingPlane[]) {
        this.clippingPlane = clippingPlane;
    }

    public void setClippingPlane(Plane clippingPlane[], float origin[]) {
        this.clippingPlane = clippingPlane;
        this.origin = origin;
    }

    /**
     * A bounding-sphere test whose radius is half the longest of the four body diagonals and whose
     * centre is the mean of the eight corners. It reports a crossing when the centre lies within
     * that radius of the plane, which holds as a distance only for a unit normal. It can say yes
     * when the plane misses the cell: for a unit cube the radius is 0.866, and the plane z=1.2 is
     * 0.7 from the centre (0.5,0.5,0.5).
     */
    private boolean planeCrosses(Plane plane) {
        Point3f origin = plane.getOrigin();
        Point3f norm = plane.getNormalVector();
        Vector3f normal = new Vector3f(norm);
        float d;
        float dw;
        //- distance between diametrical vertices of the cell
        d = vertices[0].distance(vertices[6]);
        dw = vertices[2].distance(vertices[4]);
        if (d < dw) {
            d = dw;
        }
        dw = vertices[3].distance(vertices[5]);
        if (d < dw) {
            d = dw;
        }
        dw = vertices[1].distance(vertices[7]);
        if (d < dw) {
            d = dw;
        }
        d = d / 2;

        //- cell center
        float cellCenterX = 0;
        for (int i = 0; i < 8; i++) {
            cellCenterX += vertices[i].x;
        }
        cellCenterX /= 8;
        float cellCenterY = 0;
        for (int i = 0; i < 8; i++) {
            cellCenterY += vertices[i].y;
        }
        cellCenterY /= 8;
        float cellCenterZ = 0;
        for (int i = 0; i < 8; i++) {
            cellCenterZ += vertices[i].z;
        }
        cellCenterZ /= 8;

        Vector3f p = new Vector3f(cellCenterX - origin.x, cellCenterY - origin.y,
                cellCenterZ - origin.z);
        float h = Math.abs(p.dot(normal));
        return (h < d); //- true if condition is met
    }
    private double epsilon = 0.00001;

    /**
     * Returns -1 when no polygon results. Otherwise it appends the polygon corners as Point3f to
     * posVector and their values to valueVector, and returns how many were added. Nothing is
     * cleared, so calls on many cells accumulate into the same vectors.
     */
    public int doPlaneCross(Plane plane, Vector valueVector, Vector posVector) {
        if (!planeCrosses(plane)) {
            return -1;
        }

        int sizeh = 0;
        int crossed = 0;

        Vector tmppos = new Vector();
        Vector tmpval = new Vector();
        for (int i = 0; i < sides.length; i++) {
            int vertind[] = sides[i];
            Point3f p1 = vertices[vertind[0]];
            Point3f p2 = vertices[vertind[1]];
            float v1 = vertexValues[vertind[0]];
            float v2 = vertexValues[vertind[1]];
            float d1 = plane.getDistanceFrom(p1);
            float d2 = plane.getDistanceFrom(p2);

            // A corner lying on the plane is added once for each edge whose other end is off the
            // plane, so the same point can appear more than once.
            if ((d1 == 0) && (d2 != 0)) {
                // Plane include a cell vertex
                tmppos.addElement(new float[]{p1.x, p1.y, p1.z});
                tmpval.addElement(new Float(v1));
            } else if ((d2 == 0) && (d1 != 0)) {
                // Plane include a cell vertex
                tmppos.addElement(new float[]{p2.x, p2.y, p2.z});
                tmpval.addElement(new Float(v2));
            } else if ((d2 == 0) && (d1 == 0)) {
                // The side is contained in the plane: both vertices are inserted
                tmppos.addElement(new float[]{p1.x, p1.y, p1.z});
                tmppos.addElement(new float[]{p2.x, p2.y, p2.z});
                tmpval.addElement(new Float(v1));
                tmpval.addElement(new Float(v2));
            } else if ((d1 < 0) && (d2 > 0) || ((d1 > 0) && (d2 < 0))) {
                //interpolation necessary
                float ad1 = Math.abs(d1);
                float ad2 = Math.abs(d2);
                // scale is how far along p1 to p2 the distance reaches zero: with d1=-1 and d2=3,
                // scale is 0.25, so the point is a quarter of the way from p1 and its value is
                // v1+0.25(v2-v1).
                float scale = ad1 / (ad1 + ad2); // weight of p2-p1 vector to be added
                Point3f p3 = new Point3f();
                Point3f tmp = new Point3f();
                tmp.sub(p2, p1);
                p3.scaleAdd(scale, tmp, p1);
                tmppos.addElement(new float[]{p3.x, p3.y, p3.z});
                float v3 = v1 + scale * (v2 - v1);
                tmpval.addElement(new Float(v3));
            }

        }
        // Fewer than three crossing points cannot make a polygon, as when the sphere test passes
        // but the plane misses every edge.
        if (tmppos.size() < 3) {
            return -1;
        }
        //tmppos indicate the points of the crossings
        Vector vec = Sorter.radiallyClockWise(tmppos, tmpval, false);
        // A null from the sorter means no usable ordering, so the cell is treated as not crossed.
        if (vec == null) {
            return -1;
        }
        // The code reads the sorted result as one vector: the ordered positions in its first half
        // and the matching values in its second half.
        sizeh = vec.size() / 2;
        Vector tmpposvec = new Vector();
        Vector tmpvalvec = new Vector();

        for (int i = 0; i < sizeh; i++) {
            float p[] = (float[]) vec.elementAt(i);
            tmpposvec.addElement(p);
        }
        for (int i = 0; i < sizeh; i++) {
            Float fl = (Float) vec.elementAt(i + sizeh);
            tmpvalvec.addElement(fl);
        }
        //- for clipping plane
        if ((clippingPlane != null) && (clippingPlane.length != 0)) {
            // doClip edits both temporary vectors in place and can shrink them.
            doClip(tmpposvec, tmpvalvec);
        }
        // Clipping can leave fewer than three points, in which case the cell gives nothing.
        if (tmpposvec.size() < 3) {
            return -1;
        }

        for (int i = 0; i < tmpposvec.size(); i++) {
            posVector.addElement(new Point3f((float[]) tmpposvec.get(i)));
        }
        for (int i = 0; i < tmpvalvec.size(); i++) {
            valueVector.addElement(tmpvalvec.get(i));
        }
        return tmpposvec.size();
    }

    /**
     * Walks each polygon edge (i, i+1, the last wrapping to 0). For every clipping plane, a point
     * counts as inside when it lies on the same side as the world origin. A point inside all
     * planes is kept. An edge with exactly one outside end loses that end and gains the point
     * where it meets the cut plane. An edge with both ends outside loses both. The points and vals
     * arrays are a snapshot, so the removals never disturb the walk.
     */
    private void doClip(Vector posVector, Vector valueVector) {
        if (posVector.size() == 1) {
            return; // particular case
        }
        float points[][] = new float[posVector.size()][];
        Float vals[] = new Float[valueVector.size()];

        posVector.copyInto(points);
        valueVector.copyInto(vals);
        boolean changed = false;

        // The world origin is the inside reference: if it lies exactly on a plane, dg is 0 and no
        // point counts as inside that plane.
        Point3f genten = new Point3f(0, 0, 0);

        for (int i = 0; i < points.length; i++) {
            Point3f p1 = new Point3f(points[i]);
            int secondIndex = i + 1;
            if (i == points.length - 1) {
                secondIndex = 0;
            }
            Point3f p2 = new Point3f(points[secondIndex]);
            int count1 = 0;
            int count2 = 0;
            float nearest1 = 10000.0f;
            float nearest2 = 10000.0f;
            Plane nearestPlane1 = null;
            Plane nearestPlane2 = null;
            int nearestPlaneIndex1 = -1;
            int nearestPlaneIndex2 = -1;
            // count1 and count2 tally how many planes each end is inside; for the outside planes,
            // the nearest-plane fields track the one with the smallest fraction.
            for (int j = 0; j < clippingPlane.length; j++) {
                Plane pl = clippingPlane[j];
                float dg = pl.getDistanceFrom(genten);
                float d1 = pl.getDistanceFrom(p1);
                float d2 = pl.getDistanceFrom(p2);
                // Of the planes a point lies beyond, the one the edge meets first from the other
                // point: its part of the edge, as in the scale below, is the smallest.
                float s1 = Math.abs(d2) / (Math.abs(d1) + Math.abs(d2));
                float s2 = Math.abs(d1) / (Math.abs(d1) + Math.abs(d2));

                if (((d1 > 0) && (dg > 0)) || ((d1 < 0) && (dg < 0))) {
                    count1++;
                } else if (nearestPlane1 == null || s1 < nearest1) {
                    nearest1 = s1;
                    nearestPlane1 = pl;
                }
                if (((d2 > 0) && (dg > 0)) || ((d2 < 0) && (dg < 0))) {
                    count2++;
                } else if (nearestPlane2 == null || s2 < nearest2) {
                    nearest2 = s2;
                    nearestPlane2 = pl;
                }
            }
            // Both distances are taken to the one plane the outside point crosses.
            Plane cut = (nearestPlane1 != null) ? nearestPlane1 : nearestPlane2;
            if (cut != null) {
                nearest1 = cut.getDistanceFrom(p1);
                nearest2 = cut.getDistanceFrom(p2);
            }

            if ((count1 != clippingPlane.length) || (count2 != clippingPlane.length)) {
                // 1 or both points are out
                // those points get removed from the set or
                // substituted by new points placed in the
                // intersection with the plane(s). The new points
                // have values corresponding to the weighted
                // values of the 2 points.
                if ((count1 == clippingPlane.length) || (count2 == clippingPlane.length)) {
                    changed = true;
                    if (count1 != clippingPlane.length) {
                        // indexOf matches the float[] by identity; an end already removed while
                        // handling the previous edge is not found, hence the check.
                        int ind = posVector.indexOf(points[i]);
                        if (ind >= 0) {
                            posVector.remove(ind);
                            valueVector.remove(ind);
                        }
                        Point3f newPoint = new Point3f();
                        newPoint.sub(p1, p2);
                        // Distance changes linearly from nearest2 at p2 to nearest1 at p1. With
                        // nearest1=-2 and nearest2=1, scale is 1/3, so the new point is a third of
                        // the way from p2 to p1, on the plane, and its value is interpolated the
                        // same way.
                        float scale = Math.abs(nearest2) / (Math.abs(nearest1) + Math.abs(nearest2));
                        newPoint.scale(scale);
                        Point3f sum = new Point3f();
                        sum.add(newPoint, p2);
                        float newval = (vals[i] - vals[secondIndex]) * scale + vals[secondIndex];
                        posVector.add(new float[]{sum.x, sum.y, sum.z});
                        valueVector.add(new Float(newval));
                    } else if (count2 != clippingPlane.length) {
                        int ind = posVector.indexOf(points[secondIndex]);
                        if (ind >= 0) {
                            posVector.remove(ind);
                            valueVector.remove(ind);
                        }
                        Point3f newPoint = new Point3f();
                        newPoint.sub(p2, p1);
                        // Mirror of the case above: p2 is outside, so the new point is measured
                        // from p1. With nearest1=1 and nearest2=-3, scale is 0.25.
                        float scale = Math.abs(nearest1) / (Math.abs(nearest1) + Math.abs(nearest2));
                        newPoint.scale(scale);
                        Point3f sum = new Point3f();
                        sum.add(newPoint, p1);
                        float newval = (vals[secondIndex] - vals[i]) * scale + vals[i];

                        posVector.add(new float[]{sum.x, sum.y, sum.z});
                        valueVector.add(new Float(newval));
                    }
                } else {
                    // Both points are out: they are simply discarded.
                    changed = true;
                    int ind1 = posVector.indexOf(points[i]);
                    if (ind1 >= 0) {
                        posVector.remove(ind1);
                        valueVector.remove(ind1);
                    }
                    int ind2 = posVector.indexOf(points[secondIndex]);
                    if (ind2 >= 0) {
                        posVector.remove(ind2);
                        valueVector.remove(ind2);
                    }
                }
            }
        }
        // When nothing was removed or added, the original order stands and no re-sort is needed.
        if (!changed) {
            return;
        }
        // New points were appended at the end, so the set is sorted radially again. On a null
        // result both vectors are left empty, and doPlaneCross then returns -1.
        Vector vec = Sorter.radiallyClockWise(posVector, valueVector, false);
        posVector.clear();
        valueVector.clear();
        if (vec == null) {
            return;
        }
        int sizeh = vec.size() / 2;
        for (int i = 0; i < sizeh; i++) {
            float p[] = (float[]) vec.elementAt(i);
            posVector.addElement(p);
        }
        for (int i = 0; i < sizeh; i++) {
            Float fl = (Float) vec.elementAt(i + sizeh);
            valueVector.addElement(fl);
        }
    }
}
