/*
 * Builds a Java 3D group that draws a solid cylinder, or a coloured line in WIRE mode, between two
 * points b and a. getTransMatrix turns the two points into a length and a transform that carries a
 * Y-axis shape centred on the origin onto the segment. create sets that transform and hangs the
 * shape in a detachable inner branch under branchGroup. The recreate methods move the group and
 * replace the inner branch when a new shape is needed, so branchGroup itself stays attached.
 * Changes to resolution, mode, radius, pattern or colour take effect only at the next build.
 */
package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import com.sun.j3d.utils.geometry.Cone;
import com.sun.j3d.utils.geometry.Cylinder;

import java.util.Enumeration;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Geometry;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

public class CylinderCreatorTG extends TransformGroup {

    private static Logger logger = Logger.getLogger(CylinderCreatorTG.class.getName());

    /**
     * Divisions around the cylinder; 7 unless a constructor gives another count.
     */
    private int edges;
    /**
     * Segment length, rewritten by every getTransMatrix call.
     */
    private double height;
    private double radius;
    private Appearance cylApp;
    private Point3d b;
    private Point3d a;
    private GlobalProperties gp = PropertiesManager.getGlobalProperties(1);    
        
    /**
     * Keeps the given Appearance as is; transform and children capabilities are set so recreate
     * can change both while live.
     */
    public CylinderCreatorTG(Point3d b, Point3d a, double radius, Appearance cylApp) {
        
        this.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        this.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        this.setCapability(TransformGroup.ENABLE_PICK_REPORTING);
        this.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
        this.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
        this.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
        edges = 7;
        
        this.b = b;
        this.a = a;
        this.radius = radius;
        this.cylApp = cylApp;        
        create();
    }
    
    public CylinderCreatorTG(Point3d b, Point3d a, double radius, Appearance cylApp, int edges) {
        
        this.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        this.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        this.setCapability(TransformGroup.ENABLE_PICK_REPORTING);
        this.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
        this.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
        this.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
        this.edges = edges;
        
        this.b = b;
        this.a = a;
        this.radius = radius;
        this.cylApp = cylApp;        
        create();
    }
    
    public static int CYLINDER = 0;
    public static int WIRE = 1;
    
    private int mode = CYLINDER;
    private int linePattern = LineAttributes.PATTERN_SOLID;
    private Color3f color3f;
    private BranchGroup branchGroup;
    private BranchGroup branchBranchGroup;
    private Node cyl;

    /**
     * Builds a fresh Appearance from color3f instead of taking one.
     */
    public CylinderCreatorTG(Point3d b, Point3d a, double radius, Color3f color3f, int edges) {
        this.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        this.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        this.setCapability(TransformGroup.ENABLE_PICK_REPORTING);
        this.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
        this.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
        this.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
        this.edges = edges;
        
        this.b = b;
        this.a = a;
        this.radius = radius;
        this.color3f = color3f;
        
        createCylApp();
        
        create();
        
    }
    
    public CylinderCreatorTG(Point3d b, Point3d a, double radius, Color3f color3f, int edges, int mode) {
        this.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        this.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        this.setCapability(TransformGroup.ENABLE_PICK_REPORTING);
        this.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
        this.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
        this.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
        this.edges = edges;
        this.mode = mode;
        
        this.b = b;
        this.a = a;
        this.radius = radius;
        this.color3f = color3f;
        
        createCylApp();
        
        create();
        
    }
    
    
    /**
     * linePattern is used only when the line shape is built, that is, outside CYLINDER mode.
     */
    public CylinderCreatorTG(Point3d b, Point3d a, double radius, Color3f color3f, int edges, int mode, int linePattern) {
        this.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        this.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        this.setCapability(TransformGroup.ENABLE_PICK_REPORTING);
        this.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
        this.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
        this.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
        this.edges = edges;
        this.mode = mode;
        
        this.b = b;
        this.a = a;
        this.radius = radius;
        this.color3f = color3f;
	this.linePattern = linePattern;
        
        createCylApp();
        
        create();
        
    }
    
        
    /**
     * Sets only endpoints and capabilities and builds nothing; the shape appears only after
     * create, which needs radius and, in CYLINDER mode, an appearance, for example from setColor.
     */
    public CylinderCreatorTG(Point3d b, Point3d a) {
        
        this.b = b;
        this.a = a;
        this.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        this.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        this.setCapability(TransformGroup.ENABLE_PICK_REPORTING);
        this.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
        this.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
        this.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
        
    }
    
