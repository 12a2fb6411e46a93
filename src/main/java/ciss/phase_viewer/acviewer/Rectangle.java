/*
 * A detachable branch holding one black line strip that outlines a width by height rectangle in
 * the z = 0 plane, with a corner at the origin. setRectangleShape only stores the new size;
 * updateRectangle then builds new geometry and swaps it in, which needs the geometry write
 * capability set in the constructor.
 */
package ciss.phase_viewer.acviewer;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.Shape3D;
import javax.vecmath.Point3f;

class Rectangle extends BranchGroup
{
    private Shape3D rectangle;
    private float width;
    private float height;
    /**
     * Four segments need five vertices, because the strip closes by repeating the first corner.
     */
    private int resolution = 4;
    private int length = resolution+1;
    private Appearance appearance;
    private LineAttributes lineAttrib;
	
    protected Rectangle(float width, float height)
    {
	appearance  = new Appearance();
	lineAttrib = new LineAttributes();
	this.width = width;
	this.height = height;
	appearance.setColoringAttributes(new ColoringAttributes(0f,0f,0f, ColoringAttributes.NICEST));

	lineAttrib.setLineWidth(1f);
						
	appearance.setLineAttributes(lineAttrib);

	// make branchgroup detachable
	setCapability(BranchGroup.ALLOW_DETACH);

	rectangle = createRectangle();
	// make rectangle editable
	rectangle.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
	rectangle.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);

	// add rectangle as child
	addChild(rectangle);
    }
    
    /**
     * Nothing changes on screen until updateRectangle is called.
     */
    protected void setRectangleShape(float width, float height)
    {
	this.width = width;
	this.height = height;
    }
    
    protected void updateRectangle()
    {
	rectangle.setGeometry(getGeometry());
    }

    
    private Shape3D createRectangle()
    {
	LineStripArray lsa = getGeometry();
	Shape3D shape = new Shape3D(lsa, this.appearance);
	return shape; 
    }

    /**
     * Vertices go (0,0), (0,h), (w,h), (w,0) and back to (0,0), as one strip of five points. Each
     * call builds a new array from the current width and height.
     */
    private LineStripArray getGeometry()
    {
	LineStripArray lsa = new LineStripArray(length,  LineStripArray.COORDINATES, new int[]{length});
	Point3f pt0 = new Point3f(0,0,0);
	Point3f pt1 = new Point3f(0,height,0);
	Point3f pt2 = new Point3f(width,height,0);
	Point3f pt3 = new Point3f(width,0,0);
	Point3f pt4 = new Point3f(0,0,0);

	lsa.setCoordinate( 0, pt0);
	lsa.setCoordinate(1, pt1);
	lsa.setCoordinate(2, pt2);
	lsa.setCoordinate(3, pt3);
	lsa.setCoordinate(4, pt4);
	// A RestrictedAccessException here is ignored, and the geometry keeps its current
	// capabilities.
	try {
	    lsa.setCapability(GeometryArray.ALLOW_INTERSECT);
	} catch ( RestrictedAccessException rae) {}
	return lsa;
     }

 }
