/*
 * Tests that a Wigner-Seitz cell builds the faces of its zone from three lattice vectors and keeps
 * a k-point path read from a bandkpt.in in the given directory. The path file is written, the cell
 * is built, and the file is removed straight away, so the checks on the selected points only pass
 * if the cell has already read the file. The later tests then change that selection with recreate
 * or a click and count what stays selected.
 */
package ciss.phase_viewer.acviewer.fbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ciss.phase_viewer.acviewer.geom.BoundPlane;
import ciss.phase_viewer.acviewer.plugins.BrillouinZonePlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.vecmath.Point3f;

import org.junit.Test;

public class WignerSeitzCellTest {

    /**
     * Builds the cell from the three rows of l as lattice vectors; dir is where a bandkpt.in is
     * looked for.
     */
    private static WignerSeitzCell cell(float[][] l, String dir) {
        return new WignerSeitzCell(new Point3f(l[0]), new Point3f(l[1]), new Point3f(l[2]), dir);
    }

    /** a cell that reads a bandkpt.in holding the given k-point lines after four header lines */
    private static WignerSeitzCell cellWithPath(float[][] l, String lines) throws IOException {
        File dir = Files.createTempDirectory("wscell").toFile();
        File f = new File(dir, "bandkpt.in");
        // Four filler lines come before the k-points, matching the four header lines the cell
        // skips.
        Files.write(f.toPath(), ("h\nh\nh\nh\n" + lines).getBytes());
        WignerSeitzCell ws = cell(l, dir.getPath());
        f.delete();
        dir.delete();
        return ws;
    }

    @Test
    public void bccLatticeGivesTruncatedOctahedron() {
        // reciprocal lattice of fcc: the first Brillouin zone has 8 hexagons and 6 squares
        BoundPlane[] faces = cell(new float[][] {{-1, 1, 1}, {1, -1, 1}, {1, 1, -1}}, "/nonexistent").getPlanes();
        assertEquals(14, faces.length);
        int hex = 0;
        // A face counts as a hexagon when its bounding polygon has six vertices; the other six
        // faces are the squares.
        for (int i = 0; i < faces.length; i++) if (faces[i].getVertices().length == 6) hex++;
        assertEquals(8, hex);
    }

    @Test
    public void writtenKpathIsReadBackAndSelected() throws Exception {
        float[][] lat = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
        File dir = Files.createTempDirectory("wscell").toFile();
        WignerSeitzCell ws = cell(lat, dir.getPath());
        // The temp directory is still empty here, so nothing is selected yet.
        assertEquals(0, ws.getSelectedKpoints().length);
        Kpoint g = new Kpoint(new float[] {0f, 0f, 0f});
        g.setSymbol("G");
        Kpoint x = new Kpoint(new float[] {0.5f, 0f, 0f});
        x.setSymbol("X");
        Kpoint r = new Kpoint(new float[] {0.5f, 0.5f, 0.5f});
        r.setSymbol("R");
        double[][] rec = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
        File f = new File(dir, "bandkpt.in");
        BrillouinZonePlugin.writeBandKpt(f, new Kpoint[] {g, x, r}, rec);
        String text = new String(Files.readAllBytes(f.toPath()));
        // With the identity reciprocal lattice, X = (0.5, 0, 0) is written as three integers over
        // a fourth, 1 0 0 2, which read back gives the 0.5 checked below.
        assertTrue(text, text.contains("1 0 0 2 # X"));

        // A new cell on the same directory rereads the file just written.
        Kpoint[] path = cell(lat, dir.getPath()).getSelectedKpoints();
        assertEquals(3, path.length);
        assertEquals("G", path[0].getSymbol());
        assertEquals("X", path[1].getSymbol());
        assertTrue(path[1].getPoint3f().epsilonEquals(new Point3f(0.5f, 0f, 0f), 1e-4f));
        assertEquals("R", path[2].getSymbol());
        f.delete();
        dir.delete();
    }

    @Test
    public void recreateSelectsASharedCornerOnce() throws Exception {
        // R is a corner of three faces of the cube
        WignerSeitzCell ws = cellWithPath(new float[][] {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}}, "0 0 0 1 # G\n1 1 1 2 # R\n");
        ws.recreate();
        // The shared corner must still be selected once after recreate, so G and R give two
        // points.
        assertEquals(2, ws.getSelectedKpoints().length);
    }

    @Test
    public void clickingAnotherFacesPointAtTheLoadedLastPointTakesItBack() throws Exception {
        // K, the middle of an edge between two hexagons of the fcc zone, has one point per face
        WignerSeitzCell ws = cellWithPath(new float[][] {{-1, 1, 1}, {1, -1, 1}, {1, 1, -1}}, "0 0 0 1 # G\n3 0 -3 8 # K\n");
        Point3f k = ws.getSelectedKpoints()[1].getPoint3f();
        SymmetryPointBG clicked = null;
        // The loop overwrites clicked on each match, so it ends holding the last point at K's
        // position.
        for (Enumeration e = ws.getAllChildren(); e.hasMoreElements();) {
            Object o = e.nextElement();
            // the file's K is the first point at its position; the click takes the last
            for (int i = 0; o instanceof SymmetryPointSet && i < ((SymmetryPointSet) o).numChildren(); i++)
                if (((SymmetryPointSet) o).getSymmetryPoint(i).getScaledPos().epsilonEquals(k, 1e-4f)) clicked = ((SymmetryPointSet) o).getSymmetryPoint(i);
        }
        // Clicking that point, though it sits on a different face from the one the file load
        // picked, takes back the path's last point and leaves one.
        ws.doSymmetricPoint(clicked);
        assertEquals(1, ws.getSelectedKpoints().length);
    }
}
