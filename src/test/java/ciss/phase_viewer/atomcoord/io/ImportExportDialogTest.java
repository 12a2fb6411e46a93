package ciss.phase_viewer.atomcoord.io;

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

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    @Test
    public void importCubeThenExportXyz() throws Exception {
        final File cube = tmp.newFile("si.cube");
        FileWriter w = new FileWriter(cube);
        w.write("t\nc\n1 0 0 0\n2 1 0 0\n2 0 1 0\n2 0 0 1\n14 4.0 0 0 0\n1 2 3 4 5 6 7 8\n");
        w.close();
        final AtomCoords[][] got = new AtomCoords[1][];
        final String[] type = new String[2];
        final ImporterGUI[] imp = new ImporterGUI[1];
        edt(new Runnable() {
            public void run() {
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
                JComboBox formats = (JComboBox) find(imp[0].getContentPane(), JComboBox.class, null);
                formats.setSelectedItem("Gaussian cube");
                ((JTextField) find(imp[0].getContentPane(), JTextField.class, null)).setText(cube.getPath());
                ((AbstractButton) find(imp[0].getContentPane(), AbstractButton.class, "import")).doClick();
            }
        });
        assertEquals("Gaussian cube", type[0]);
        assertEquals(1, got[0][0].getNumAt());
        assertEquals(1, got[0][0].getChargeDensities().length);
        assertFalse(imp[0].isVisible());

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
        assertEquals("Si", Files.readAllLines(xyz.toPath()).get(2).split(" ")[0]);
    }
}
