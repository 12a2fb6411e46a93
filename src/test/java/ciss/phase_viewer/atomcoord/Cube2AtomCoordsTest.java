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

    void check(String file) {
        Cube2AtomCoords cube = new Cube2AtomCoords(file);
        AtomCoords c = cube.getAtomCoords();
        assertEquals(2, c.getNumAt());
        assertEquals("Si", c.getElements()[0]);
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

    @Test
    public void bohrCube() throws Exception {
        check(cube("b.cube", 1, 1.0));
    }

    @Test
    public void angstromCube() throws Exception {
        check(cube("a.cube", -1, BOHR));
    }
}
