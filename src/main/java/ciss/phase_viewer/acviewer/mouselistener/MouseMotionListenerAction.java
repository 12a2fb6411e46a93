package ciss.phase_viewer.acviewer.mouselistener;

import ciss.phase_viewer.acviewer.MainPanel;

import java.awt.event.MouseEvent;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.View;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * What a mouse gesture on the viewer's canvas does: started on press, followed on drag and move,
 * finished on release. Also converts mouse positions into the virtual world.
 */
public abstract class MouseMotionListenerAction
{
	/** RectangleCreator scales the height of the rectangle by this factor */
	private static final double RECTANGLE_YFACTOR = 0.875;

	protected MainPanel parent;

	public MouseMotionListenerAction(MainPanel parent)
	{
		this.parent = parent;
	}

	abstract void init(MouseEvent e);

	abstract void processMouseDrag(MouseEvent e);

	abstract void processMouseMove(MouseEvent e);

	abstract void finalize(MouseEvent e);

	/**
	 * Distance from the view platform to the plane z = 0 of the virtual world.
	 */
	private static double getViewDistance(MainPanel parent)
	{
		Transform3D viewplat = new Transform3D();
		parent.getUniverse().getViewingPlatform().getViewPlatformTransform().getTransform(viewplat);
		Vector3d vvd = new Vector3d();
		viewplat.get(vvd);
		// Only the z of the platform's translation is used.
		return vvd.z;
	}

	/**
	 * Half the width of the plane z = 0 of the virtual world that the canvas shows.
	 */
	public static double getScreenScale(MainPanel parent)
	{
		View view = parent.getCanvas().getView();
		// Java 3D's default field of view, π/4, is used when there is no view.
		double fov = ( view != null) ? view.getFieldOfView() : Math.PI / 4.0;
		// For example, a distance of 2.414 with fov π/4 gives 2.414 × tan(π/8) = 1.0.
		return getViewDistance(parent) * Math.tan(fov / 2.0);
	}

	/**
	 * The point of the plane z = 0 of the virtual world under the mouse.
	 */
	public static Point3d getCoordsFromMousePos(MainPanel parent, MouseEvent e)
	{
		Canvas3D canvas = parent.getCanvas();
		double w = canvas.getSize().width;
		double h = canvas.getSize().height;
		// x and y share one scale because the field of view spans the width. AWT y grows
		// downwards, hence the sign. For example, on 400×300 with scale 1 (0.005 per pixel), pixel
		// (300,100) maps to (0.5, 0.25).
		double perPixel = 2.0 * getScreenScale(parent) / w;
		return new Point3d(( e.getX() - w / 2.0) * perPixel, -( e.getY() - h / 2.0) * perPixel, 0.0);
	}

	/**
	 * The mouse position as RectangleCreator places the selection rectangle: x and y of the plane
	 * z = 0, y growing downwards and divided by the rectangle's height factor.
	 */
	public Point3d getCoordsFromMousePosPlat(MainPanel parent, MouseEvent e)
	{
		Point3d p = getCoordsFromMousePos(parent, e);
		// For example, p.y 0.35 gives -0.4.
		return new Point3d(p.x, -p.y / RECTANGLE_YFACTOR, 0.0);
	}
}
