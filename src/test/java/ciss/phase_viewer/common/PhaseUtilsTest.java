/*
 * Writes a two-atom diamond silicon input into a temporary folder, parses it, and checks the
 * defaults derived from it. These are the k-point mesh for both flag values, the length of the
 * first reciprocal vector, and the band count. The band count depends on pseudopotential files
 * found under the pviewer.home property.
 */
package ciss.phase_viewer.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Default k-mesh and band count of an input file (C3). */
public class PhaseUtilsTest {

    /**
     * The rule creates a fresh folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    @Test
    public void kmeshAndBands() throws Exception {
        File in = tmp.newFile("nfinp.data");
        write(in, "structure{\n  unit_cell_type = bravais\n  unit_cell{\n    a = 10.26, b = 10.26, c = 10.26\n"
            + "    alpha = 90, beta = 90, gamma = 90\n  }\n  symmetry{\n    crystal_structure = diamond\n  }\n"
            + "  atom_list{\n    atoms{\n      #tag element rx ry rz mobile weight\n"
            + "      Si 0.125 0.125 0.125 1 2\n      Si -0.125 -0.125 -0.125 1 2\n    }\n  }\n}\n");
        DataManager dm = new DataManager(in.getPath());
        dm.parse();
        InputInterface input = dm.getInputInterface();
        // With the flag false the mesh is 3 in each direction; with true it doubles to 6.
        assertArrayEquals(new int[] {3, 3, 3}, PhaseUtils.getDefaultKmesh(PhaseUtils.getCellFrom(input), false));
        assertArrayEquals(new int[] {6, 6, 6}, PhaseUtils.getDefaultKmesh(PhaseUtils.getCellFrom(input), true));
        // fcc: reciprocal vectors of the primitive cell, |b| = 2 pi sqrt(3) / a
        double[][] rec = PhaseUtils.getReciprocalLatticeFrom(input);
        // The length of the first reciprocal vector is computed from its three components and
        // compared with 2 pi sqrt(3) / 10.26.
        assertEquals(2 * Math.PI * Math.sqrt(3) / 10.26, Math.sqrt(rec[0][0] * rec[0][0] + rec[0][1] * rec[0][1]
            + rec[0][2] * rec[0][2]), 1e-9);

        File home = tmp.newFolder("home");
        new File(home, "pp").mkdir();
        // The pseudopotential is placed at home/pp, the sub-folder that the band count is expected
        // to read from.
        write(new File(home, "pp/Si_ggapbe_nc_01.pp"), "# Si\n  14  4  3\n");
        String old = System.getProperty("pviewer.home");
        // The previous value is saved so that finally can put it back for later tests.
        System.setProperty("pviewer.home", home.getPath());
        try {
            // (4 x 2 + 4 x 2 + 1) / 2 x 1.2 = 10.2
            assertEquals(10, PhaseUtils.getDefaultNumBands(input, false, false));
            // no pseudopotential directory: no count
            System.setProperty("pviewer.home", tmp.newFolder("empty").getPath());
            assertEquals(-1, PhaseUtils.getDefaultNumBands(input, false, false));
        } finally {
            // clearProperty is used when there was no previous value, because System.setProperty
            // rejects a null value.
            if (old == null) {
                System.clearProperty("pviewer.home");
            } else {
                System.setProperty("pviewer.home", old);
            }
        }
    }
}
