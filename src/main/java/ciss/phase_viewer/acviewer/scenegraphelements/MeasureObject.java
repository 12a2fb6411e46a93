/*
 * Builds a scene-graph node that shows one distance, bond-angle or dihedral measurement between
 * atom positions as a dashed yellow line or arc plus a camera-facing text label of the result. The
 * constructor used fixes the measure type by how many points it gets and stores them. create()
 * turns the stored points into geometry inside an inner detachable group and attaches that group
 * to this node. recreate() swaps in a fresh group, so that values changed by setAtoms or setResult
 * get drawn. detach() also drops the object from its associated list model, and toString() gives
 * that list's text from the ids set by setIDString.
 */
package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.acviewer.ConfigDataUpdateEvent;
import ciss.phase_viewer.common.ConstParameters;
import ciss.phase_viewer.common.Utils;

import com.sun.j3d.utils.geometry.Text2D;

import java.awt.Font;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.DefaultListModel;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

/** Object for distance, angles and dihedral measures **/
public class MeasureObject extends SceneGraphElementBG {

    private static Logger logger = Logger.getLogger(MeasureObject.class.getName());
    /**
     * Instance constants compared against measureType; getMeasureType returns one of them.
     */
    public final int DISTANCE = 0;
    public final int ANGLE = 1;
    public final int DIHEDRAL = 2;
    private int measureType = DISTANCE;
    /**
     * One row per point in measurement order: two, three or four rows depending on the type. The
     * rows are the caller's arrays, assigned by reference, not copied.
     */
    private double xyz[][];
    private double result = 0;
    /**
     * Holds the geometry built by the latest create(); recreate() replaces it rather than clearing
     * it.
     */
    private BranchGroup branchGroup;
    private Vector atomVector;
    /**
     * List that shows this object; detach() removes this object from it.
     */
    private DefaultListModel model;
    /**
     * Labels for the points, indexed like xyz; toString() reads them from last to first and needs
     * at least as many entries as there are points.
     */
    private String id[];

    /** distance object **/
    public MeasureObject(double coord1[], double coord2[]) {
        // This constructor has no result argument, so result stays 0 and the label reads 0 until
        // setResult is called before create().
        measureType = DISTANCE;
        xyz = new double[2][3];
        xyz[0] = coord1;
        xyz[1] = coord2;
        init();
    }

    public MeasureObject(double coord1[], double coord2[], double result) {
        measureType = DISTANCE;
        xyz = new double[2][3];
        xyz[0] = coord1;
        xyz[1] = coord2;
        this.result = result;
        init();
    }

    /** angle object **/
    public MeasureObject(double coord1[], double coord2[], double coord3[],
            double result) {
        // coord2 is the vertex of the angle: createAngleObject centres the arc on xyz[1] and runs
        // it between xyz[0] and xyz[2].
        measureType = ANGLE;
        xyz = new double[3][3];
        xyz[0] = coord1;
        xyz[1] = coord2;
        xyz[2] = coord3;
        this.result = result;
        init();
    }

    /** dihedral object **/
    public MeasureObject(double coord1[], double coord2[], double coord3[],
            double coord4[], double result) {
        // coord2 and coord3 are the two atoms of the central bond; createDihedObject centres its
        // arc on their midpoint.
        measureType = DIHEDRAL;
        xyz = new double[4][3];
        xyz[0] = coord1;
        xyz[1] = coord2;
        xyz[2] = coord3;
        xyz[3] = coord4;
        this.result = result;
        init();
    }

    public void setAtomVector(Vector atomvector) {
        atomVector = atomvector;
    }

    public Vector getAtomVector() {
        return atomVector;
    }

    /**
     * ALLOW_DETACH is set on this node so it can be removed from a live scene, and on the inner
     * group so recreate() can detach it on its own.
     */
    private void init() {
        setCapability(BranchGroup.ALLOW_DETACH);
        branchGroup = new BranchGroup();
        branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
    }

    public void setAssociatedListModel(DefaultListModel model) {
        this.model = model;
    }

    /**
     * Removes the node from the scene first, then removes this object from the list model when one
     * was set.
     */
    public void detach() {
        super.detach();
        if (model != null) {
            model.removeElement(this);
        }
    }

