/*
 * Writes VRML97 text for the scene of a J3DPanel. export resets the shared writer and shape
 * counter, writes the header and walks the scene from the root branch with an identity transform;
 * doExport runs it on a file, closes the file even when export throws, and then logs the count.
 * walk multiplies the TransformGroup transforms on the way down and hands each GeometryArray of an
 * untextured Shape3D to writeShape. writeShape prints the colour, transformed vertices, optional
 * vertex colours and index lists, which getIndices builds by cutting the vertex order into
 * -1-ended polygons with group and add. The out and numShapes fields are set only by export, so
 * writeShape works only inside an export call.
 */
package ciss.phase_viewer.acviewer.vrml;

import ciss.phase_viewer.acviewer.J3DPanel;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.GeometryStripArray;
import javax.media.j3d.Group;
import javax.media.j3d.IndexedGeometryArray;
import javax.media.j3d.IndexedGeometryStripArray;
import javax.media.j3d.IndexedLineArray;
import javax.media.j3d.IndexedLineStripArray;
import javax.media.j3d.IndexedQuadArray;
import javax.media.j3d.IndexedTriangleArray;
import javax.media.j3d.IndexedTriangleFanArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.media.j3d.TriangleFanArray;
import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

import org.apache.log4j.Logger;

/**
 * Writes the scene of a J3DPanel as VRML97: every shape under the root branch becomes a Shape with
 * its coordinates already moved by the transforms above it. Surfaces become IndexedFaceSets and
 * lines IndexedLineSets; textured shapes (text labels) are left out.
 */
public class VRMLExporter {
    private Logger logger = Logger.getLogger(VRMLExporter.class.getName());

    private J3DPanel panel;
    private PrintWriter out;
    private int numShapes;

    public VRMLExporter(J3DPanel panel) {
        this.panel = panel;
    }

    public void doExport(String fileName) throws IOException {
        Writer w = new FileWriter(fileName);
        try {
            export(w);
        } finally {
            w.close();
        }
        // Reached only when export returned, so the count is that of a complete write.
        logger.info("exported " + numShapes + " shapes to VRML file: " + fileName);
    }

    public void export(Writer writer) throws IOException {
        if (panel.getRootBranch() == null) throw new IOException("nothing to export: the scene is empty");
        out = new PrintWriter(writer);
        numShapes = 0;
        out.println("#VRML V2.0 utf8");
        out.println("# " + panel.getClass().getName());
        // The walk starts from the identity, so shapes outside any TransformGroup keep their own
        // coordinates.
        walk(panel.getRootBranch(), new Transform3D());
        out.flush();
        // PrintWriter does not throw on write errors; checkError reports any that happened, so a
        // failed write still reaches the caller as an IOException.
        if (out.checkError()) throw new IOException("failed to write the VRML file");
    }

    private void walk(Node node, Transform3D trans) {
        if (node instanceof TransformGroup) {
            Transform3D t = new Transform3D();
            ((TransformGroup) node).getTransform(t);
            // A copy is changed rather than trans itself, so the child's transform reaches only
            // this subtree and not its siblings. acc = parent × child, so a point is moved first
            // by the child and then by the parent: a child translation of (1,0,0) under a parent
            // scale of 2 puts (0,0,0) at (2,0,0).
            Transform3D acc = new Transform3D(trans);
            acc.mul(t);
            trans = acc;
        }
        // A TransformGroup is also a Group, so after its transform is folded in, its children are
        // walked here with the combined transform.
        if (node instanceof Group) {
            Group g = (Group) node;
            for (int i = 0; i < g.numChildren(); i++) walk(g.getChild(i), trans);
        } else if (node instanceof Shape3D) {
            Shape3D s = (Shape3D) node;
            Appearance app = s.getAppearance();
            // One texture on the appearance drops every geometry of the shape.
            if (app != null && app.getTexture() != null) return;
            for (int i = 0; i < s.numGeometries(); i++) {
                Geometry g = s.getGeometry(i);
                // Geometries that are not GeometryArrays produce no output.
                if (g instanceof GeometryArray) writeShape((GeometryArray) g, app, trans);
            }
        }
    }