    /**
     * Makes a new Appearance on each call, so an existing cylinder keeps its old look until
     * rebuilt; the colour is copied into the diffuse colour, with shininess 120.
     */
    private void createCylApp() {
        cylApp = new Appearance();
        Material material = new Material();
        material.setDiffuseColor(new Color3f(color3f));
        material.setShininess(120f);
        cylApp.setMaterial(material);            
    }
    
    public void setResolution(int e) {
        edges = e;
    }
    
    public void setColor(Color3f color3f) {
        this.color3f = color3f;
        
        createCylApp();
    }
    
    
    /**
     * If getTransMatrix returns null, nothing is added. Otherwise the Cylinder spans y from
     * -height/2 to height/2, with edges divisions around and one along, and gets intersect
     * capability for picking.
     */
    public void create() {
        
        Transform3D tgm = getTransMatrix();
        
        if(tgm == null) return;
        
        this.setTransform(tgm);
        
        if(mode == CYLINDER) {
            cyl = new Cylinder((float)radius, (float)height, Cylinder.GENERATE_NORMALS, edges, 1, cylApp);
            setAllowIntersect((Cylinder)cyl);
        } else
            cyl = createShape3DCyl();
        
        // branchGroup allows its children to be replaced or extended; the shape sits in a
        // detachable inner branch so the recreate methods can swap it.
        branchGroup = new BranchGroup();
        branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
	branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);