    /**
     * Both update hooks do nothing; the label font and colour are read only when geometry is
     * built, so changes appear only after recreate().
     */
    public void configDataUpdate() {
    }

    public void configDataUpdate(boolean force, ConfigDataUpdateEvent evt) {
    }

    /**
     * Neither this setter nor setAtoms redraws; call recreate() afterwards.
     */
    public void setResult(double value) {
        result = value;
    }

    /**
     * The rows are read at fixed indices by create(), so the new array needs at least as many rows
     * as the current measure type uses.
     */
    public void setAtoms(double atoms[][]) {
        xyz = atoms;
    }

    public void setIDString(String idstr[]) {
        id = idstr;
    }

    /**
     * Dispatches on measureType; any other value leaves the inner group empty, but it is still
     * attached.
     */
    @Override
    protected void create() {
        if (measureType == DISTANCE) {
            createDistanceObject();
        } else if (measureType == ANGLE) {
            createAngleObject();
        } else if (measureType == DIHEDRAL) {
            createDihedObject();
        }
        addChild(branchGroup);
    }

    /**
     * The old group is detached before a fresh detachable group is built, so the old geometry is
     * dropped and not drawn twice.
     */
    public void recreate() {
        branchGroup.detach();
        branchGroup = new BranchGroup();
        branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
        create();
    }

    /**
     * Formats the result with the shared formatter and adds an Ångström sign for distances or a
     * degree sign for angles; an unknown type yields an empty string.
     */
    public String toString() {
        if (measureType == DISTANCE) {
            return "distance between atoms " + id[1] + " and " + id[0] + ": "
                    + ConstParameters.formater_smaller_digits.format(result) + " \u212b";
        } else if (measureType == ANGLE) {
            return "bond angle among atoms " + id[2] + ", " + id[1] + " and " + id[0] + ": "
                    + ConstParameters.formater_smaller_digits.format(result) + " \u00b0";
        } else if (measureType == DIHEDRAL) {
            return "dihedral angle among atoms " + id[3] + ", " + id[2] + ", " + id[1] + " and " + id[0] + ": "
                    + ConstParameters.formater_smaller_digits.format(result) + " \u00b0";
        }
        return "";
    }

    /**
     * The label sits at the midpoint, moved 0.1 along -x: points (0,0,0) and (2,0,0) put it at
     * (0.9,0,0).
     */
    private void createDistanceObject() {
        double midpoint[] = new double[3];
        midpoint[0] = (xyz[0][0] + xyz[1][0]) * 0.5 - 0.1;
        midpoint[1] = (xyz[0][1] + xyz[1][1]) * 0.5;
        midpoint[2] = (xyz[0][2] + xyz[1][2]) * 0.5;
        branchGroup.addChild(new Line(xyz[0], xyz[1]));
        branchGroup.addChild(new Word(ConstParameters.formater_smaller_digits.format(result) + " \u212b",
                midpoint, mACVD.getFont()));
    }

    private void createAngleObject() {
        double midpoint[] = new double[3];

        // The label goes at the midpoint of the two outer atoms, not at the vertex atom.
        midpoint[0] = (xyz[0][0] + xyz[2][0]) * 0.5 - 0.1;
        midpoint[1] = (xyz[0][1] + xyz[2][1]) * 0.5;
        midpoint[2] = (xyz[0][2] + xyz[2][2]) * 0.5;

        // Arc takes the two end points first and the centre last.
        branchGroup.addChild(new Arc(xyz[0], xyz[2], xyz[1]));
        branchGroup.addChild(new Word(ConstParameters.formater_smaller_digits.format(result) + " \u00b0",
                midpoint, mACVD.getFont()));
    }

