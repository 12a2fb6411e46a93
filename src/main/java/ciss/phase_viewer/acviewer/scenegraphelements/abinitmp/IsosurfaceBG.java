/*
 * Builds a detachable group holding one triangle mesh for the surface where the volumetric data
 * equals the given value. The constructor does all the work: it rescales the grid coordinates,
 * runs MarchingCube to collect triangle vertices and per-vertex normals, maps the normals from
 * index space into Cartesian space, rewinds each triangle to agree with its normals, and attaches
 * a Shape3D lit on both sides. getNumTriangles reports the count; zero means the group has no
 * child.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.abinitmp;

import ciss.phase_viewer.atomcoord.VolumetricData;

import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

/**
 * The isosurface of volumetric data at one value, as triangles from MarchingCube. Grid points are
 * placed as Contour places them: (position - jusin) / lenmax.
 */
public class IsosurfaceBG extends BranchGroup {
    private static Logger logger = Logger.getLogger(IsosurfaceBG.class.getName());

    private float value;
    private int numTriangles;

    public IsosurfaceBG(VolumetricData vdata, float value, double lenmax, double[] jusin,
            Color3f color, float transparency) {
        this.value = value;
        // This lets the surface be removed from a live scene.
        setCapability(ALLOW_DETACH);

        int[] nd = vdata.getNumDiv();
        float[] data = vdata.getDensity();
        float[][] c = vdata.getCoordinates();
        // The arrays from getCoordinates are rescaled in place; for example, with jusin[0] = 5 and
        // lenmax = 10, a coordinate of 7 becomes 0.2.
        for (int i = 0; i < 3; i++) {
            for (int n = 0; n < c[i].length; n++) {
                c[i][n] = (float) ((c[i][n] - jusin[i]) / lenmax);
            }
        }
        // The data's flat index runs fastest along axis 2, so MarchingCube's x, y, z are the
        // grid's axes 2, 1, 0.
        Vector triPos = new Vector();
        Vector normals = new Vector();
        // Only the data's LOG scheme selects MarchingCube.LOG; every other scheme interpolates
        // linearly.
        int logOrLinear = vdata.getInterpolationScheme() == VolumetricData.LOG ? MarchingCube.LOG : MarchingCube.LINEAR;
        new MarchingCube().create_isosurf(c[0], c[1], c[2], nd[2], nd[1], nd[0], data, value,
                triPos, normals, logOrLinear);
        // MarchingCube appends three vertices, and three normals, per triangle.
        numTriangles = triPos.size() / 3;
        logger.info("isosurface at " + value + ": " + numTriangles + " triangles");
        // With no triangles, the group is returned without any child.
        if (numTriangles == 0) return;

        // MarchingCube's normals are gradients over grid indices; turn them into space.
        float[][] delta = vdata.getDelta();
        // The rows are the grid's step vectors, so an index-space gradient equals this matrix
        // times the spatial gradient. Its inverse recovers the spatial one. For steps of 0.1 on
        // each axis, the inverse is 10 times the identity. Linearly dependent steps make invert
        // throw.
        Matrix3f toSpace = new Matrix3f();
        for (int a = 0; a < 3; a++) toSpace.setRow(a, delta[a]);
        toSpace.invert();

        TriangleArray tri = new TriangleArray(numTriangles * 3,
                GeometryArray.COORDINATES | GeometryArray.NORMALS);
        for (int t = 0; t < triPos.size(); t += 3) {
            Vector3f[] sn = new Vector3f[3];
            Vector3f sum = new Vector3f();
            for (int i = 0; i < 3; i++) {
                Vector3f n = (Vector3f) normals.get(t + i);
                // The components are swapped back, since MarchingCube's x is grid axis 2. A
                // zero-length normal is left as zero rather than normalized.
                sn[i] = new Vector3f(n.z, n.y, n.x);
                toSpace.transform(sn[i]);
                if (sn[i].lengthSquared() > 0f) sn[i].normalize();
                sum.add(sn[i]);
            }
            // wind each triangle so that its front faces the way its normals point
            Point3f p0 = (Point3f) triPos.get(t), p1 = (Point3f) triPos.get(t + 1), p2 = (Point3f) triPos.get(t + 2);
            Vector3f e1 = new Vector3f(), e2 = new Vector3f(), face = new Vector3f();
            e1.sub(p1, p0);
            e2.sub(p2, p0);
            face.cross(e1, e2);
            // If the geometric face normal e1×e2 points against the summed vertex normals (for
            // example face·sum = -0.4), vertices 1 and 2 are swapped.
            int[] order = face.dot(sum) < 0f ? new int[] {0, 2, 1} : new int[] {0, 1, 2};
            for (int i = 0; i < 3; i++) {
                tri.setCoordinate(t + i, (Point3f) triPos.get(t + order[i]));
                // Each normal moves with its vertex, so the pairing survives the swap.
                tri.setNormal(t + i, sn[order[i]]);
            }
        }

        Appearance app = new Appearance();
        Material mat = new Material();
        mat.setDiffuseColor(color);
        mat.setSpecularColor(new Color3f(0.3f, 0.3f, 0.3f));
        app.setMaterial(mat);
        PolygonAttributes pattr = new PolygonAttributes();
        // Both sides are drawn, and back faces are lit with flipped normals, so the surface shades
        // correctly from inside and outside.
        pattr.setCullFace(PolygonAttributes.CULL_NONE);
        pattr.setBackFaceNormalFlip(true);
        app.setPolygonAttributes(pattr);
        // A transparency of 0 or less leaves the surface opaque.
        if (transparency > 0f) {
            app.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.BLENDED, transparency));
        }
        addChild(new Shape3D(tri, app));
    }

    public int getNumTriangles() {
        return numTriangles;
    }
}
