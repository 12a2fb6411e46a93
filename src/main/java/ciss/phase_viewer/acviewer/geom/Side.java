package ciss.phase_viewer.acviewer.geom;

import javax.vecmath.Point3f;

/**
 * One edge of a polygon, from point1 to point2.
 */
public class Side {
    private Point3f point1;
    private Point3f point2;

    public Side(Point3f point1, Point3f point2) {
        // The points are kept by reference, so moving a corner moves the side.
        this.point1 = point1;
        this.point2 = point2;
    }

    public Point3f getPoint1() {
        return point1;
    }

    public Point3f getPoint2() {
        return point2;
    }
}
