/*
 * Drives the import and export dialogs as a user would, on the Swing event dispatch thread. The
 * find helper walks the component tree to locate a combo box, text field or labelled button, and
 * edt runs each step there and waits for it. Each dialog gets an anonymous callback whose results
 * land in one-element arrays, since inner classes can only write through final references. Import
 * is checked for a Gaussian cube and for F_DYNM trajectories; export writes XYZ, which opens an
 * options frame on the shared desktop before the file is written.
 */
package ciss.phase_viewer.atomcoord.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.mainpanel.Desk;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The import and export dialogs, driven through their own fields and buttons. */
public class ImportExportDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Depth-first search returning the first component of the given type and, when text is not
     * null, whose button text equals it; text only works with button types, since the match casts
     * to AbstractButton. Returns null when nothing matches.
     */
    public static Component find(Container c, Class type, String text) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component k = c.getComponent(i);
            if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) {
                return k;
            }
            if (k instanceof Container) {
                Component r = find((Container) k, type, text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * The empty second task queues behind anything r posted with invokeLater, so waiting on it
     * lets those events run before the test reads results.
     */
    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /** picks the format in the import dialog, imports the file; the dialog has closed, the frames come back */
    AtomCoords[] importAs(final String format, String name, String text) throws Exception {
        final File file = tmp.newFile(name);
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
        final AtomCoords[][] got = new AtomCoords[1][];
        final String[] type = new String[1];
        final ImporterGUI[] imp = new ImporterGUI[1];
        edt(new Runnable() {
            public void run() {
                // Gives the shared desktop a size before the dialog is created.
                Desk.getDesktop().setSize(1000, 800);
                imp[0] = new ImporterGUI(new Importable() {
                    public void coordsImported(AtomCoords[] coords, String fileName, String formatName) {
                        got[0] = coords;
                        type[0] = formatName;
                    }
                });
            }
        });
        edt(new Runnable() {
            public void run() {
                // The first combo box, the first text field and the button labelled import serve
                // as the format list, the path field and the import action.
                JComboBox formats = (JComboBox) find(imp[0].getContentPane(), JComboBox.class, null);
                formats.setSelectedItem(format);
                ((JTextField) find(imp[0].getContentPane(), JTextField.class, null)).setText(file.getPath());
                ((AbstractButton) find(imp[0].getContentPane(), AbstractButton.class, "import")).doClick();
            }
        });
        assertEquals(format, type[0]);
        assertFalse(imp[0].isVisible());
        return got[0];
    }

    @Test
    public void importCubeThenExportXyz() throws Exception {
        // One Si atom (atomic number 14, charge 4.0) on a 2 x 2 x 2 grid of unit steps; the outer
        // array lets the exporter callback hand these frames back.
        final AtomCoords[][] got = {importAs("Gaussian cube", "si.cube",
            "t\nc\n1 0 0 0\n2 1 0 0\n2 0 1 0\n2 0 0 1\n14 4.0 0 0 0\n1 2 3 4 5 6 7 8\n")};
        // Index 1 receives the export format name; index 0 stays unused.
        final String[] type = new String[2];
        assertEquals(1, got[0][0].getNumAt());
        assertEquals(1, got[0][0].getChargeDensities().length);

        final File xyz = new File(tmp.getRoot(), "out.xyz");
        final ExporterGUI[] exp = new ExporterGUI[1];
        edt(new Runnable() {
            public void run() {
                exp[0] = new ExporterGUI(new Exportable() {
                    public AtomCoords[] getCoordsToExport() {
                        return got[0];
                    }

                    public void coordsExported(AtomCoords[] coords, String fileName, String formatName) {
                        type[1] = formatName;
                    }
                });
            }
        });
        edt(new Runnable() {
            public void run() {
                ((JTextField) find(exp[0].getContentPane(), JTextField.class, null)).setText(xyz.getPath());
                ((AbstractButton) find(exp[0].getContentPane(), AbstractButton.class, "export")).doClick();
            }
        });
        // the XYZ options frame is on the desktop now; its ok writes the file
        edt(new Runnable() {
            public void run() {
                JInternalFrame[] frames = Desk.getDesktop().getAllFrames();
                AbstractButton ok = null;
                // Stops at the first XYZOptions frame that has an ok button.
                for (int i = 0; i < frames.length && ok == null; i++) {
                    if (frames[i] instanceof XYZOptions) {
                        ok = (AbstractButton) find(frames[i].getContentPane(), AbstractButton.class, "ok");
                    }
                }
                assertNotNull(ok);
                ok.doClick();
            }
        });
        assertEquals("XYZ", type[1]);
        assertFalse(exp[0].isVisible());
        // The third line of XYZ output is the first atom, after the count and comment lines, so it
        // starts with Si.
        assertEquals("Si", Files.readAllLines(xyz.toPath()).get(2).split(" ")[0]);
    }

    /**
     * Two steps of two Si atoms; each atom line holds an index, x y z and the force components,
     * and the cell vectors are in Bohr.
     */
    static final String DYNM = "#\n#   a_vector =  10.26 0 0\n#   b_vector =  0 10.26 0\n#   c_vector =  0 0 10.26\n"
        + "#   ntyp =       1   natm =       2\n# (natm->type)     1    1\n# (speciesname)     1 :   Si\n#\n"
        + " cps and forc at (iter_ion, iter_total =     1      12 )\n"
        + "    1  0.0 0.0 0.0  0.001000 -0.002000 0.000000\n    2  2.565 2.565 2.565  -0.001 0.002 0.0\n"
        + " cps and forc at (iter_ion, iter_total =     2      20 )\n"
        + "    1  0.01 0.0 0.0  0.0005 -0.001 0.0\n    2  2.555 2.565 2.565  -0.0005 0.001 0.0\n";

    /** every step of the F_DYNM file is a frame, Cartesian in Angstrom, the atoms carry their forces */
    @Test
    public void importDynmFrames() throws Exception {
        AtomCoords[] c = importAs("F_DYNM file", "nfdynm.data", DYNM);
        assertEquals(2, c.length);
        assertArrayEquals(new String[] {"Si", "Si"}, c[1].getElements());
        // Forces are kept as read, while position 0.01 and cell edge 10.26 are multiplied by
        // 0.52917725.
        assertArrayEquals(new double[] {0.001, -0.002, 0}, c[0].getAtomList().getAtomAt(0).getForceDouble(), 0);
        assertEquals(0.01 * 0.52917725, c[1].getPosDouble()[0][0], 1e-12);
        assertEquals(10.26 * 0.52917725, c[0].getCellDouble(0)[2][2], 1e-12);
    }

    /** the species numbers of the atoms run over two header lines; names lose their suffix */
    @Test
    public void dynmSpeciesOverSeveralLines() throws Exception {
        // Keeps the cell vectors and replaces the rest: three atoms of two species, whose type
        // numbers 1 2 and 1 are split over two lines.
        String head = DYNM.substring(0, DYNM.indexOf("#   ntyp"));
        AtomCoords[] c = importAs("F_DYNM file", "nfdynm.data", head + "#   ntyp = 2   natm = 3\n"
            + "# (natm->type)  1  2\n#   1\n# (speciesname)  1 :  Si1\n# (speciesname)  2 :  O\n#\n"
            + " cps and forc at (iter_ion, iter_total = 1 1 )\n1 0 0 0 0 0 0\n2 0 0 1 0 0 0\n3 0 0 2 0 0 0\n");
        // Types 1, 2, 1 give Si, O, Si, with the suffix of Si1 dropped.
        assertArrayEquals(new String[] {"Si", "O", "Si"}, c[0].getElements());
    }
}
