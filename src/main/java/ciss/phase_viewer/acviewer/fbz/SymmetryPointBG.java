/*
 * Draws one point of a Wigner-Seitz cell as a small sphere moved to its position and sized from
 * the shortest lattice vector. setSelected recolours the sphere's material, and setSymbol swaps a
 * text label beside it; both work while the group is live. getScaledPos converts the position to
 * fractional coordinates of the first three lattice vectors.
 */
package ciss.phase_viewer.acviewer.fbz;

import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.geometry.Text2D;

import java.awt.Font;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Material;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A pickable point of a Wigner-Seitz cell, drawn as a small sphere with its symbol beside it. The
 * sphere's shape carries this group as its user data, for picking.
 */
public class SymmetryPointBG extends BranchGroup {
    private static final Color3f NORMAL_COLOR = new Color3f(1f, 1f, 0.3f);
    private static final Color3f SELECTED_COLOR = new Color3f(1f, 0.1f, 0.1f);

    private Vector3f pos;
    private Point3f[] lattice;
    private Material material;
    private TransformGroup tg;
    private BranchGroup label;
    private String symbol = "";
    /** length of the shortest lattice vector; sizes the sphere and the label */
    private float len;

    public SymmetryPointBG(Vector3f pos, Point3f[] lattice, WignerSeitzAttributes attrs) {
        this.pos = pos;
        this.lattice = lattice;
        setCapability(ALLOW_DETACH);

        // Shortest length over all lattice vectors. The sphere radius is 2.5% of it, e.g. 0.05
        // when the shortest vector has length 2.
        len = Float.MAX_VALUE;
        for (int i = 0; i < lattice.length; i++) {
            len = Math.min(len, new Vector3f(lattice[i]).length());
        }
        material = new Material();
        // Lets setSelected change the diffuse colour after the sphere is live.
        material.setCapability(Material.ALLOW_COMPONENT_WRITE);
        material.setDiffuseColor(NORMAL_COLOR);
        Appearance app = new Appearance();
        app.setMaterial(material);
        Sphere sphere = new Sphere(len * 0.025f, Primitive.GENERATE_NORMALS, 12, app);
        sphere.getShape().setUserData(this);

        Transform3D t3d = new Transform3D();
        // The translation places both the sphere and the label at pos; the capabilities below let
        // setSymbol add and remove the label while live.
        t3d.setTranslation(pos);
        tg = new TransformGroup(t3d);
        tg.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
        tg.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
        tg.addChild(sphere);
        addChild(tg);
    }

    public Vector3f getPos() {
        return pos;
    }

    /**
     * The position in fractional coordinates of the lattice vectors.
     */
    public Point3f getScaledPos() {
        // The columns are the lattice vectors, so pos = M·frac and frac = M⁻¹·pos. With vectors
        // (2,0,0), (0,2,0), (0,0,2), pos (1,0,0) gives (0.5,0,0).
        Matrix3f m = new Matrix3f();
        for (int i = 0; i < 3; i++) {
            m.setColumn(i, lattice[i].x, lattice[i].y, lattice[i].z);
        }
        m.invert();
        Point3f ret = new Point3f(pos);
        m.transform(ret);
        return ret;
    }

    public void setSelected(boolean selected) {
        material.setDiffuseColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
        if (label != null) {
            // The old label is detached first, so repeated calls leave at most one label; a null
            // or empty symbol leaves none.
            label.detach();
            label = null;
        }
        if (symbol == null || symbol.length() == 0) return;
        label = new BranchGroup();
        label.setCapability(ALLOW_DETACH);
        Transform3D t3d = new Transform3D();
        // Scale and offset follow len, so the text keeps its size relative to the cell.
        t3d.setScale(len);
        t3d.setTranslation(new Vector3f(0.02f * len, 0.02f * len, 0f));
        TransformGroup ltg = new TransformGroup(t3d);
        ltg.addChild(new Text2D(symbol, new Color3f(1f, 1f, 1f), "SansSerif", 24, Font.BOLD));
        label.addChild(ltg);
        tg.addChild(label);
    }

    public String getSymbol() {
        return symbol;
    }
}
