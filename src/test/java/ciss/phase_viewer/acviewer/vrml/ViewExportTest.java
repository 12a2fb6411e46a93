/*
 * Exports the silicon view from a shown viewer and checks the written files. For VRML it opens the
 * export dialog from the event thread, finds the dialog, chooses the VRML type, sets the path and
 * confirms. The written file is then parsed into face-set shapes and grouped by colour and size,
 * and the group of eight atom spheres must keep the diamond ratio of neighbour distances. For JPEG
 * it writes the rendered view and checks the width and the variety of colours.
 */
package ciss.phase_viewer.acviewer.vrml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.ViewerTest;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.io.ImportExportDialogTest;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.freehep.util.export.ExportDialog;
import org.junit.Test;

/**
 * Export of the viewer's view: JPEG (Export menu) and VRML (the export dialog's VRML type).
 */
public class ViewExportTest {

    @Test
    public void exportOfShownSiliconHoldsItsEightAtoms() throws Exception {
        final MainPanel mp = ViewerTest.show(new AtomCoords[] {ViewerTest.silicon()});
        // Deleted at once, so a file is there afterwards only if the export wrote it.
        final File f = File.createTempFile("scene", ".wrl");
        f.delete();
        try {
            // as the menu item "view as PDF, SVG or VRML...": the export dialog, VRML chosen in it
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try { mp.export(); } catch (java.io.IOException e) { throw new RuntimeException(e); }
                }
            });
            ExportDialog d = null;
            // Polls open windows every 100 ms, for at most about 10 seconds.
            for (int i = 0; i < 100 && d == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows())
                    if (w.isShowing() && d == null) d = (ExportDialog) ImportExportDialogTest.find(w, ExportDialog.class, null);
            }
            assertTrue("no export dialog", d != null);
            final ExportDialog dialog = d;
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    JComboBox types = (JComboBox) ImportExportDialogTest.find(dialog, JComboBox.class, null);
                    for (int i = 0; i < types.getItemCount(); i++)
                        if (types.getItemAt(i) instanceof VRMLExportFileType) types.setSelectedIndex(i);
                    ((JTextField) ImportExportDialogTest.find(dialog, JTextField.class, null)).setText(f.getPath());
                    dialog.setValue(JOptionPane.OK_OPTION);
                }
            });
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { mp.dispose(); }
            });
        }
        String text = new String(Files.readAllBytes(f.toPath()));
        f.delete();
        assertTrue(text.startsWith("#VRML V2.0 utf8"));
        assertEquals(count(text, "["), count(text, "]"));
        assertEquals(count(text, "{"), count(text, "}"));

        // surfaces grouped by colour and size: one group holds the 8 atom spheres
        Map groups = new HashMap();
        String[] shapes = text.split("Shape \\{");
        for (int s = 1; s < shapes.length; s++) {
            if (!shapes[s].contains("IndexedFaceSet")) continue;
            // The colour text lies between "Color" plus six characters and "transparency"; the
            // points lie between "point [" and the next "]", separated by commas.
            String col = shapes[s].substring(shapes[s].indexOf("Color") + 6, shapes[s].indexOf("transparency"));
            String pts = shapes[s].substring(shapes[s].indexOf("point [") + 7);
            String[] xyz = pts.substring(0, pts.indexOf("]")).split(",");
            double[][] p = new double[xyz.length][3];
            double[] c = new double[3];
            for (int i = 0; i < xyz.length; i++) {
                String[] t = xyz[i].trim().split(" ");
                for (int k = 0; k < 3; k++) {
                    p[i][k] = Double.parseDouble(t[k]);
                    c[k] += p[i][k] / xyz.length;
                }
            }
            double r = 0;
            for (int i = 0; i < p.length; i++) r = Math.max(r, dist(p[i], c));
            // A sphere is keyed by its colour and its radius (the furthest vertex from the
            // centroid), rounded to 0.001, so same-sized atoms of one colour share a key.
            String key = col + Math.round(r * 1000);
            if (!groups.containsKey(key)) groups.put(key, new ArrayList());
            ((List) groups.get(key)).add(c);
        }
        List atoms = null;
        for (Object g : groups.values()) if (((List) g).size() == 8) atoms = (List) g;
        assertTrue("no group of 8 atom spheres in " + groups.keySet(), atoms != null);
        // diamond structure: nearest neighbours at a*sqrt(3)/4, next ones at a/sqrt(2)
        double d1 = Double.MAX_VALUE, d2 = Double.MAX_VALUE;
        for (int i = 0; i < 8; i++) {
            for (int j = i + 1; j < 8; j++) {
                double d = dist((double[]) atoms.get(i), (double[]) atoms.get(j));
                // d1 becomes the smallest distance and d2 the next distinct one, with values
                // within 1e-4 counted as equal.
                if (d < d1 - 1e-4) { d2 = d1; d1 = d; }
                else if (d > d1 + 1e-4 && d < d2) d2 = d;
            }
        }
        // With d1 = a*sqrt(3)/4 and d2 = a/sqrt(2), d2 / d1 = 4/sqrt(6) = sqrt(8/3), about 1.633,
        // whatever the export's scale.
        assertEquals(Math.sqrt(8.0 / 3.0), d2 / d1, 1e-3);
    }

    @Test
    public void jpegExportHoldsTheRenderedView() throws Exception {
        final MainPanel mp = ViewerTest.show(new AtomCoords[] {ViewerTest.silicon()});
        File f = File.createTempFile("view", ".jpg");
        try {
            // Gives the canvas time to render before the export.
            Thread.sleep(500);
            mp.export(f.getPath());
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { mp.dispose(); }
            });
        }
        BufferedImage img = ImageIO.read(f);
        f.delete();
        assertEquals(mp.getCanvas().getWidth(), img.getWidth());
        // the view is not blank: its pixels take many different colours (background, atoms, bonds)
        java.util.Set colours = new java.util.HashSet();
        for (int x = 0; x < img.getWidth(); x += 4)
            for (int y = 0; y < img.getHeight(); y += 4) colours.add(new Integer(img.getRGB(x, y) >> 4 & 0xf0f0f));
        assertTrue("colours: " + colours.size(), colours.size() > 20);
    }

    private static double dist(double[] a, double[] b) {
        return Math.sqrt((a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]));
    }

    private static int count(String s, String what) {
        int n = 0;
        // The search restarts one past each hit, so overlapping matches are counted too.
        for (int i = s.indexOf(what); i >= 0; i = s.indexOf(what, i + 1)) n++;
        return n;
    }
}
