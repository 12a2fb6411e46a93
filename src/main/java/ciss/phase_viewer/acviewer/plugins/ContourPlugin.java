/*
 * Asks for a contour plane through a volumetric data set and adds it, with its colour bar, to the
 * panel's scene, or removes every contour. The constructor picks the data with chooseData, reads
 * the plane, colour map, range and transparency from one dialog, and passes them to create. create
 * places the plane in the same scaled coordinates as the structure, shifting by getJusin and
 * dividing by getLenMax, and puts the bar in a separate branch near the eye. chooseData,
 * getLenMax, getJusin, parentOf and parse are package helpers, most of which the isosurface tool
 * reuses.
 */
package ciss.phase_viewer.acviewer.plugins;

import ciss.phase_viewer.acviewer.CoordsViewerInterface;
import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.acviewer.colormap.BaseColorMap;
import ciss.phase_viewer.acviewer.colormap.ColorBar;
import ciss.phase_viewer.acviewer.colormap.ColorMap;
import ciss.phase_viewer.acviewer.scenegraphelements.Contour;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.atomcoord.VolumetricData;

import java.awt.Component;
import java.awt.GridLayout;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

/**
 * Viewer tool: adds a colour-mapped contour plane through the volumetric data, with its colour
 * bar, or removes all contour planes.
 */
public class ContourPlugin {
    private static Logger logger = Logger.getLogger(ContourPlugin.class.getName());

    /** distance of the eye from z = 0 in the nominal view, and how far the colour bar is moved
     * towards it */
    private static final double EYE = 1.0 / Math.tan(Math.PI / 8.0), BAR_FRONT = 1.0;

    public ContourPlugin(J3DPanel panel) {
        VolumetricData vd = chooseData(panel);
        if (vd == null) return;
        JTextField normal = new JTextField("0 0 1");
        JTextField origin = new JTextField("0.5 0.5 0.5");
        JComboBox maps = new JComboBox(BaseColorMap.getSupportedColorMaps());
        JCheckBox invert = new JCheckBox("invert");
        // The range fields start at the data's own minimum and maximum.
        JTextField min = new JTextField(String.valueOf(vd.getMinVal()));
        JTextField max = new JTextField(String.valueOf(vd.getMaxVal()));
        JTextField transparency = new JTextField("0.0");
        JPanel p = new JPanel(new GridLayout(0, 2));
        p.add(new JLabel("normal (x y z)"));
        p.add(normal);
        p.add(new JLabel("point on plane (fractions of the cell)"));
        p.add(origin);
        p.add(new JLabel("colour map"));
        p.add(maps);
        p.add(new JLabel(""));
        p.add(invert);
        p.add(new JLabel("minimum"));
        p.add(min);
        p.add(new JLabel("maximum"));
        p.add(max);
        p.add(new JLabel("transparency (0-1)"));
        p.add(transparency);
        // The result is the index of the chosen button: 0 for Add, 1 for Remove all, 2 for Cancel,
        // or -1 when the dialog is closed.
        int r = JOptionPane.showOptionDialog(parentOf(panel), p, "Contour plane",
                JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
                new String[] {"Add", "Remove all", "Cancel"}, "Add");
        // Remove all clears the contours and then returns, like every other result that is not
        // Add.
        if (r == 1) removeAll(panel);
        if (r != 0) return;
        // Bad input, such as a non-number or fewer than three coordinates, throws here and is
        // reported in a message; no plane is built.
        try {
            float[] n = parse(normal.getText());
            float[] f = parse(origin.getText());
            create(panel, vd, n, f, (ColorMap) maps.getSelectedItem(), invert.isSelected(),
                    new Float(min.getText().trim()), new Float(max.getText().trim()),
                    Float.parseFloat(transparency.getText().trim()));
        } catch (Exception exc) {
            logger.error("failed to create the contour plane", exc);
            JOptionPane.showMessageDialog(parentOf(panel), "failed to create the contour plane: " + exc);
        }
    }