    /**
     * a is the centroid of the first three atoms and b the centroid of the last three. The arc
     * runs between these two centroids around c, so it shows the turn between the two planes.
     */
    private void createDihedObject() {
        double a[] = new double[3];
        double b[] = new double[3];
        double c[] = new double[3]; // the dihed axis
        double pos[] = new double[3];

        a[0] = (xyz[0][0] + xyz[1][0] + xyz[2][0]) / 3.0;
        a[1] = (xyz[0][1] + xyz[1][1] + xyz[2][1]) / 3.0;
        a[2] = (xyz[0][2] + xyz[1][2] + xyz[2][2]) / 3.0;

        b[0] = (xyz[1][0] + xyz[2][0] + xyz[3][0]) / 3.0;
        b[1] = (xyz[1][1] + xyz[2][1] + xyz[3][1]) / 3.0;
        b[2] = (xyz[1][2] + xyz[2][2] + xyz[3][2]) / 3.0;

        c[0] = (xyz[1][0] + xyz[2][0]) * 0.5;
        c[1] = (xyz[1][1] + xyz[2][1]) * 0.5;
        c[2] = (xyz[1][2] + xyz[2][2]) * 0.5;

        // The label goes halfway between the two centroids, moved 0.1 along -x like the other
        // labels.
        pos[0] = (a[0] + b[0]) * 0.5 - 0.1;
        pos[1] = (a[1] + b[1]) * 0.5;
        pos[2] = (a[2] + b[2]) * 0.5;

        branchGroup.addChild(new Arc(a, b, c));
        branchGroup.addChild(new Word(ConstParameters.formater_smaller_digits.format(result) + " \u00b0",
                pos, mACVD.getFont()));
    }

    public int getMeasureType() {
        return measureType;
    }

    public int getType() {
        return 7;
    }

    /**
     * A group moved to the label position. It holds the text as an OrientedShape3D, so the label
     * keeps facing the viewer.
     */
    class Word extends TransformGroup {

        protected Word(String text, double pos[], Font font) {
            createWord(text, pos, font);
        }

        private void createWord(String text, double pos[], Font font) {
            // The colour, like the font passed in, is read from mACVD when the label is built.
            Color3f col = mACVD.getFontColor();

            Text2D text2d = new CapableText2D(text, col, font.getName(), font.getSize(), font.getStyle());
            Transform3D t3d = new Transform3D();
            t3d.set(new Vector3d(pos));
            setTransform(t3d);

            // ROTATE_ABOUT_POINT turns the text around the local point (0.1,0,0) to face the
            // viewer, not around the label origin.
            OrientedShape3D orientedShape = new OrientedShape3D(text2d.getGeometry(), text2d.getAppearance(), OrientedShape3D.ROTATE_ABOUT_POINT, new Point3f(0.1f, 0f, 0f));
            addChild(orientedShape);
        }
    }

    // Line for distance display
    class Line extends Shape3D {

        protected Line(double coord1[], double coord2[]) {
            createLine(coord1, coord2);
        }

        /**
         * Samples 100 vertices at fractions j/100 (j = 0 to 99) from coord1 toward coord2 and adds
         * 0.01 to every coordinate. From (0,0,0) to (1,0,0) this gives x from 0.01 up to 1.0, so
         * the strip stops just short of coord2 plus the offset.
         */
        private void createLine(double coord1[], double coord2[]) {
            float res = 100.0f;
            float inv_res = 1.0f / res;
            int lineres = (int) res;
            double ems[] = new double[3];
            double midpoint[] = new double[3];

            ems[0] = coord2[0] - coord1[0];
            ems[1] = coord2[1] - coord1[1];
            ems[2] = coord2[2] - coord1[2];

            midpoint[0] = (coord2[0] + coord1[0]) * 0.5 - 0.1f;
            midpoint[1] = (coord2[1] + coord1[1]) * 0.5;
            midpoint[2] = (coord2[2] + coord1[2]) * 0.5 + 0.05f;

            // colors
            Appearance appearance = new Appearance();

            appearance.setColoringAttributes(new ColoringAttributes(0.9f, 0.9f, 0.5f,
                    ColoringAttributes.NICEST));

            LineAttributes LineAttrib = new LineAttributes();
            // The line is drawn 5 pixels wide, dashed, in a fixed pale yellow.
            LineAttrib.setLineWidth(5.0f);
            LineAttrib.setLinePattern(LineAttributes.PATTERN_DASH);
            appearance.setLineAttributes(LineAttrib);

            // A single strip that uses all lineres vertices.
            LineStripArray lsa = new LineStripArray(lineres, LineStripArray.COORDINATES, new int[]{lineres});
            for (int j = 0; j < res; j++) {
                float fp[] = new float[3];
                for (int i = 0; i < 3; i++) {
                    fp[i] = (float) ems[i] * inv_res * j + (float) coord1[i] + 0.01f;
                }
                lsa.setCoordinate(j, new Point3f(fp));
            }
            // ALLOW_INTERSECT lets picking test this geometry; the RestrictedAccessException is
            // ignored.
            try {
                lsa.setCapability(LineStripArray.ALLOW_INTERSECT);
            } catch (RestrictedAccessException rae) {
            }
            setAppearance(appearance);
            setGeometry(lsa);
        }
    }

