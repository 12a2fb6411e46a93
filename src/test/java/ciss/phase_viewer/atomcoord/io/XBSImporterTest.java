/*
 * Checks the ball-and-stick importer: a .bs file of atom and species lines, plus a trajectory file
 * whose frames become further coordinate sets. Atom lines named C01, C02 and C03 are not atoms;
 * each such pair gives one cell vector.
 */
package ciss.phase_viewer.atomcoord.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ciss.phase_viewer.atomcoord.AtomCoords;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XBSImporterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    String write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f.getPath();
    }

    /**
     * Two Si atoms; each C0n pair runs from the origin to 5.43 along one axis, giving a cubic cell
     * of 5.43.
     */
    static final String BS = "atom Si 0.0 0.0 0.0\natom Si 1.3575 1.3575 1.3575\n"
        + "atom C01 0.0 0.0 0.0\natom C01 5.43 0.0 0.0\natom C02 0.0 0.0 0.0\natom C02 0.0 5.43 0.0\n"
        + "atom C03 0.0 0.0 0.0\natom C03 0.0 0.0 5.43\nspec Si 0.5 Blue\n";

    /** helper points are no atoms; C01..C03 give the cell; the .mv file adds frames */
    @Test
    public void bsWithTrajectory() throws Exception {
        String bs = write("a.b.bs", BS);
        // Frame n places the first atom at x = 0.n and makes the third cell edge 5.n.
        String frame = "frame %d\n0.%d 0 0\n1.4 1.4 1.4\nx\nx\n5.5 0 0\nx\n0 5.5 0\nx\n0 0 5.%d\n";
        write("ab.mv", String.format(frame, 1, 1, 1) + String.format(frame, 2, 2, 2));
        // The trajectory written as ab.mv beside a.b.bs is expected to be read: the .bs frame plus
        // two more make three.
        AtomCoords[] c = new XBSImporter().getAtomCoordsFrom(bs);
        assertEquals(3, c.length);
        assertEquals(2, c[0].getNumAt());
        assertEquals(5.43, c[0].getCellDouble(0)[2][2], 1e-12);
        assertEquals(1.3575, c[0].getPosDouble()[1][0], 1e-12);
        assertEquals("Si", c[2].getElements()[1]);
        assertEquals(0.2, c[2].getPosDouble()[0][0], 1e-12);
        assertEquals(5.2, c[2].getCellDouble(0)[2][2], 1e-12);
    }

    @Test
    public void shortAtomLineFails() throws Exception {
        // An atom line with only two coordinates makes the whole import return null.
        assertNull(new XBSImporter().getAtomCoordsFrom(write("bad.bs", "atom Si 0 0\n")));
    }
}
