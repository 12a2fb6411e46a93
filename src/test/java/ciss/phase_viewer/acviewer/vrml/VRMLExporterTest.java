package ciss.phase_viewer.acviewer.vrml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ciss.phase_viewer.acviewer.J3DPanel;

import com.sun.j3d.utils.geometry.Sphere;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.LineArray;
import javax.media.j3d.Material;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.junit.Test;

public class VRMLExporterTest {

    @Test
    public void exportHoldsEveryAtomAtItsPlaceAndTheBond() throws Exception {
        final BranchGroup root = new BranchGroup();
        float[][] atoms = {{0f, 0f, 0f}, {2f, 0f, 0f}};
        for (int i = 0; i < atoms.length; i++) {
            Transform3D t = new Transform3D();
            t.setTranslation(new Vector3f(atoms[i]));
            TransformGroup tg = new TransformGroup(t);
            Appearance app = new Appearance();
            Material m = new Material();
            m.setDiffuseColor(1f, 0f, 0f);
            app.setMaterial(m);
            tg.addChild(new Sphere(0.5f, Sphere.GENERATE_NORMALS, 8, app));
            root.addChild(tg);
        }
        LineArray bond = new LineArray(2, LineArray.COORDINATES);
        bond.setCoordinates(0, new Point3f[] {new Point3f(atoms[0]), new Point3f(atoms[1])});
        root.addChild(new Shape3D(bond));
        root.compile();

        J3DPanel panel = (J3DPanel) Proxy.newProxyInstance(J3DPanel.class.getClassLoader(),
                new Class[] {J3DPanel.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws Exception {
                        if (m.getName().equals("getRootBranch")) return root;
                        if (m.getName().equals("doExportVRML")) {
                            new VRMLExporter((J3DPanel) p).doExport((String) a[0]);
                        }
                        return null;
                    }
                });
        File f = File.createTempFile("scene", ".wrl");
        new VRMLExportFileType(panel).exportToFile(f, (java.awt.Component[]) null, null, null, null);
        String text = new String(Files.readAllBytes(f.toPath()));
        f.delete();

        assertTrue(text.startsWith("#VRML V2.0 utf8"));
        assertEquals(2, count(text, "IndexedFaceSet"));
        assertEquals(1, count(text, "IndexedLineSet"));
        assertEquals(count(text, "["), count(text, "]"));
        assertEquals(count(text, "{"), count(text, "}"));
        // each sphere's points lie around its atom: the second one is moved to x = 2
        String[] shapes = text.split("Shape \\{");
        assertEquals(4, shapes.length);
        assertTrue(shapes[2].contains("diffuseColor 1.0 0.0 0.0"));
        String pts = shapes[2].substring(shapes[2].indexOf("point [") + 7, shapes[2].indexOf("]"));
        String[] xyz = pts.split(",");
        for (int i = 0; i < xyz.length; i++) {
            String[] c = xyz[i].trim().split(" ");
            float dx = Float.parseFloat(c[0]) - 2f, dy = Float.parseFloat(c[1]), dz = Float.parseFloat(c[2]);
            assertEquals(0.5, Math.sqrt(dx * dx + dy * dy + dz * dz), 1e-3);
        }
    }

    private static int count(String s, String what) {
        int n = 0;
        for (int i = s.indexOf(what); i >= 0; i = s.indexOf(what, i + 1)) n++;
        return n;
    }
}
