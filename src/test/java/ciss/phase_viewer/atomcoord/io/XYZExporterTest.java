/*
 * Checks the XYZ exporter, which writes one block per frame: the atom count, a comment line and
 * one line per atom. Options come in a map holding a force scale, an output style and a frame
 * selector; without them only the first frame is written.
 */
package ciss.phase_viewer.atomcoord.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XYZExporterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A cubic 5.43 cell with one Si at the given x and one carrying the force (0.01, 0, -0.02),
     * given as strings.
     */
    static AtomCoords frame(double x) {
        AtomCoords c = new AtomCoords();
        c.setCell(new Cell(new double[] {5.43, 0, 0}, new double[] {0, 5.43, 0}, new double[] {0, 0, 5.43}));
        c.getAtomList().addAtom(new Atom("Si", new double[] {x, 0, 0}));
        Atom f = new Atom("Si", new double[] {1.3575, 1.3575, 1.3575});
        f.setForce(new String[] {"0.01", "0", "-0.02"});
        c.getAtomList().addAtom(f);
        return c;
    }

    /** all frames, forces scaled, xmakemol style; the text reads back to the same numbers */
    @Test
    public void roundTrip() throws Exception {
        XYZExporter exp = new XYZExporter();
        HashMap opt = new HashMap();
        opt.put("force", "10");
        opt.put("type", "xmakemol");
        FrameCombo all = new FrameCombo();
        // Index 2 of the frame selector picks all frames, as the eight lines below confirm.
        all.setSelectedIndex(2);
        opt.put("frame", all);
        exp.setOptions(opt);
        File out = tmp.newFile("o.xyz");
        assertTrue(exp.writeAtomCoordsTo(new AtomCoords[] {frame(0.0), frame(0.5)}, out.getPath()));
        List lines = Files.readAllLines(out.toPath());
        assertEquals(8, lines.size());
        assertEquals("2", lines.get(0));
        assertEquals("frame no. 1 cell: 5.43 0.0 0.0 0.0 5.43 0.0 0.0 0.0 5.43", lines.get(5));
        String[] a = ((String) lines.get(6)).split(" ");
        assertEquals("Si", a[0]);
        assertEquals(0.5, Double.parseDouble(a[1]), 0);
        // In this style the atom with a force adds atom_vector and the force times 10: 0.01
        // becomes 0.1 and -0.02 becomes -0.2.
        String[] b = ((String) lines.get(7)).split(" ");
        assertEquals("atom_vector", b[4]);
        assertEquals(0.1, Double.parseDouble(b[5]), 1e-12);
        assertEquals(-0.2, Double.parseDouble(b[7]), 1e-12);
    }

    /** without options only the first frame is written */
    @Test
    public void defaultIsFirstFrame() throws Exception {
        File out = tmp.newFile("d.xyz");
        assertTrue(new XYZExporter().writeAtomCoordsTo(new AtomCoords[] {frame(0.0), frame(0.5)}, out.getPath()));
        // One frame is 4 lines; the exporter's file filter accepts the .xyz file it wrote.
        assertEquals(4, Files.readAllLines(out.toPath()).size());
        assertTrue(new XYZExporter().getFileFilter().accept(out));
    }
}
