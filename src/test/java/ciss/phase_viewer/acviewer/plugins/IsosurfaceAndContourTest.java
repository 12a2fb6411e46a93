/*
 * Tests the isosurface, contour-plane and colour-bar code on a Gaussian density, with a few
 * smaller checks of grid-cell cutting and the plugin list. The density is built once on a grid; an
 * isosurface is drawn from it and each of its vertices is checked against the analytic radius. A
 * contour plane is drawn into a scene held by a proxy panel, and each vertex is checked for its
 * position and its red-map colour. A single partitioned cell checks that cells of meaningless
 * values are skipped and that clipping planes cut short a plane section. The plugin test reads
 * plugins.xml and checks each listed class has a J3DPanel constructor.
 */
package ciss.phase_viewer.acviewer.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ciss.phase_viewer.acviewer.ChaseTransformGroup;
import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.acviewer.PluginParser;
import ciss.phase_viewer.acviewer.colormap.ColorBar;
import ciss.phase_viewer.acviewer.colormap.RedColorMap;
import ciss.phase_viewer.acviewer.geom.Plane;
import ciss.phase_viewer.acviewer.scenegraphelements.PartitionedCell;
import ciss.phase_viewer.acviewer.scenegraphelements.Contour;
import ciss.phase_viewer.acviewer.scenegraphelements.abinitmp.IsosurfaceBG;
import ciss.phase_viewer.atomcoord.VolumetricData;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import javax.media.j3d.BranchGroup;
import com.sun.j3d.utils.geometry.Text2D;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * Isosurface and contour plane of a Gaussian density exp(-r^2) centred at (1,1,1) on a periodic
 * 20^3 grid of spacing 0.1.
 */
public class IsosurfaceAndContourTest {