    private void writeShape(GeometryArray ga, Appearance app, Transform3D trans) {
        // By-reference arrays are skipped because the per-vertex getters used below cannot read
        // by-reference data.
        if ((ga.getVertexFormat() & GeometryArray.BY_REFERENCE) != 0) return;
        int[] faces = getIndices(ga);
        // Array types that getIndices does not handle, such as point arrays, yield an empty list
        // and are skipped without being counted.
        if (faces == null || faces.length == 0) return;
        boolean lines = ga instanceof LineArray || ga instanceof LineStripArray
                || ga instanceof IndexedLineArray || ga instanceof IndexedLineStripArray;

        // White is the default. A Material's diffuse colour takes precedence over a
        // ColoringAttributes colour.
        Color3f color = new Color3f(1f, 1f, 1f);
        float transparency = 0f;
        if (app != null) {
            Material m = app.getMaterial();
            ColoringAttributes ca = app.getColoringAttributes();
            if (m != null) m.getDiffuseColor(color);
            else if (ca != null) ca.getColor(color);
            TransparencyAttributes ta = app.getTransparencyAttributes();
            // Transparency is copied only when a blending mode is set; with mode NONE, a stored
            // value would not show in Java 3D either.
            if (ta != null && ta.getTransparencyMode() != TransparencyAttributes.NONE) transparency = ta.getTransparency();
        }
        numShapes++;
        out.println("Shape {");
        // VRML lines are not lit, so their colour must be emissive to show; surfaces use the
        // diffuse colour.
        out.println(" appearance Appearance { material Material { "
                + (lines ? "emissiveColor " : "diffuseColor ") + color.x + " " + color.y + " " + color.z
                + " transparency " + transparency + " } }");
        // solid FALSE makes faces visible from both sides. A creaseAngle of 1.0 radian smooths the
        // shading across edges sharper than about 57 degrees.
        out.println(lines ? " geometry IndexedLineSet {" : " geometry IndexedFaceSet {\n  solid FALSE\n  creaseAngle 1.0");
        int n = ga.getVertexCount();
        out.print("  coord Coordinate { point [");
        Point3f p = new Point3f();
        // Every vertex is written, including ones no index uses, so the indices from getIndices
        // stay valid. p is transformed in place into scene coordinates.
        for (int i = 0; i < n; i++) {
            ga.getCoordinate(i, p);
            trans.transform(p);
            out.print((i == 0 ? " " : ", ") + p.x + " " + p.y + " " + p.z);
        }
        out.println(" ] }");
        int fmt = ga.getVertexFormat();
        if ((fmt & GeometryArray.COLOR_3) != 0) {
            out.print("  colorPerVertex TRUE color Color { color [");
            // Room for four floats lets an alpha value fit; only the first three are written.
            float[] c = new float[4];
            for (int i = 0; i < n; i++) {
                ga.getColor(i, c);
                out.print((i == 0 ? " " : ", ") + c[0] + " " + c[1] + " " + c[2]);
            }
            out.println(" ] }");
        }
        out.print("  coordIndex [");
        for (int i = 0; i < faces.length; i++) out.print(" " + faces[i]);
        out.println(" ]");
        // Only indexed arrays need a separate colorIndex. For the others the colours follow the
        // vertex order, and VRML then takes coordIndex for the colours.
        if (ga instanceof IndexedGeometryArray && (fmt & GeometryArray.COLOR_3) != 0) {
            out.print("  colorIndex [");
            // Color indices pass through the same polygon cutting as the coordinate indices, so
            // the -1 separators of both lists line up.
            int[] ci = getIndices(ga, true);
            for (int i = 0; i < ci.length; i++) out.print(" " + ci[i]);
            out.println(" ]");
        }
        out.println(" }");
        out.println("}");
    }

    private int[] getIndices(GeometryArray ga) {
        return getIndices(ga, false);
    }

