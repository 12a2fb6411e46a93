/*
 * Builds a Java 3D cylinder between two points, optionally capped with a cone arrowhead, inside a
 * detachable BranchGroup. The shorter overloads supply a default material (diffuse 0.2, 0.2, 0.5,
 * shininess 120) and/or zero arrowhead size, then delegate to the six-argument create. That method
 * moves the cylinder to the midpoint and rotates its Y axis onto the b-to-a direction. edges sets
 * the number of sides for cylinders built afterwards.
 */
package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.acviewer.scenegraphelements.CylinderCreatorTG;
import ciss.phase_viewer.common.VectorOperations;

import com.sun.j3d.utils.geometry.Cone;
import com.sun.j3d.utils.geometry.Cylinder;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Material;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class CylinderCreator{

    /**
     * Number of divisions around the circumference passed to Cylinder; 7 unless setResolution
     * changes it.
     */
    int edges = 7;
       
    public void setResolution(int resolution){
        edges = resolution;
    }

    public BranchGroup create(Point3d b, Point3d a, double radius, float arrowHeadRadius, float arrowHeadHeight){
    
        Appearance app = new Appearance();
        Material material = new Material();

        float color_wk[] = new float[3];

        color_wk[0] = 0.2f;
        color_wk[1] = 0.2f;
        color_wk[2] = 0.5f;

        material.setDiffuseColor( new Color3f(color_wk) );

        material.setShininess(120.0f);

        app.setMaterial(material);

        return create(b, a, radius,arrowHeadRadius,arrowHeadHeight,app);
    }

    /**
     * Example: b (0,0,0) and a (0,0,2) give center (0,0,1) and height 2.
     */
    public BranchGroup create(Point3d b, Point3d a, double radius,float arrowHeadRadius,float arrowHeadHeight,Appearance cylApp){

        // 1. translation to the midpoint
        Vector3d base = new Vector3d();
        base.x = b.x;
        base.y = b.y;
        base.z = b.z;
        Vector3d apex = new Vector3d();
        apex.x = a.x;
        apex.y = a.y;
        apex.z = a.z;
        Vector3d center = new Vector3d();
        // A Java 3D Cylinder is centered on its origin along Y, so the midpoint is where it must
        // be placed.
        center.x = (apex.x - base.x) / 2 + base.x;
        center.y = (apex.y - base.y) / 2 + base.y;
        center.z = (apex.z - base.z) / 2 + base.z;

        // 2. rotation: to orient cylinder along the base-apex direction
        Vector3d unit = new Vector3d();
        unit.sub(apex, base);
        double height = unit.length();
        unit.normalize();
        Vector3d uX = new Vector3d();
        Vector3d uY = new Vector3d();
        Vector3d uZ = new Vector3d();
        Transform3D rotateFix = new Transform3D();

        // step1, to "cos(theta)==0"
        uY = new Vector3d(unit);
        // uX is unit x Z, normalized, and uZ completes the frame; the rows uX, uY = unit and uZ
        // form the matrix whose inverse sends local Y onto the direction. The cross product is
        // zero when the direction is parallel to Z, which the else branch handles.
        uX.cross(unit, new Vector3d(0, 0, 1));
        double magX = uX.length();
        if (magX != 0) {
            uX.z /= magX;
            uX.x /= magX;
            uX.y /= magX;
            uZ.cross(uX, uY);
        } else {  // step 2, to "cos(theta)==1"
            // Example: unit (0,0,1) gives uZ (-1,0,0) and uY (0,1,0), so the inverse sends local X
            // onto unit, and the extra rotZ of -90 degrees first turns local Y onto X.
            uX = new Vector3d(unit);
            uZ.cross(unit, new Vector3d(0, 1, 0));
            double magZ = uZ.length();
            uZ.x /= magZ;
            uZ.y /= magZ;
            uZ.z /= magZ;
            uY.cross(uZ, uX);
            rotateFix.rotZ(-Math.PI / 2.0d);  // additional rotation
        }

        Transform3D transMatrix = new Transform3D();
        Transform3D rotateMatrix = new Transform3D(new Matrix4d(
                uX.x, uX.y, uX.z, 0,
                uY.x, uY.y, uY.z, 0,
                uZ.x, uZ.y, uZ.z, 0,
                0, 0, 0, 1));
        try {
            // If inversion throws, an empty BranchGroup is returned instead of a cylinder.
            rotateMatrix.invert();
        } catch (Exception exc) {
            exc.printStackTrace();
            return new BranchGroup();
        }

        // transMatrix is a temporary matrix = Rotate*Translation
        transMatrix.mul(rotateMatrix);
        transMatrix.mul(rotateFix);
        transMatrix.setTranslation(center);
        TransformGroup tg = new TransformGroup(transMatrix);
        Cylinder cyl = new Cylinder( (float) radius, (float) height,
                                    Cylinder.GENERATE_NORMALS,
                                    edges, 1, cylApp);
        CylinderCreatorTG.setAllowIntersect(cyl);
        // The cone is added only when both arrowhead sizes are nonzero.
        if(arrowHeadHeight != 0.0f && arrowHeadRadius != 0.0f){
            Cone cone = new Cone(arrowHeadRadius,arrowHeadHeight,cylApp);
            CylinderCreatorTG.setAllowIntersect(cone);
            Transform3D translateCone = new Transform3D();
            Vector3d vCone = new Vector3d();
            // Shifts the cone by half the b-to-a distance along local Y, putting its center at the
            // cylinder end that lands on a.
            vCone.y = VectorOperations.norm(new double[]{b.x - a.x, b.y - a.y, b.z - a.z})/2.0;
            translateCone.set(vCone);
            TransformGroup tgCone = new TransformGroup(translateCone);
            tgCone.addChild(cone);
            tg.addChild(tgCone);
        }
        tg.addChild(cyl);
        BranchGroup cylBg = new BranchGroup();
        cylBg.addChild(tg);
        // Lets a caller remove this group from a live scene later.
        cylBg.setCapability(BranchGroup.ALLOW_DETACH);
        return cylBg;
    }

    public BranchGroup create(Point3d b, Point3d a, double radius, Appearance cylApp)
    {    return create(b, a,radius, 0.0f,0.0f,cylApp);}

    public BranchGroup create(Point3d b, Point3d a, double radius){

        Appearance app = new Appearance();
        Material material = new Material();

        float color_wk[] = new float[3];

        color_wk[0] = 0.2f;
        color_wk[1] = 0.2f;
        color_wk[2] = 0.5f;

        material.setDiffuseColor( new Color3f(color_wk) );


        material.setShininess(120.0f);

        app.setMaterial(material);

        return create(b, a, radius,0.0f,0.0f,app);
    }

}
