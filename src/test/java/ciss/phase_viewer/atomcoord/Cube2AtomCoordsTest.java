/*
 * Checks reading Gaussian cube files into atom coordinates and volumetric grids, and the shift and
 * orbital-index handling of a grid. Files are written to a temporary folder: cube writes a
 * two-atom silicon file with the same geometry in either unit, and check asserts the Angstrom
 * result of reading it. The orbital test writes a cube whose negative atom count announces an
 * orbital index line, so one file yields one grid per orbital.
 */
package ciss.phase_viewer.atomcoord;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Cube2AtomCoordsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final double BOHR = 0.52917725;

    /** n > 0: lengths in Bohr; n < 0: in Angstrom. Either way the frame ends in Angstrom. */
    String cube(String name, int sign, double unit) throws Exception {
        StringBuffer s = new StringBuffer("Si density\ncomment\n    2  0.0 0.0 0.0\n");
        for (int i = 0; i < 3; i++) {
            double[] v = new double[3];
            v[i] = 2.565 * unit;
            s.append(sign * 4 + " " + v[0] + " " + v[1] + " " + v[2] + "\n");
        }
        s.append("14 14.0 0.0 0.0 0.0\n14 14.0 " + 5.13 * unit + " " + 5.13 * unit + " " + 5.13 * unit + "\n");
        for (int k = 0; k < 64; k++) {
            s.append((k + 1) + ".0D-02" + (k % 6 == 5 ? "\n" : " "));
        }
        File f = tmp.newFile(name);
        FileWriter w = new FileWriter(f);
        w.write(s.toString());
        w.close();
        return f.getPath();
    }

    /**
     * Both units must give the same Angstrom result: atom at 5.13 Bohr, cell edge 4 x 2.565 =
     * 10.26 Bohr, grid values from 0.01 to 0.64.
     */
    void check(String file) {
        Cube2AtomCoords cube = new Cube2AtomCoords(file);
        AtomCoords c = cube.getAtomCoords();
        assertEquals(2, c.getNumAt());
        assertEquals("Si", c.getElements()[0]);
        // Atomic number 14 gives element Si, and the 14.0 column gives the valence electron count.
        assertEquals(14, c.getAtomList().getAtomAt(1).getNumValenceElectrons());
        assertEquals(5.13 * BOHR, c.getPosDouble()[1][2], 1e-5);
        assertEquals(10.26 * BOHR, c.getCellDouble(0)[1][1], 1e-5);
        VolumetricData vd = cube.getChargeDensity();
        assertEquals(1, c.getChargeDensities().length);
        // 4 x 4 x 4 points plus one periodic layer
        assertEquals(125, vd.getNtot());
        assertEquals(0.01f, vd.getMinVal(), 1e-7);
        assertEquals(0.64f, vd.getMaxVal(), 1e-6);
    }

    /** the orbital index line starts with blanks; the values of the two orbitals alternate point by point */
    @Test
    public void orbitalCubeReadTwice() throws Exception {
        StringBuffer s = new StringBuffer("Si orbitals\ncomment\n   -1  0.0 0.0 0.0\n2 1.0 0.0 0.0\n"
            + "2 0.0 1.0 0.0\n2 0.0 0.0 1.0\n14 14.0 0.0 0.0 0.0\n    2    5    6\n");
        for (int k = 0; k < 8; k++) {
            s.append(" " + (k + 1) + ".0 -" + (k + 1) + ".0\n");
        }
        File f = tmp.newFile("mo.cube");
        FileWriter w = new FileWriter(f);
        w.write(s.toString());
        w.close();
        Cube2AtomCoords cube = new Cube2AtomCoords(f.getPath());
        // Reading a second time must not add atoms again: the count stays at one.
        cube.getAtomCoords();
        assertEquals(1, cube.getAtomCoords().getNumAt());
        VolumetricData[] vd = cube.getChargeDensities();
        assertEquals(2, vd.length);
        assertEquals("6", vd[1].getMolecularOrbitalIndeces()[0]);
        // padded 3 x 3 x 3 grid, the last axis fastest
        assertEquals(2f, vd[0].getDensity()[1], 0);
        // Index 9 is grid point (1,0,0) of the 3 x 3 x 3 grid, raw point 4 of the 2 x 2 x 2 data,
        // so the second orbital gives -(4+1) = -5; index 1 is (0,0,1), raw point 1, value 2 for
        // the first orbital.
        assertEquals(-5f, vd[1].getDensity()[9], 0);
    }

    /** a shift by the padded grid size wraps around; each orbital index added is kept */
    @Test
    public void shiftAndOrbitalIndices() {
        float[][] delta = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
        VolumetricData vd = new VolumetricData(new float[] {1, 2, 3, 4, 5, 6, 7, 8}, new int[] {2, 2, 2}, delta,
            new float[3]);
        // Shifting by 3 along the first axis puts value 5, the first point of the second x-plane
        // of the data, at index 0.
        vd.setShift(3, 0, 0);
        assertEquals(5f, vd.getDensity()[0], 0);
        // Two distinct indices are added, and both are returned.
        vd.addMolecularOrbitalIndex("5");
        vd.addMolecularOrbitalIndex("6");
        assertEquals(2, vd.getMolecularOrbitalIndeces().length);
    }

    @Test
    public void bohrCube() throws Exception {
        // Bohr file: positive counts, lengths as written.
        check(cube("b.cube", 1, 1.0));
    }

    @Test
    public void angstromCube() throws Exception {
        // Angstrom file: negative counts and every length pre-multiplied by BOHR, so check sees
        // the same geometry.
        check(cube("a.cube", -1, BOHR));
    }
}