    /**
     * Flat index i*n*n + j*n + k; at grid index 10 the shifted coordinates are zero, which is
     * where the density is 1.
     */
    static VolumetricData gaussian() {
        int n = 20;
        float[] den = new float[n * n * n];
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++)
                for (int k = 0; k < n; k++) {
                    float x = i * 0.1f - 1f, y = j * 0.1f - 1f, z = k * 0.1f - 1f;
                    den[i * n * n + j * n + k] = (float) Math.exp(-(x * x + y * y + z * z));
                }
        return new VolumetricData(den, new int[] {n, n, n},
                new float[][] {{0.1f, 0, 0}, {0, 0.1f, 0}, {0, 0, 0.1f}}, new float[] {0, 0, 0});
    }

    /** A panel that has only a scene: root branch, root transform, and the data. */
    static J3DPanel panel(final BranchGroup root, final TransformGroup rootTransform, final VolumetricData vd) {
        // Only four panel methods get answers; every other call returns null, so the code under
        // test must need nothing else from the panel.
        return (J3DPanel) Proxy.newProxyInstance(J3DPanel.class.getClassLoader(), new Class[] {J3DPanel.class},
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        if (m.getName().equals("getRootBranch")) return root;
                        if (m.getName().equals("getRootTransform")) return rootTransform;
                        if (m.getName().equals("getAssociatedVolumetricData")) return new VolumetricData[] {vd};
                        if (m.getName().equals("getParentDirectory")) return System.getProperty("java.io.tmpdir");
                        return null;
                    }
                });
    }

    static ChaseTransformGroup rootTransform() {
        return new ChaseTransformGroup() {
            public float[][] getEffectiveBounds() {
                return null;
            }
        };
    }

    private static void checkRadius(VolumetricData vd, float value) {
        // The fourth argument is {1, 1, 1}, matching the centre of the density.
        IsosurfaceBG iso = new IsosurfaceBG(vd, value, 1.0, new double[] {1, 1, 1}, new Color3f(1, 1, 0), 0f);
        assertTrue(iso.getNumTriangles() > 100);
        GeometryArray ga = (GeometryArray) ((Shape3D) iso.getChild(0)).getGeometry();
        // Triangles are stored unindexed, three vertices each.
        assertEquals(iso.getNumTriangles() * 3, ga.getVertexCount());
        // From exp(-r^2) = value, r = sqrt(-ln value); for 0.5 that is about 0.833, and every
        // vertex must lie within 0.01 of it.
        double r = Math.sqrt(-Math.log(value));
        Point3f p = new Point3f();
        for (int i = 0; i < ga.getVertexCount(); i++) {
            ga.getCoordinate(i, p);
            assertEquals(r, p.distance(new Point3f()), 0.01);
        }
    }

    @Test
    public void isosurfaceOfSphericalDensityLiesAtItsRadius() {
        VolumetricData vd = gaussian();
        checkRadius(vd, 0.5f); // log interpolation (CrossPoint)
        vd.setInterpolationScheme(VolumetricData.LINEAR);
        checkRadius(vd, 0.5f); // linear interpolation (CrossPointLinear)
    }

    @Test
    public void contourPlaneLiesInThePlaneAndColoursTheData() {
        VolumetricData vd = gaussian();
        vd.setInterpolationScheme(VolumetricData.LINEAR);
        BranchGroup root = new BranchGroup();
        ChaseTransformGroup tg = rootTransform();
        root.addChild(tg);
        J3DPanel panel = panel(root, tg, vd);
        // plane z = 1 through the centre (point at fractions 0.5 of the cell)
        Contour c = ContourPlugin.create(panel, vd, new float[] {0, 0, 2}, new float[] {0.5f, 0.5f, 0.5f},
                new RedColorMap(), false, new Float(0f), new Float(1f), 0f);
        assertEquals(c, tg.getChild(0));
        assertNotNull(c.getColorBar());
        // The colour bar goes into a separate branch added to the root after the transform, under
        // one transform group.
        assertEquals(c.getColorBar(), ((TransformGroup) ((BranchGroup) root.getChild(1)).getChild(0)).getChild(0));
        Shape3D s = (Shape3D) ((BranchGroup) c.getChild(0)).getChild(0);
        GeometryArray ga = (GeometryArray) s.getGeometry();
        // Twenty grid points per side give 19 by 19 squares, with at least four vertices expected
        // for each.
        assertTrue(ga.getVertexCount() >= 4 * 19 * 19);
        Point3f p = new Point3f();
        float[] col = new float[3];
        for (int i = 0; i < ga.getVertexCount(); i++) {
            ga.getCoordinate(i, p);
            assertEquals(1f, p.z, 1e-4f);
            ga.getColor(i, col);
            // On z = 1 the z term of the density is zero, leaving exp(-(x^2 + y^2)) around the
            // centre (1, 1).
            float x = p.x - 1f, y = p.y - 1f;
            float v = (float) Math.exp(-(x * x + y * y));
            // red map: value v in 0..1 gives (1, 1-v, 1-v)
            assertEquals(1f - v, col[1], 0.03f);
        }
    }

    @Test
    public void logColourBarOfUniformDataHasPositiveLabels() {
        // Minimum and maximum are both 0.5, so the bar spans no range.
        ColorBar bar = new ColorBar(new RedColorMap(), false, new Float(0.5f), new Float(0.5f), null, "rho");
        bar.create();
        // The last child is the scale; each of its groups holds a Text2D label first.
        Group scale = (Group) bar.getChild(bar.numChildren() - 1);
        for (int i = 0; i < scale.numChildren(); i++) {
            String s = ((Text2D) ((Group) scale.getChild(i)).getChild(0)).getString();
            // A label is either the title or a number that starts with a digit, so no minus sign
            // leads it.
            assertTrue(s, s.equals("rho") || s.matches("[0-9][0-9.,E-]*"));
        }
    }

    /** one grid cell spanning 0..2 on each axis; its values are y, or value if one is given */
    private static PartitionedCell cube(Float value) {
        float[][][][] c = new float[2][2][2][];
        float[][][] v = new float[2][2][2];
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++)
                for (int k = 0; k < 2; k++) {
                    // Corners sit at 0 or 2 and the values equal y, so linear interpolation of a
                    // value gives its y position.
                    c[i][j][k] = new float[] {2 * i, 2 * j, 2 * k};
                    v[i][j][k] = value == null ? 2 * j : value.floatValue();
                }
        return new PartitionedCell(c, v);
    }

    @Test
    public void cellOfMeaninglessValuesIsSkipped() {
        assertFalse(cube(new Float(VolumetricData.meaninglessValue)).setData(0, 0, 0));
        assertTrue(cube(new Float(1f)).setData(0, 0, 0));
    }

    @Test
    public void clippedCutEndsOnTheClippingPlane() {
        PartitionedCell pc = cube(null);
        pc.setData(0, 0, 0);
        // Clipping planes have normals (1, 0, 0) at x = 1.5 and (0, 1, 0) at y = 1.9.
        pc.setClippingPlane(new Plane[] {new Plane(new Point3f(1, 0, 0), new Point3f(1.5f, 0, 0)),
                new Plane(new Point3f(0, 1, 0), new Point3f(0, 1.9f, 0))});
        Vector pos = new Vector();
        Vector val = new Vector();
        pc.doPlaneCross(new Plane(new Point3f(0, 0, 1), new Point3f(0, 0, 1)), val, pos);
        // the side x = 0 of the cut at z = 1 ends where it meets y = 1.9, with the value there
        int found = 0;
        for (int i = 0; i < pos.size(); i++) {
            Point3f p = (Point3f) pos.get(i);
            if (Math.abs(p.x) < 1e-4f && p.y > 1f) {
                assertEquals(1.9f, p.y, 1e-4f);
                // The value there is 1.9 too, since the values equal y.
                assertEquals(1.9f, ((Float) val.get(i)).floatValue(), 1e-4f);
                found++;
            }
        }
        assertEquals(1, found);
    }

    @Test
    public void pluginListNamesTheViewerTools() throws Exception {
        String path = "/ciss/phase_viewer/acviewer/plugins.xml";
        List plugins = new SAXBuilder().build(PluginParser.class.getResourceAsStream(path))
                .getRootElement().getChildren("plugin");
        assertEquals(3, plugins.size());
        for (int i = 0; i < plugins.size(); i++) {
            String cls = ((Element) plugins.get(i)).getAttributeValue("class");
            // getConstructor throws if a listed class lacks a constructor taking a J3DPanel.
            assertNotNull(Class.forName(cls).getConstructor(new Class[] {J3DPanel.class}));
        }
        assertEquals(3, new PluginParser(null, path).getMenuItems().length);
    }
}
