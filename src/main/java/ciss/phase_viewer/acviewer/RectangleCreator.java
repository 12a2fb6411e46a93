/*
 * Hangs a Rectangle on the view platform's PlatformGeometry, inside a TransformGroup, so the
 * outline moves with the viewer. The outline sits in z at half the view platform's distance.
 * Widths, heights and positions from the caller are scaled by factor, and y values are also scaled
 * by yfactor. MainPanel places the outline with setLocation, resizes it with updateRectangle and
 * hides it with detach.
 */
package ciss.phase_viewer.acviewer;

import com.sun.j3d.utils.universe.PlatformGeometry;

import java.util.Enumeration;

import javax.media.j3d.Group;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

class RectangleCreator
{
private Logger logger = Logger.getLogger(RectangleCreator.class.getName());
private MainPanel parent;
private PlatformGeometry platform;
private float x = 0f, y = 0f, width = 0f, height = 0f;
private TransformGroup transform;
private Rectangle rectangle;
/**
 * Replaced in init by minus half the view platform's z distance.
 */
private float shift = -0.0f;  // start with box on platform
private float factor = 1f;
/**
 * Extra scale on every y value, so y comes out at 0.875 of the x scale.
 */
private float yfactor = 0.875f;
private double dviewplat;

	protected RectangleCreator(MainPanel parent)
	{
		this.parent = parent;

		init();
	}

	protected RectangleCreator(MainPanel parent, float x, float y)
	{
		this.parent = parent;
		this.x = x;
		this.y = y;

		init();

	}
		
	protected RectangleCreator(MainPanel parent, float x, float y, float width, float height)
	{
		this.parent = parent;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		init();
	}


	/**
	 * Reads the view platform translation to place the rectangle. For example, z = 10 gives shift
	 * = -5 and factor = 5 / 10 = 0.5.
	 */
	private void init()
	{

		Transform3D viewplat = new Transform3D();
		parent.getUniverse().getViewingPlatform().getViewPlatformTransform().getTransform(viewplat);
		Vector3d vvd = new Vector3d();
		viewplat.get(vvd);
		dviewplat = vvd.z;
		
		shift = -0.5f*(float)vvd.z;
		factor = Math.abs(shift)/(float)dviewplat;

		logger.debug("dviewplat x,y,z: " + vvd.x + ", " +  vvd.y + ", " + vvd.z);
		
		platform = new PlatformGeometry();
		transform = new TransformGroup();
		// make accessible
		transform.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		transform.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		transform.setCapability(Group.ALLOW_CHILDREN_EXTEND);
		transform.setCapability(Group.ALLOW_CHILDREN_READ);
		transform.setCapability(Group.ALLOW_CHILDREN_WRITE);
		
		Transform3D t3d = new Transform3D();
		// The constructor's x and y are used unscaled here, unlike those passed to setLocation.
		Vector3f translate = new Vector3f(x, y,  shift );
		t3d.setTranslation( translate);
		transform.setTransform(t3d);

		rectangle = new Rectangle(width, height);
		transform.addChild(rectangle);

		platform.addChild(transform);
	}

	/**
	 * For example, with factor 0.5, a call with 100 and 80 gives a 50 by 35 outline. The child
	 * scan adds the rectangle back only if detach removed it, so it is never added twice.
	 */
	protected void updateRectangle( float width, float height)
	{
		rectangle.setRectangleShape( width*factor, height*factor*yfactor);
		rectangle.updateRectangle();

		boolean found = false;
		Enumeration en = transform.getAllChildren();
		
		while ( en.hasMoreElements())
		{
			if ( en.nextElement() instanceof Rectangle)
			{
				found = true;
				break;
			}
		}
		
		if ( ! found )
				transform.addChild(rectangle);
	}

	protected PlatformGeometry getPlatformGeometry()
	{
		return platform;
	}

	protected PlatformGeometry getPlatformGeometry( float width, float height)
	{
		updateRectangle(width, height);
		return platform;
	}

	/**
	 * With factor 0.5, x = 40 and y = 20 are stored as 20 and 8.75; the log line shows the
	 * unscaled input.
	 */
	protected void setLocation(float x, float y)
	{
		this.x = x*factor;
		this.y = y*factor*yfactor;
		 logger.debug("location: " + x + ", "  + y);
		Transform3D t3d = new Transform3D();
		Vector3f translate = new Vector3f(this.x, this.y,  shift);
		t3d.setTranslation( translate);
		transform.setTransform(t3d);
	}

	/**
	 * Removes the rectangle from its transform, which relies on the ALLOW_DETACH capability set in
	 * Rectangle; updateRectangle adds it back.
	 */
	protected void detach()
	{
		rectangle.detach();
	}
 }
