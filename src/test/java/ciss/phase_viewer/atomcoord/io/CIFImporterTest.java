/*
 * Checks how the CIF importer builds a crystal from cell parameters, an atom-site loop and
 * symmetry given either as a space-group number or as an explicit list of operations. Each test
 * writes CIF text to a temporary file, reads it, and turns positions into integer fractions of the
 * cubic cell edge, so sets of sites compare without regard to atom order or rounding noise. With
 * no symmetry entry at all the importer returns null.
 */
package ciss.phase_viewer.atomcoord.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ciss.phase_viewer.atomcoord.AtomCoords;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CIFImporterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The uncertainty in parentheses after a must be dropped: the edge is read as 5.4307, in the
     * same unit as written.
     */
    static final String CELL = "_cell_length_a 5.4307(2)\n_cell_length_b 5.4307\n_cell_length_c 5.4307\n"
        + "_cell_angle_alpha 90\n_cell_angle_beta 90\n_cell_angle_gamma 90\n";
    static final String ATOMS = "loop_\n_atom_site_label\n_atom_site_type_symbol\n"
        + "_atom_site_fract_x\n_atom_site_fract_y\n_atom_site_fract_z\n";

    String write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f.getPath();
    }

    /** Fd-3m from its number: one site expands to the 8 diamond sites, duplicates dropped. */
    @Test
    public void siliconFromSpaceGroupNumber() throws Exception {
        String f = write("si.cif", "data_Si\n_symmetry_space_group_name_H-M 'F d -3 m'\n"
            + "_symmetry_Int_Tables_number 227\n" + CELL + ATOMS + "Si Si 0 0 0\n");
        CIFImporter imp = new CIFImporter();
        AtomCoords[] c = imp.getAtomCoordsFrom(f);
        assertEquals(1, c.length);
        assertEquals(8, c[0].getNumAt());
        assertEquals(5.4307, c[0].getCellDouble(0)[0][0], 1e-9);
        // Dividing by the edge and multiplying by 4 gives quarter-cell integers, e.g. fractional
        // (1/4, 3/4, 3/4) becomes [1, 3, 3]; the set drops order.
        Set sites = new HashSet();
        double[][] p = c[0].getPosDouble();
        for (int i = 0; i < p.length; i++) {
            assertEquals("Si", c[0].getElements()[i]);
            long[] q = new long[3];
            for (int j = 0; j < 3; j++) {
                q[j] = Math.round(p[i][j] / 5.4307 * 4);
            }
            sites.add(Arrays.toString(q));
        }
        Set expect = new HashSet(Arrays.asList(new String[] {"[0, 0, 0]", "[0, 2, 2]", "[2, 0, 2]",
            "[2, 2, 0]", "[1, 1, 1]", "[1, 3, 3]", "[3, 1, 3]", "[3, 3, 1]"}));
        assertEquals(expect, sites);
    }

    /** a general site (0.1, 0.2, 0.3) expanded by the group's number, in twentieths of the cell */
    Set generalPositions(int number) throws Exception {
        String f = write("g" + number + ".cif", "data_x\n_symmetry_Int_Tables_number " + number + "\n" + CELL + ATOMS
            + "C C 0.1 0.2 0.3\n");
        double[][] p = new CIFImporter().getAtomCoordsFrom(f)[0].getPosDouble();
        Set sites = new HashSet();
        for (int i = 0; i < p.length; i++) {
            long[] q = new long[3];
            for (int j = 0; j < 3; j++) {
                q[j] = Math.floorMod(Math.round(p[i][j] / 5.4307 * 20), 20);
            }
            sites.add(Arrays.toString(q));
        }
        return sites;
    }

    /** P2_12_12 has 2_1 screws along a and b, Pcc2 c-glides, Pnnm n-glides, as in the International Tables */
    @Test
    public void orthorhombicGeneralPositions() throws Exception {
        // Group 18: [8, 14, 14] is (0.4, 0.7, 0.7), the image under (1/2-x, 1/2+y, -z).
        assertEquals(new HashSet(Arrays.asList(new String[] {"[2, 4, 6]", "[18, 16, 6]", "[8, 14, 14]",
            "[12, 6, 14]"})), generalPositions(18));
        // Group 27: [2, 16, 16] is (0.1, 0.8, 0.8), the image under (x, -y, 1/2+z).
        assertEquals(new HashSet(Arrays.asList(new String[] {"[2, 4, 6]", "[18, 16, 6]", "[2, 16, 16]",
            "[18, 4, 16]"})), generalPositions(27));
        // Group 58 gives eight sites, e.g. [8, 14, 4] from (1/2-x, 1/2+y, 1/2-z).
        assertEquals(new HashSet(Arrays.asList(new String[] {"[2, 4, 6]", "[18, 16, 6]", "[8, 14, 4]", "[12, 6, 4]",
            "[18, 16, 14]", "[2, 4, 14]", "[12, 6, 16]", "[8, 14, 16]"})), generalPositions(58));
    }

    /** An explicit operation loop wins over the number; ZnO (P6_3mc) has 4 atoms. */
    @Test
    public void explicitOperationLoop() throws Exception {
        String ops = "'x, y, z'\n'-y, x-y, z'\n'-x+y, -x, z'\n'-x, -y, z+1/2'\n'y, -x+y, z+1/2'\n"
            + "'x-y, x, z+1/2'\n'-y, -x, z'\n'-x+y, y, z'\n'x, x-y, z'\n'y, x, z+1/2'\n"
            + "'x-y, -y, z+1/2'\n'-x, -x+y, z+1/2'\n";
        // Twelve operations on two sites; each site keeps two distinct images, giving four atoms
        // in site order Zn, Zn, O, O.
        String f = write("zno.cif", "data_ZnO\n_cell_length_a 3.25\n_cell_length_b 3.25\n_cell_length_c 5.207\n"
            + "_cell_angle_alpha 90\n_cell_angle_beta 90\n_cell_angle_gamma 120\n"
            + "_symmetry_cell_setting hexagonal\nloop_\n_symmetry_equiv_pos_as_xyz\n" + ops
            + ATOMS + "Zn Zn 0.33333 0.66667 0.0\nO O 0.33333 0.66667 0.382\n");
        AtomCoords[] c = new CIFImporter().getAtomCoordsFrom(f);
        assertEquals(4, c[0].getNumAt());
        assertArrayEquals(new String[] {"Zn", "Zn", "O", "O"}, c[0].getElements());
        // The second Zn comes from an operation adding 1/2 to z = 0, so it lies at half the c
        // length, 2.6035.
        assertEquals(5.207 / 2, c[0].getPosDouble()[1][2], 1e-9);
    }

    @Test
    public void noSymmetryGivesNull() throws Exception {
        String f = write("nosym.cif", "data_x\n" + CELL + ATOMS + "Si Si 0 0 0\n");
        // Without a number, a name or an operation loop the importer returns null rather than the
        // unexpanded cell.
        assertNull(new CIFImporter().getAtomCoordsFrom(f));
    }
}
