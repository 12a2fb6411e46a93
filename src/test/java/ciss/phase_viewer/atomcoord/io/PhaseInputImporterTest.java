/*
 * Checks that PHASE input files, nested blocks of key = value lines, are read into Cartesian
 * coordinates in Angstrom. One case is a face-centred diamond cell in Bohr with internal
 * coordinates, expanded by its symmetry; the other has Cartesian atoms in Angstrom beside cell
 * vectors without a unit comment.
 */
package ciss.phase_viewer.atomcoord.io;

import static org.junit.Assert.assertEquals;

import ciss.phase_viewer.atomcoord.AtomCoords;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PhaseInputImporterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A cubic Bravais cell of 10.26 Bohr with two Si at plus and minus 1/8 in internal
     * coordinates; the extra columns are mobile and weight, here 1 and 2.
     */
    static final String DIAMOND = "structure{\n  unit_cell_type = bravais\n  unit_cell{\n    #units bohr\n"
        + "    a = 10.26, b = 10.26, c = 10.26\n    alpha = 90, beta = 90, gamma = 90\n  }\n"
        + "  symmetry{\n    crystal_structure = diamond\n  }\n  atom_list{\n    coordinate_system = internal\n"
        + "    atoms{\n      #tag element rx ry rz mobile weight\n      Si 0.125 0.125 0.125 1 2\n"
        + "      Si -0.125 -0.125 -0.125 1 2\n    }\n  }\n}\n";

    static String write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f.getPath();
    }

    /** internal Bohr coordinates in a face-centred Bravais cell: 8 atoms, Cartesian Angstrom */
    @Test
    public void bravaisDiamond() throws Exception {
        AtomCoords[] c = new PhaseInputImporter().getAtomCoordsFrom(write(tmp.newFile("nfinp.data"), DIAMOND));
        // Two listed atoms times the four face-centring translations give eight.
        assertEquals(8, c[0].getNumAt());
        assertEquals(10.26 * 0.52917725, c[0].getCellDouble(0)[0][0], 1e-9);
        // The first atom's y is 0.125 x 10.26 Bohr, i.e. 10.26 x 0.52917725 / 8 Angstrom.
        assertEquals(10.26 * 0.52917725 / 8, c[0].getPosDouble()[0][1], 1e-9);
        // Extra columns stay on each atom as strings named by the header, including atoms made by
        // the expansion.
        assertEquals("2", c[0].getAtomList().getAtomAt(7).getProperty("weight"));
    }

    /** Cartesian atoms in Angstrom, cell vectors in Bohr */
    @Test
    public void cartesianAngstromAtoms() throws Exception {
        String in = "structure{\n  unit_cell_type = primitive\n  unit_cell{\n    a_vector = 10 0 0\n"
            + "    b_vector = 0 10 0\n    c_vector = 0 0 10\n  }\n  atom_list{\n    coordinate_system = cartesian\n"
            + "    atoms{\n      #units angstrom\n      #tag element rx ry rz\n      O 1.0 0.0 0.0\n    }\n  }\n}\n";
        AtomCoords[] c = new PhaseInputImporter().getAtomCoordsFrom(write(tmp.newFile("in.data"), in));
        assertEquals(1, c[0].getNumAt());
        assertEquals(1.0, c[0].getPosDouble()[0][0], 1e-9);
        // Cell vectors with no unit comment are read as Bohr, 10 x 0.52917725 = 5.2917725, while
        // the Angstrom atom stays at 1.0.
        assertEquals(5.2917725, c[0].getCellDouble(0)[1][1], 1e-9);
    }
}
