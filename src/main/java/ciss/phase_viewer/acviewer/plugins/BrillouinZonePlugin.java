/*
 * Shows the Wigner-Seitz cell of the reciprocal lattice of the structure's first cell in its own
 * Java 3D window, and lets the user build a k-path on it. The constructor reads the reciprocal
 * vectors, builds the cell and registers as its listener, and only then builds the window. So the
 * list model starts with the points the cell already holds, and from then on it follows the
 * listener calls. Mouse clicks go through pick and toggle to the cell, which adds or takes back
 * points and reports each change. The write button asks the cell for its path and hands it to
 * writeBandKpt.
 */
package ciss.phase_viewer.acviewer.plugins;

import ciss.phase_viewer.acviewer.CoordsViewerInterface;
import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.acviewer.fbz.Kpoint;
import ciss.phase_viewer.acviewer.fbz.KpointsListener;
import ciss.phase_viewer.acviewer.fbz.SymmetryPointBG;
import ciss.phase_viewer.acviewer.fbz.WignerSeitzCell;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.common.VectorOperations;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseWheelZoom;
import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickResult;
import com.sun.j3d.utils.picking.PickTool;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Node;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

/**
 * Viewer tool: a window with the Brillouin zone (the Wigner-Seitz cell of the reciprocal lattice)
 * of the shown structure. Clicking symmetry points builds a k-path (clicking the last point again
 * takes it back), which is written to bandkpt.in in the data's directory; an existing bandkpt.in
 * there is loaded as the starting path.
 */
public class BrillouinZonePlugin implements KpointsListener {
    private static Logger logger = Logger.getLogger(BrillouinZonePlugin.class.getName());

    private J3DPanel panel;
    /**
     * Reciprocal lattice vectors as rows, taken from the first cell of the coordinates. It stays
     * null when there is none, and then no window is built.
     */
    private double[][] recip;
    private WignerSeitzCell wscell;
    private JFrame frame;
    private Canvas3D canvas;
    private BranchGroup scene;
    /**
     * Mirror of the path shown in the side list. It is kept in step only through the
     * KpointsListener callbacks, which append an entry, drop the last one or clear the list.
     */
    private DefaultListModel listModel = new DefaultListModel();

    public BrillouinZonePlugin(J3DPanel panel) {
        this.panel = panel;
        try {
            AtomCoords coords = ((CoordsViewerInterface) panel).getCD().getAtomCoords();
            recip = coords.getCell()[0].getReciprocalLattice();
        } catch (Exception exc) {
            logger.error("no cell", exc);
        }
        if (recip == null) {
            JOptionPane.showMessageDialog(ContourPlugin.parentOf(panel), "The structure has no unit cell.");
            return;
        }
        wscell = new WignerSeitzCell(point(recip[0]), point(recip[1]), point(recip[2]), panel.getParentDirectory());
        // The listener is added before the stored path is copied into the list, so later additions
        // and removals reach the list.
        wscell.addKPointListener(this);
        Kpoint[] kps = wscell.getSelectedKpoints();
        for (int i = 0; i < kps.length; i++) listModel.addElement(kps[i]);
        createFrame();
    }

    /**
     * Narrows a reciprocal vector to float; v must have at least three entries.
     */
    private static Point3f point(double[] v) {
        return new Point3f((float) v[0], (float) v[1], (float) v[2]);
    }