        branchBranchGroup = new BranchGroup();	
        branchBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);
        branchBranchGroup.addChild(cyl);
        
        branchGroup.addChild(branchBranchGroup);	
        addChild(branchGroup);
    }

    private Color3f cylcolor = null;
    /**
     * The line runs along Y from -height/2 to height/2 like the cylinder, so the same transform
     * places it. Its width in pixels is radius*300, so radius 0.01 gives width 3; the appearance
     * holds only line attributes.
     */
    private Node createShape3DCyl() {
        Node nd = new Shape3D();
        cylcolor = color3f;
        LineArray lineArray = new LineArray(2, LineArray.COORDINATES | LineArray.COLOR_3);
        lineArray.setCoordinate(0, new Point3f(0f, -(float)(this.height*0.5), 0f));
        lineArray.setColor(0, cylcolor);
        lineArray.setCoordinate(1, new Point3f(0f, (float)(this.height*0.5), 0f));
        lineArray.setColor(1, cylcolor); 
	
	LineAttributes lattr = new LineAttributes();
	lattr.setLineWidth( (float)radius * 300f );
	lattr.setLinePattern( linePattern );

	Appearance app = new Appearance();
	app.setLineAttributes(lattr);
        
        try {
            lineArray.setCapability(Geometry.ALLOW_INTERSECT);
        }catch(RestrictedAccessException rae) {}
        ((Shape3D)nd).setGeometry(lineArray);
        ((Shape3D)nd).setAppearance(app);
        return nd;        
    }
    
    private float height_buff;
    /**
     * Always rebuilds: it stores the new endpoints, radius and appearance, detaches the old inner
     * branch and adds a new one to branchGroup, which create must already have built.
     */
    public void recreate(Point3d b, Point3d a, double radius, Appearance cylApp) {

        this.b = b;
        this.a = a;
        this.radius = radius;
        this.cylApp = cylApp;

        Transform3D tgm = getTransMatrix();

        if(tgm == null) return;

        this.setTransform(tgm);
        
        cyl = null;
        branchBranchGroup.detach();
        if(mode == CYLINDER) {
            cyl = new Cylinder((float)radius, (float)height, Cylinder.GENERATE_NORMALS, edges, 1, cylApp);
            setAllowIntersect((Cylinder)cyl);
        } else
            cyl = createShape3DCyl();
        
        // Remembered so recreate(b, a, force) can tell whether the length changed.
        height_buff = (float)height;
        
        branchBranchGroup = new BranchGroup();	
        branchBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);
        branchBranchGroup.addChild(cyl);
        
        branchGroup.addChild(branchBranchGroup);	

    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setLinePattern(int linePattern) {
        this.linePattern = linePattern;
    }
    
    /**
     * Does nothing if each endpoint moved by at most 0.00005 in every coordinate and force is
     * false. Otherwise the transform is always updated, but the shape is rebuilt only when the
     * length changed by more than 0.005 or force is set, since position and direction live in the
     * transform; a bond going from length 1.000 to 1.003 keeps its old shape and only moves.
     * height_buff is 0 until a recreate call sets it, so the first non-forced call after create
     * rebuilds for any length above 0.005.
     */
    public void recreate(Point3d b, Point3d a, boolean force) {

	if(this.b.epsilonEquals( b, 0.00005 ) &&
	   this.a.epsilonEquals( a, 0.00005 ) &&
           !force) {
            logger.debug("no need to update this bond.");
            return;
        }

        this.b = b;
        this.a = a;
        
        Transform3D tgm = getTransMatrix();
        
        if(tgm == null) return;
        
        this.setTransform(tgm);
        
        if(Math.abs(height_buff-((float)height)) > 0.005f || force) {

            cyl = null;
            if(mode == CYLINDER) {
                // Forcing also rebuilds the material from color3f; an Appearance given to a
                // constructor without a color is kept.
                if(force && color3f != null)
                    createCylApp();
                cyl = new Cylinder((float)radius, (float)height, Cylinder.GENERATE_NORMALS, edges, 1, cylApp);
                setAllowIntersect((Cylinder)cyl);
            } else
                cyl = createShape3DCyl();
            
            height_buff = (float)height;
            
            branchBranchGroup = new BranchGroup();	
            branchBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);
            branchBranchGroup.addChild(cyl);
        
            // Replaces the inner branch at index 0 instead of adding another.
            branchGroup.setChild(branchBranchGroup, 0);
            
        }

    }
    
    /**
     * Returns null when the rotation cannot be inverted, and create and the recreate methods then
     * leave the scene untouched. It also sets height to the distance from b to a.
     */
    private Transform3D getTransMatrix() {
        
        Vector3d center = new Vector3d();
        // Midpoint of the segment: b=(0,0,0) and a=(0,0,2) give (0,0,1).
        center.x = (a.x-b.x)/2.0+b.x;
        center.y = (a.y-b.y)/2.0+b.y;
        center.z = (a.z-b.z)/2.0+b.z;
        
        Vector3d unit = new Vector3d();
        unit.sub(a, b);
        
        height = unit.length();
        
        unit.normalize();

        // The basic strategy is we need to visualize a position in 3D space,
        // from whatever is the reference frame, to our canonical body frame
        // in which our bond is described as extending on the Y axis
        // (corresponding to y = [-h/2, h/2], where h is the height).  Rotating
        // from the body frame to the reference frame involves applying a
        // 3x3 rotation matrix R' to points in the body frame, represented
        // as 3-vectors $\mathbf{r}_B$.
        //
        // Define a unit vector $\mathbf{u}$ to the field that we want to
        // visualize.  For a single vector, finding R is simple as:
        //
        // R = [ \mathbf{u} \times \mathbf{x}, \mathbf{u} \times \mathbf{x} \times \mathbf{u}, \mathbf{u} ]
        //
        // where $\mathbf{x}$ is some arbitrary vector, chosen so that 
        // $\mathbf{u}$ is not parallel to it.
        //
        // We want to do something slightly different: we want to map the
        // line connecting two points to our Y axis, and also have the Z axis
        // pointed "up".  Proceeding in the same manner as before, we
        // instead want:
        //
        // R = [ \mathbf{y} \times \mathbf{u}, \mathbf{y} \times \mathbf{u} \times \mathbf{z}, \mathbf{y} \times \mathbf{u} \times \mathbf{y} ]\mathbf{R}_T
        //
        // where we've introduced another transformation R_T to correct for the
        // fact that our object was already lying on the Y axis by default,
        // as this gives us an geometrically undefined rotation.
                                                     
        Vector3d uX = new Vector3d();
        Vector3d uY = new Vector3d();
        Vector3d uZ = new Vector3d();

        Transform3D rotateFix = new Transform3D();

        // General case: uX is unit crossed with +z and normalised, so body Y maps straight onto
        // unit; for unit (1,0,0) this gives uX=(0,-1,0), uY=(1,0,0), uZ=(0,0,1).
        uY = new Vector3d(unit);
        uX.cross(unit, new Vector3d(0d, 0d, 1d));
        double magX = uX.length();
        if (magX != 0.)
        {
            uX.z /= magX;
            uX.x /= magX;
            uX.y /= magX;
            uZ.cross(uX, uY);
        }
        else
        {
            // When unit is parallel to z, the cross product vanishes, so uX takes unit and
            // rotZ(pi/2) first turns body Y onto -X. For b=(0,0,0), a=(0,0,2) this gives height 2,
            // uX=(0,0,1), uZ=(-1,0,0), uY=(0,1,0), and body Y ends at (0,0,-1), along the segment.
            uX = new Vector3d(unit);
            uZ.cross(unit, new Vector3d(0d, 1d, 0d));
            double magZ = uZ.length();
            uZ.x /= magZ;
            uZ.y /= magZ;
            uZ.z /= magZ;
            uY.cross(uZ, uX);
            rotateFix.rotZ(Math.PI/2.);
        }
        // the rotation matrix is orthonormal, so its inverse is its transpose
        Transform3D transMatrix = new Transform3D();
        Transform3D rotateMatrix = new Transform3D(new Matrix4d(uX.x, uX.y, uX.z, 0., 
                                                                uY.x, uY.y, uY.z, 0., 
                                                                uZ.x, uZ.y, uZ.z, 0., 
                                                                0., 0., 0., 1.0));
        try {
            rotateMatrix.invert(); 
        }catch(Exception exc) {
            return null;
        }
        // In this order rotateFix acts on body points first and the rotation second; the
        // translation then moves the centre to the midpoint.
        transMatrix.mul( rotateMatrix );
        transMatrix.mul( rotateFix );
        transMatrix.setTranslation(center); 

        return transMatrix;
}      
    
    
    @Override
    public String toString() {
        return "edge coordinates: "+b.toString()+", "+a.toString()+" radius: "+radius;
    }
    
    /**
     * Sets ALLOW_INTERSECT on every geometry of the body, top and bottom so picking can test them;
     * a RestrictedAccessException ends the work silently and leaves the remaining parts as they
     * were.
     */
    public static void setAllowIntersect(Cylinder cyl) {
        Enumeration enumer;
        try {
            enumer = cyl.getShape(cyl.BODY).getAllGeometries();
            while(enumer.hasMoreElements()) {
                ((Geometry)enumer.nextElement()).setCapability(Geometry.ALLOW_INTERSECT);
            }
            enumer = cyl.getShape(cyl.TOP).getAllGeometries();
            while(enumer.hasMoreElements()) {
                ((Geometry)enumer.nextElement()).setCapability(Geometry.ALLOW_INTERSECT);
            }
            enumer = cyl.getShape(cyl.BOTTOM).getAllGeometries();
            while(enumer.hasMoreElements()) {
                ((Geometry)enumer.nextElement()).setCapability(Geometry.ALLOW_INTERSECT);
            }
        }catch(RestrictedAccessException rae) {}
    }

    /**
     * Same as for the cylinder, over the cone's body and cap.
     */
    public static void setAllowIntersect(Cone cone) {
        Enumeration enumer;
        try {
            enumer = cone.getShape(Cone.BODY).getAllGeometries();
            while(enumer.hasMoreElements()) {
                ((Geometry)enumer.nextElement()).setCapability(Geometry.ALLOW_INTERSECT);
            }
            enumer = cone.getShape(Cone.CAP).getAllGeometries();
            while(enumer.hasMoreElements()) {
                ((Geometry)enumer.nextElement()).setCapability(Geometry.ALLOW_INTERSECT);
            }
        }catch(RestrictedAccessException rae) {}
    }
    
}