    /**
     * Polygon (or polyline) vertex lists, each ended by -1, in VRML's coordIndex form.
     */
    private int[] getIndices(GeometryArray ga, boolean colorIndices) {
        int[] idx;
        int count;
        // Indexed arrays take their whole index list from position 0. Plain arrays get the list
        // 0..n-1, so both cases are cut into polygons by the same code below.
        if (ga instanceof IndexedGeometryArray) {
            IndexedGeometryArray iga = (IndexedGeometryArray) ga;
            count = iga.getIndexCount();
            idx = new int[count];
            if (colorIndices) iga.getColorIndices(0, idx);
            else iga.getCoordinateIndices(0, idx);
        } else {
            count = ga.getVertexCount();
            idx = new int[count];
            for (int i = 0; i < count; i++) idx[i] = i;
        }
        int[] strips = null;
        // Non-indexed strips give vertex counts and indexed strips give index counts. Either way
        // each entry is the length of one strip within idx.
        if (ga instanceof GeometryStripArray) {
            strips = new int[((GeometryStripArray) ga).getNumStrips()];
            ((GeometryStripArray) ga).getStripVertexCounts(strips);
        } else if (ga instanceof IndexedGeometryStripArray) {
            strips = new int[((IndexedGeometryStripArray) ga).getNumStrips()];
            ((IndexedGeometryStripArray) ga).getStripIndexCounts(strips);
        }
        java.util.Vector v = new java.util.Vector();
        if (ga instanceof TriangleArray || ga instanceof IndexedTriangleArray) {
            group(v, idx, count, 3);
        } else if (ga instanceof QuadArray || ga instanceof IndexedQuadArray) {
            group(v, idx, count, 4);
        } else if (ga instanceof LineArray || ga instanceof IndexedLineArray) {
            group(v, idx, count, 2);
        } else if (strips != null) {
            int start = 0;
            boolean fan = ga instanceof TriangleFanArray || ga instanceof IndexedTriangleFanArray;
            boolean strip = ga instanceof TriangleStripArray || ga instanceof javax.media.j3d.IndexedTriangleStripArray;
            for (int s = 0; s < strips.length; s++) {
                int len = strips[s];
                if (fan) {
                    // A fan shares its first vertex. A strip of 5 gives (0,1,2), (0,2,3), (0,3,4);
                    // strips shorter than 3 give nothing.
                    for (int i = 1; i + 1 < len; i++) add(v, new int[] {idx[start], idx[start + i], idx[start + i + 1]});
                } else if (strip) {
                    for (int i = 0; i + 2 < len; i++) {
                        // On odd steps the first two vertices are swapped so all triangles keep
                        // the same winding. A strip 0..4 gives (0,1,2), (2,1,3), (2,3,4).
                        if (i % 2 == 0) add(v, new int[] {idx[start + i], idx[start + i + 1], idx[start + i + 2]});
                        else add(v, new int[] {idx[start + i + 1], idx[start + i], idx[start + i + 2]});
                    }
                } else { // line strip
                    // A line strip stays a single polyline with one -1 at its end.
                    int[] line = new int[len];
                    System.arraycopy(idx, start, line, 0, len);
                    add(v, line);
                }
                // Strips lie one after the other in idx, so start moves past each strip.
                start += len;
            }
        }
        int[] ret = new int[v.size()];
        for (int i = 0; i < ret.length; i++) ret[i] = ((Integer) v.get(i)).intValue();
        return ret;
    }

    private void group(java.util.Vector v, int[] idx, int count, int size) {
        // A trailing partial group is dropped. Seven triangle vertices give two triangles, and
        // vertex 6 is left out.
        for (int i = 0; i + size <= count; i += size) {
            int[] poly = new int[size];
            System.arraycopy(idx, i, poly, 0, size);
            add(v, poly);
        }
    }

    private void add(java.util.Vector v, int[] poly) {
        for (int i = 0; i < poly.length; i++) v.addElement(new Integer(poly[i]));
        // The -1 ends the polygon in VRML's coordIndex and colorIndex syntax.
        v.addElement(new Integer(-1));
    }
}
