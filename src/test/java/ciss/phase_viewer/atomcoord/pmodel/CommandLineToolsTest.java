/*
 * Runs the main methods of several command-line tools and checks what they print: CIF summaries,
 * space-group and generator tables, point-group operations and a cross point. The out helper swaps
 * System.out for an in-memory stream around one call, and cifMain first writes the CIF text to a
 * temporary file.
 */
package ciss.phase_viewer.atomcoord.pmodel;

import static org.junit.Assert.assertTrue;

import ciss.phase_viewer.acviewer.scenegraphelements.abinitmp.CrossPoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The main() of the command-line tools print what they compute. */
public class CommandLineToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    interface Run {
        void run() throws Exception;
    }

    /**
     * Autoflush sends printed text into the buffer; the old stream is restored in finally, so a
     * failing tool does not leave System.out redirected for later tests.
     */
    static String out(Run r) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        return b.toString();
    }

    /** what Cif.main prints for a file of the given text */
    String cifMain(String text) throws Exception {
        final File f = tmp.newFile();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return out(new Run() {
            public void run() throws Exception {
                Cif.main(new String[] {f.getPath()});
            }
        });
    }

    static final String CELL = "_cell_length_a 5.43\n_cell_length_b 5.43\n_cell_length_c 5.43\n_cell_angle_alpha 90\n"
        + "_cell_angle_beta 90\n_cell_angle_gamma 90\n";
    static final String ATOMS = "loop_\n_atom_site_label\n_atom_site_fract_x\n_atom_site_fract_y\n_atom_site_fract_z\n";

    @Test
    public void cif() throws Exception {
        // The summary must hold the H-M name and the number separated by a tab, the atom count and
        // the site label.
        String s = cifMain("data_Si\n_symmetry_space_group_name_H-M 'F d -3 m'\n_symmetry_Int_Tables_number 227\n"
            + CELL + ATOMS + "Si1 0 0 0\n");
        assertTrue(s, s.contains("F d -3 m\t227") && s.contains("Atom(s): 1") && s.contains("Si1"));
    }

    /** unquoted operators in the first of several columns are taken without the other columns */
    @Test
    public void cifSymmetryLoopWithSeveralColumns() throws Exception {
        // Each operation row has a second site-id column; only x,y,z and -x,y,-z are printed, and
        // they come last.
        String s = cifMain("data_x\n" + CELL + "loop_\n_symmetry_equiv_pos_as_xyz\n_symmetry_equiv_pos_site_id\n"
            + "x,y,z 1\n-x,y,-z 2\n" + ATOMS + "C1 0.1 0.2 0.3\n");
        assertTrue(s, s.endsWith("Symmetry operation(s): 2\nx,y,z\n-x,y,-z\n"));
    }

    @Test
    public void spaceGroupTables() throws Exception {
        String s = out(new Run() {
            public void run() throws Exception {
                SpaceGroup.main(new String[0]);
            }
        });
        // Fd-3m choice 2: 48 rotations x 4 face-centring translations
        assertTrue(s, s.split("\n").length == 192 && s.contains("0 4 (1/2, 1/2, 0)"));
        s = out(new Run() {
            public void run() throws Exception {
                GeneratorList.main(new String[0]);
            }
        });
        // The generator list starts with P1 and its last three lines are 1, 2 and 3.
        assertTrue(s, s.startsWith("P1") && s.trim().endsWith("1\n2\n3"));
        s = out(new Run() {
            public void run() throws Exception {
                PointGroupOperation.main(new String[0]);
            }
        });
        // 48 matrices of Oh (identity first), the 48x48 product table, the inverses
        assertTrue(s, s.startsWith("  0\n  1  0  0\n  0  1  0\n  0  0  1\n") && s.split("\n").length == 290);
        s = out(new Run() {
            public void run() throws Exception {
                CrossPoint.main(new String[0]);
            }
        });
        // CrossPoint must print a cross at (0.8, 0.0, 0.0).
        assertTrue(s, s.contains("cross ( 0.8 0.0 0.0)"));
    }
}
