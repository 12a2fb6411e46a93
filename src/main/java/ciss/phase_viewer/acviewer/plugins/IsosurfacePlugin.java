/*
 * Asks for a value, a transparency and a colour, builds an isosurface of a chosen volumetric data
 * set in the structure's scaled coordinates, and adds it under the panel's root transform, or
 * detaches every isosurface there. It borrows the data choice, scaling and parent helpers from
 * ContourPlugin, so both tools place their geometry the same way.
 */
package ciss.phase_viewer.acviewer.plugins;

import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.acviewer.scenegraphelements.abinitmp.IsosurfaceBG;
import ciss.phase_viewer.atomcoord.VolumetricData;

import java.awt.Color;
import java.awt.GridLayout;

import javax.media.j3d.Group;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.vecmath.Color3f;

import org.apache.log4j.Logger;

/**
 * Viewer tool: adds the isosurface of the volumetric data at a value, or removes all isosurfaces.
 */
public class IsosurfacePlugin {
    private static Logger logger = Logger.getLogger(IsosurfacePlugin.class.getName());

    public IsosurfacePlugin(J3DPanel panel) {
        VolumetricData vd = ContourPlugin.chooseData(panel);
        if (vd == null) return;
        // The value field starts at the data's middle value, and the label shows the range to pick
        // from.
        JTextField value = new JTextField(String.valueOf(vd.getMidVal()));
        JTextField transparency = new JTextField("0.3");
        JColorChooser color = new JColorChooser(new Color(255, 220, 60));
        // An empty panel replaces the chooser's large preview area.
        color.setPreviewPanel(new JPanel());
        JPanel p = new JPanel(new GridLayout(0, 2));
        p.add(new JLabel("value (data range " + vd.getMinVal() + " to " + vd.getMaxVal() + ")"));
        p.add(value);
        p.add(new JLabel("transparency (0-1)"));
        p.add(transparency);
        JPanel all = new JPanel(new java.awt.BorderLayout());
        all.add(p, java.awt.BorderLayout.NORTH);
        all.add(color, java.awt.BorderLayout.CENTER);
        int r = JOptionPane.showOptionDialog(ContourPlugin.parentOf(panel), all, "Isosurface",
                JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
                new String[] {"Add", "Remove all", "Cancel"}, "Add");
        // Button index 1 removes and then returns; 2, or -1 when the dialog is closed, just
        // returns.
        if (r == 1) removeAll(panel);
        if (r != 0) return;
        try {
            IsosurfaceBG surface = new IsosurfaceBG(vd, Float.parseFloat(value.getText().trim()),
                    ContourPlugin.getLenMax(panel), ContourPlugin.getJusin(panel),
                    new Color3f(color.getColor()), Float.parseFloat(transparency.getText().trim()));
            // A surface with no triangles is still added after the message.
            if (surface.getNumTriangles() == 0) {
                JOptionPane.showMessageDialog(ContourPlugin.parentOf(panel), "The data do not reach this value anywhere.");
            }
            panel.getRootTransform().addChild(surface);
        } catch (Exception exc) {
            logger.error("failed to create the isosurface", exc);
            JOptionPane.showMessageDialog(ContourPlugin.parentOf(panel), "failed to create the isosurface: " + exc);
        }
    }

    public static void removeAll(J3DPanel panel) {
        Group root = panel.getRootTransform();
        // Walking backwards means detaching a child does not shift the ones still to check.
        for (int i = root.numChildren() - 1; i >= 0; i--) {
            if (root.getChild(i) instanceof IsosurfaceBG) ((IsosurfaceBG) root.getChild(i)).detach();
        }
    }
}