    // Arc for angle display
    class Arc extends Shape3D {

        protected Arc(double coord1[], double coord2[], double coord3[]) {
            createArc(coord1, coord2, coord3);
        }

        /**
         * Samples 100 points along the chord from coord1 toward coord2 and pushes each one out
         * along its direction from centre coord3 to the radius |coord1 - coord3|. With centre
         * (0,0,0), a=(1,0,0) and b=(0,1,0), the chord midpoint (0.5,0.5,0) maps to (0.707,0.707,0)
         * on the unit circle. The radius comes from coord1 only, so when coord2 is at another
         * distance the arc does not reach it.
         */
        private void createArc(double coord1[], double coord2[], double coord3[]) {
            float res = 100.0f; // resolution
            float inv_res = 1.0f / res;
            int lineres = (int) res;

            double a[] = new double[3];
            double b[] = new double[3];
            double c[] = new double[3]; // the point the angle is at
            double point[][] = new double[lineres][3];

            a[0] = coord1[0];
            a[1] = coord1[1];
            a[2] = coord1[2];

            b[0] = coord2[0];
            b[1] = coord2[1];
            b[2] = coord2[2];

            c[0] = coord3[0];
            c[1] = coord3[1];
            c[2] = coord3[2];

            double ems[] = new double[3];

            ems[0] = b[0] - a[0];
            ems[1] = b[1] - a[1];
            ems[2] = b[2] - a[2];

            double oa[] = new double[3];
            double oap[] = new double[3];

            oa[0] = a[0] - c[0];
            oa[1] = a[1] - c[1];
            oa[2] = a[2] - c[2];

            // l is the arc radius: the distance from the centre to the first point.
            double l = Utils.getNorm(oa);

            // compute ext points ( p'(x)=(l/(|p(x)-c|))*(p(x)-c)+ c)
            double tmp;

            for (int i = 0; i < lineres; i++) {
                for (int j = 0; j < 3; j++) {
                    tmp = ems[j] * inv_res * i + coord1[j];
                    oap[j] = tmp - c[j];
                }
                // Turns the centre-to-chord-point vector into a unit direction, which the next
                // loop scales to length l.
                Utils.normalize(oap);
                for (int j = 0; j < 3; j++) {
                    point[i][j] = oap[j] * l + c[j];
                }
            }

            // colors
            Appearance appearance = new Appearance();

            appearance.setColoringAttributes(new ColoringAttributes(0.9f, 0.9f, 0.5f,
                    ColoringAttributes.NICEST));

            LineAttributes LineAttrib = new LineAttributes();
            LineAttrib.setLineWidth(5.0f);
            LineAttrib.setLinePattern(LineAttributes.PATTERN_DASH);
            appearance.setLineAttributes(LineAttrib);

            LineStripArray lsa = new LineStripArray(lineres, LineStripArray.COORDINATES, new int[]{lineres});
            // One Point3f is reused because setCoordinate copies its values into the array.
            Point3f pt = new Point3f();
            for (int j = 0; j < lineres; j++) {
                pt.x = (float) point[j][0];
                pt.y = (float) point[j][1];
                pt.z = (float) point[j][2];
                lsa.setCoordinate(j, pt);
            }
            // ALLOW_INTERSECT lets picking test the arc; the RestrictedAccessException is ignored.
            try {
                lsa.setCapability(LineStripArray.ALLOW_INTERSECT);
            } catch (RestrictedAccessException rae) {
            }
            setAppearance(appearance);
            setGeometry(lsa);
        }
    }
}