    private void createFrame() {
        canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
        canvas.setPreferredSize(new Dimension(500, 500));
        final SimpleUniverse universe = new SimpleUniverse(canvas);
        universe.getViewingPlatform().setNominalViewingTransform();

        scene = new BranchGroup();
        // The background, the lights and the mouse behaviours only act inside this sphere of
        // radius 100 around the origin.
        BoundingSphere bounds = new BoundingSphere(new Point3d(), 100.0);
        Background bg = new Background(new Color3f(0.1f, 0.1f, 0.2f));
        bg.setApplicationBounds(bounds);
        scene.addChild(bg);
        AmbientLight al = new AmbientLight(new Color3f(0.4f, 0.4f, 0.4f));
        al.setInfluencingBounds(bounds);
        scene.addChild(al);
        DirectionalLight dl = new DirectionalLight(new Color3f(1f, 1f, 1f), new Vector3f(-1f, -1f, -1f));
        dl.setInfluencingBounds(bounds);
        scene.addChild(dl);

        // scale the zone to the view
        float lmax = 0f;
        // The longest reciprocal vector sets the scale: 0.9 / lmax brings it to length 0.9, inside
        // the -1 to 1 range of the nominal view. For lmax = 2 the scale is 0.45.
        for (int i = 0; i < 3; i++) {
            lmax = Math.max(lmax, (float) VectorOperations.norm(recip[i]));
        }
        Transform3D t3d = new Transform3D();
        // The tilt rotX(-0.4) times rotY(0.5) gives a skewed starting view. setScale, applied
        // afterwards, keeps this rotation and only changes the scale.
        t3d.rotX(-0.4);
        Transform3D roty = new Transform3D();
        roty.rotY(0.5);
        t3d.mul(roty);
        t3d.setScale(0.9 / lmax);
        TransformGroup tg = new TransformGroup(t3d);
        // Read and write capabilities are needed because MouseRotate and MouseWheelZoom change
        // this transform while the scene is live.
        tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        tg.addChild(wscell);
        scene.addChild(tg);
        MouseRotate rot = new MouseRotate(tg);
        rot.setSchedulingBounds(bounds);
        scene.addChild(rot);
        MouseWheelZoom zoom = new MouseWheelZoom(tg);
        zoom.setSchedulingBounds(bounds);
        scene.addChild(zoom);
        universe.addBranchGraph(scene);

        canvas.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                pick(e);
            }
        });

        final JList list = new JList(listModel);
        JButton clear = new JButton("Clear path");
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Empties the path in the cell; the list follows through the listener, not here.
                wscell.removeAllSymmetryLines();
            }
        });
        JButton write = new JButton("Write bandkpt.in");
        write.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File f = new File(panel.getParentDirectory(), "bandkpt.in");
                // Answering no to the overwrite question, or closing it, ends the action without
                // writing.
                if (f.exists() && JOptionPane.showConfirmDialog(frame, f + " exists. Overwrite?", "bandkpt.in",
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
                try {
                    // The path is taken from the cell, not from the list model.
                    writeBandKpt(f, wscell.getSelectedKpoints(), recip);
                    JOptionPane.showMessageDialog(frame, "wrote " + f);
                } catch (IOException exc) {
                    logger.error("failed to write " + f, exc);
                    JOptionPane.showMessageDialog(frame, "failed to write " + f + ": " + exc);
                }
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(clear);
        buttons.add(write);
        JPanel side = new JPanel(new BorderLayout());
        JScrollPane sp = new JScrollPane(list);
        sp.setPreferredSize(new Dimension(260, 400));
        side.add(sp, BorderLayout.CENTER);
        side.add(buttons, BorderLayout.SOUTH);

        frame = new JFrame("Brillouin zone - click symmetry points to build the k-path");
        frame.getContentPane().add(canvas, BorderLayout.CENTER);
        frame.getContentPane().add(side, BorderLayout.EAST);
        // DISPOSE_ON_CLOSE makes windowClosed fire, and that handler releases the Java 3D
        // universe.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                universe.cleanup();
            }
        });
        frame.pack();
        frame.setVisible(true);
        panel.addDisposeOnExit(frame);
    }

    /**
     * Adds the clicked symmetry point to the path, after asking its symbol, or takes the last
     * point of the path back when it is clicked again.
     */
    private void pick(MouseEvent e) {
        // BOUNDS picking with a 3 pixel tolerance hits shapes by their bounds near the click, so
        // small markers are easy to hit.
        PickCanvas pc = new PickCanvas(canvas, scene);
        pc.setMode(PickTool.BOUNDS);
        pc.setTolerance(3f);
        pc.setShapeLocation(e);
        PickResult[] results = pc.pickAllSorted();
        // pickAllSorted gives null when nothing lies under the mouse.
        if (results == null) return;
        // Hits are sorted nearest first. Only the first shape whose user data is a SymmetryPointBG
        // is toggled; the rest are ignored.
        for (int i = 0; i < results.length; i++) {
            Node n = results[i].getNode(PickResult.SHAPE3D);
            if (n != null && n.getUserData() instanceof SymmetryPointBG) {
                toggle((SymmetryPointBG) n.getUserData());
                return;
            }
        }
    }

    public void toggle(SymmetryPointBG sp) {
        // Only a point that is not the last one of the path is asked for a symbol. Clicking the
        // last point goes straight to the cell, which takes it back.
        if (!wscell.isLastPoint(sp)) {
            Point3f f = sp.getScaledPos();
            String s = (String) JOptionPane.showInputDialog(frame, "symbol of the k-point (" + f.x + ", " + f.y + ", " + f.z + ")",
                    "k-point", JOptionPane.QUESTION_MESSAGE, null, null, sp.getSymbol());
            // Cancel returns null and leaves the path unchanged. Otherwise the trimmed symbol is
            // stored on the point before the cell adds it.
            if (s == null) return;
            sp.setSymbol(s.trim());
        }
        wscell.doSymmetricPoint(sp);
    }

    public void kpointAdded(Kpoint kpoint) {
        listModel.addElement(kpoint);
    }

    public void kpointRemoved(Kpoint kpoint) {
        // The kpoint argument is not looked up: the last entry is dropped, which matches taking
        // back the last point. An empty list is left as it is.
        if (listModel.size() > 0) listModel.remove(listModel.size() - 1);
    }

    public void kpointsInitialized() {
        listModel.clear();
    }

    /**
     * Four header lines (the spacing of the points along the path, then the reciprocal lattice
     * vectors), then one line "nx ny nz denominator # symbol" per k-point of the path, the
     * fractional coordinates being nx/denominator, ny/denominator, nz/denominator.
     */
    public static void writeBandKpt(File f, Kpoint[] kps, double[][] recip) throws IOException {
        // The file is overwritten. The lattice lines print the doubles of recip in Java's default
        // number format.
        PrintWriter w = new PrintWriter(new FileWriter(f));
        w.println("0.05");
        for (int i = 0; i < 3; i++) w.println(recip[i][0] + " " + recip[i][1] + " " + recip[i][2]);
        for (int i = 0; i < kps.length; i++) {
            Point3f p = kps[i].getPoint3f();
            float[] fr = {p.x, p.y, p.z};
            int d = 1;
            for (; d < 96; d++) {
                boolean ok = true;
                for (int j = 0; j < 3; j++) ok &= Math.abs(fr[j] * d - Math.round(fr[j] * d)) < 1e-3f * d;
                if (ok) break;
            }
            w.print(Math.round(fr[0] * d) + " " + Math.round(fr[1] * d) + " " + Math.round(fr[2] * d) + " " + d);
            String sym = kps[i].getSymbol();
            // No comment part is written when the symbol is null or empty.
            w.println(sym == null || sym.length() == 0 ? "" : " # " + sym);
        }
        w.close();
        // PrintWriter does not throw on write failures, so its error flag is checked to turn them
        // into an IOException.
        if (w.checkError()) throw new IOException("write error");
    }
}