    /**
     * Builds the contour plane with the given normal through the point at fractions frac of the
     * grid, adds it under the panel's root transform and its colour bar under the root branch.
     */
    public static Contour create(J3DPanel panel, VolumetricData vd, float[] normal, float[] frac,
            ColorMap cmap, boolean invert, Float min, Float max, float transparency) {
        double lenmax = getLenMax(panel);
        double[] jusin = getJusin(panel);
        Contour contour = new Contour(panel, vd, lenmax, jusin);
        Point3f n = new Point3f(normal);
        // The normal is scaled to unit length, so it must not be zero; (0, 0, 2) becomes (0, 0,
        // 1).
        float len = (float) Math.sqrt(n.x * n.x + n.y * n.y + n.z * n.z);
        n.scale(1f / len);
        contour.setNormalVector(n);
        float[][] delta = vd.getDelta();
        int[] nd = vd.getNumDiv();
        Point3f o = new Point3f();
        // Each fraction multiplies the full span of its grid axis, spacing times (divisions - 1),
        // so a fraction of 1 reaches the last grid point. With 11 divisions of 0.2 along x, a
        // fraction of 0.5 gives 0.5 * 0.2 * 10 = 1.0.
        for (int a = 0; a < 3; a++) {
            o.x += frac[a] * delta[a][0] * (nd[a] - 1);
            o.y += frac[a] * delta[a][1] * (nd[a] - 1);
            o.z += frac[a] * delta[a][2] * (nd[a] - 1);
        }
        // The point is moved into the scene's scaled coordinates the same way as the atoms:
        // shifted by jusin and divided by lenmax. So 1.0 with jusin 0.5 and lenmax 5 becomes 0.1.
        o.x = (float) ((o.x - jusin[0]) / lenmax);
        o.y = (float) ((o.y - jusin[1]) / lenmax);
        o.z = (float) ((o.z - jusin[2]) / lenmax);
        contour.setOrigin(o);
        contour.setColorMap(cmap);
        contour.setInvert(invert);
        contour.setMinMax(min, max);
        contour.setTransparency(transparency);
        // All settings are applied before the geometry is built.
        contour.createContour();
        panel.getRootTransform().addChild(contour);

        // The bar's range is read back from the contour after the contour is built, not taken from
        // min and max directly.
        ColorBar bar = new ColorBar(cmap, invert, contour.getMinVal(), contour.getMaxVal(), panel, "contour");
        bar.setInterpolationMode(vd.getInterpolationScheme());
        bar.create();
        contour.setColorBar(bar);
        // The bar lies at z = 0 like the scene, where a plane through the structure hides it. It
        // is moved towards the eye and shrunk by the same ratio, so it looks the same but stays in
        // front.
        Transform3D t3d = new Transform3D();
        // With EYE about 2.414 the scale is about 0.586. Moving the bar from distance 2.414 to
        // 1.414 enlarges it by 2.414 / 1.414, and this scale cancels that.
        t3d.setScale((EYE - BAR_FRONT) / EYE);
        t3d.setTranslation(new Vector3d(0, 0, BAR_FRONT));
        TransformGroup tg = new TransformGroup(t3d);
        tg.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
        tg.addChild(bar);
        // Java 3D only lets BranchGroups be added to a live graph, hence the wrapper around the
        // transform.
        BranchGroup bg = new BranchGroup();
        bg.addChild(tg);
        panel.getRootBranch().addChild(bg);
        return contour;
    }

    public static void removeAll(J3DPanel panel) {
        Group root = panel.getRootTransform();
        // Walking backwards keeps the indices still to visit valid while children are detached.
        for (int i = root.numChildren() - 1; i >= 0; i--) {
            if (root.getChild(i) instanceof Contour) {
                Contour c = (Contour) root.getChild(i);
                c.detach();
                // Each contour's own bar is detached with it. The contour is also dropped from the
                // configuration data when the panel keeps one.
                if (c.getColorBar() != null) c.getColorBar().detach();
                if (panel instanceof CoordsViewerInterface) {
                    ((CoordsViewerInterface) panel).getCD().removeConfigData(c);
                }
            }
        }
    }

    /**
     * The volumetric data set of the panel; asks which one when there are several. Null, with a
     * message, when there is none.
     */
    static VolumetricData chooseData(J3DPanel panel) {
        VolumetricData[] vds = panel.getAssociatedVolumetricData();
        if (vds == null || vds.length == 0) {
            JOptionPane.showMessageDialog(parentOf(panel), "The structure has no volumetric data (open a cube file).");
            return null;
        }
        if (vds.length == 1) return vds[0];
        // Cancelling this choice also gives null, but without a message.
        return (VolumetricData) JOptionPane.showInputDialog(parentOf(panel), "data set", "Volumetric data",
                JOptionPane.QUESTION_MESSAGE, null, vds, vds[0]);
    }

    /**
     * Without a TGAtom root the scene is unscaled: lenmax is 1 here and getJusin gives no shift.
     */
    static double getLenMax(J3DPanel panel) {
        if (panel.getRootTransform() instanceof TGAtom) return ((TGAtom) panel.getRootTransform()).getLenMax();
        return 1d;
    }

    static double[] getJusin(J3DPanel panel) {
        if (panel.getRootTransform() instanceof TGAtom) return ((TGAtom) panel.getRootTransform()).getJusin();
        return new double[] {0d, 0d, 0d};
    }

    static Component parentOf(J3DPanel panel) {
        // A null parent lets JOptionPane fall back to its default frame.
        return panel instanceof Component ? (Component) panel : null;
    }

    static float[] parse(String s) {
        // Numbers may be separated by spaces or commas. Only the first three are used, and fewer
        // than three throw.
        String[] t = s.trim().split("[\\s,]+");
        return new float[] {Float.parseFloat(t[0]), Float.parseFloat(t[1]), Float.parseFloat(t[2])};
    }
}
