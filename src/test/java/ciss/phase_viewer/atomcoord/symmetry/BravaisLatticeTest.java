/*
 * Checks how three primitive vectors are classified as a lattice. An fcc set should come back as a
 * cubic, face-centred lattice with the conventional cell. Body-centred, hexagonal and a plain
 * orthogonal set should each map to their own kind.
 */
package ciss.phase_viewer.atomcoord.symmetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BravaisLatticeTest {

    /** fcc primitive vectors are found as face-centred cubic with the conventional cell */
    @Test
    public void fccCell() {
        // This is half the conventional edge, because each fcc primitive vector has two components
        // of h. The edge expected below is therefore 2 x 2.715 = 5.43.
        double h = 2.715;
        BravaisLattice b = BravaisLattice.getBravaisLattice(new double[] {0, h, h}, new double[] {h, 0, h},
            new double[] {h, h, 0});
        assertTrue(b instanceof Cubic);
        assertEquals(BravaisLattice.FACE_CENTERED, b.getLatticeSystem());
        assertEquals(5.43, b.getGenericPrimitiveVector()[1][1], 1e-12);
        // The face-centred cubic result is expected to carry three operators.
        assertEquals(3, b.getOperators().length);
    }

    @Test
    public void otherLattices() {
        assertEquals("bodycentered cubic", BravaisLattice.getBravaisLattice(new double[] {-1, 1, 1},
            new double[] {1, -1, 1}, new double[] {1, 1, -1}).getName());
        assertTrue(BravaisLattice.getBravaisLattice(new double[] {3, 0, 0}, new double[] {-1.5, 2.598076, 0},
            new double[] {0, 0, 5}) instanceof Hexagonal);
        // A 3 x 3 x 5 orthogonal cell is expected as Generic, not as Cubic or Hexagonal.
        assertTrue(BravaisLattice.getBravaisLattice(new double[] {3, 0, 0}, new double[] {0, 3, 0},
            new double[] {0, 0, 5}) instanceof Generic);
    }
}
