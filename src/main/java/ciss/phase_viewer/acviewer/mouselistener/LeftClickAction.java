/*
 * Rubber-band selection of atoms with the mouse. init stores the start position in pixels and on
 * the image plate and opens an on-screen rectangle, and processMouseDrag turns off rotation,
 * resizes that rectangle and records that a drag happened. After a drag, finalize samples the
 * dragged pixel rectangle on a grid, picks all shapes at each sample and collects each distinct
 * atom drawn as a sphere or filled circle. It then toggles those atoms' selection between
 * stopMeasure and restartMeasure, removes the rectangle and turns rotation back on.
 */
package ciss.phase_viewer.acviewer.mouselistener;

import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomFilledCircle;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomSphere;

import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickResult;

import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Shape3D;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

public class LeftClickAction extends MouseMotionListenerAction{

	private Logger logger = Logger.getLogger(LeftClickAction.class.getName());
	
	/**
	 * Set by processMouseDrag and cleared at the end of finalize; while false, finalize returns at
	 * once, so a click without movement changes no selection.
	 */
	private boolean dragCalled = false;
	
	/**
	 * Picks in BOUNDS mode against the root branch, so a sample hits a shape when the point falls
	 * within the shape's bounds.
	 */
	private PickCanvas pickTool;
	
	/**
	 * Image-plate start point with y negated; it is the rectangle origin and is subtracted in
	 * processMouseDrag to get the rectangle's size.
	 */
	private float initx;
	private float inity;
	private Point3d initPoint;
	/**
	 * Start position in pixels; finalize scans from it to the release position.
	 */
	private Point3d initMousePos;
	
	public LeftClickAction(MainPanel parent) {
		super(parent);
		pickTool = new PickCanvas(parent.getCanvas(), parent.getRootBranch());
		pickTool.setMode(PickCanvas.BOUNDS);
	}

	@Override
	void finalize(MouseEvent e) {
		
		/*
		 *  do something when clicking -> not using mouse dragging but picking is possible
		 */
		if(dragCalled == false){
			return;
		}
		
		/*
		 * sampling resolution for picking inside the rectangle
		 */
		int resolution = parent.getScene().getCD().getNumAt();
		// At least 100 samples per axis, more when there are more atoms; for 250 atoms and a
		// 500-pixel wide drag, increx is round(500 / 250) = 2.
		if(resolution < 100) resolution = 100;
		
		/*
		 * final mouse position 
		 */
		Point3d finalPoint = getCoordsFromMousePos(parent, e);
		initPoint.z = 10;
		finalPoint.z = -10;

		/*
		 * to check the selectable atoms
		 */
		Point3d finalMousePos = new Point3d(e.getX(), e.getY(), -10);
		
		/*
		 * x coordinate 
		 */
		boolean inismallx = true;
		// Start and end are swapped when needed so the scan always runs from smaller to larger
		// pixel coordinate, whichever way the drag went.
		int startx = (int)initMousePos.x;
		int endx = (int)finalMousePos.x;
		if(startx > endx){
			startx = (int)finalMousePos.x;
			endx = (int)initMousePos.x;
			inismallx = false;
		}
		// With resolution 100, a 60-pixel span gives round(0.6) = 1 and a 40-pixel span gives
		// round(0.4) = 0.
		int increx = (int)Math.round((double)(endx - startx) / resolution);

		/*
		 * y coordinate
		 */
		boolean inismally = true;				
		int starty  = (int)initMousePos.y;
		int endy = (int)finalMousePos.y;
		if(starty > endy){
			starty = (int)finalMousePos.y;
			endy = (int)initMousePos.y;
		}				
		int increy = (int)Math.round((double)(endy - starty) / resolution);
		// A zero step would never advance the loops, so it is raised to 1, which samples every
		// pixel.
		if(increx <= 0) increx = 1;
		if(increy <= 0) increy = 1;
		
		/*
		 * to get selected atoms
		 */
		Vector vec = new Vector();
		
		/*
		 * scan the dragged rectangle 
		 */
		for(int ix = startx; ix < endx; ix += increx){
			for(int jy = starty; jy < endy; jy += increy){
					
					int x = ix;
					int y = jy;
					pickTool.setShapeLocation(x, y);
					PickResult[] result = pickTool.pickAll();
					// pickAll yields null when nothing lies under the sample point.
					if(result != null){
						for(int i = 0; i < result.length; i++){
							// Each hit is tested both as a sphere primitive and as a filled-circle
							// shape, so atoms are found in either drawing style.
							Primitive pri = (Primitive)result[i].getNode(PickResult.PRIMITIVE);
							if(pri != null && (pri instanceof AtomSphere)){
								AtomObject obj = ((AtomSphere)pri).getAtomObject();
								// indexOf keeps each atom once, so an atom hit at many sample
								// points is toggled only once.
								if(vec.indexOf(obj) < 0) vec.add(obj);
							}
							
							Shape3D s3d = (Shape3D)result[i].getNode(PickResult.SHAPE3D);
							if(s3d != null && (s3d instanceof AtomFilledCircle)){
								AtomObject obj = ((AtomFilledCircle)s3d).getAtomObject();
								if(vec.indexOf(obj) < 0) vec.add(obj);
							}
						}
					}
			
			}
		}
		
		((TGAtom) parent.getScene().getTGAtom()).stopMeasure();

		// The toggling below runs after measuring has been stopped and before it is restarted.
		int nselec = 0;
		int nnselec = 0;
		
		for(int i = 0; i < vec.size(); i++){
			// toggleSelected returns the new state: an atom that was already selected inside the
			// rectangle becomes deselected and is counted in nnselec.
			boolean b = ((AtomObject)vec.get(i)).toggleSelected();
			if(b) {
				nselec++;
			} else {
				nnselec++;
			}
		}
		
		if(nselec > 0){
			logger.info("selected " + nselec + " atoms ");
		}
		if(nnselec > 0){
			logger.info("deselected " + nnselec + " atoms ");
		}
		
		// tell the new atom selection state to other parts 
		((TGAtom) parent.getScene().getTGAtom()).restartMeasure();
		
		// Removes the rectangle and resets its origin; dragCalled is cleared last, so the next
		// click without a drag is again ignored.
		parent.finalizeRectangle();		
		initx = 0f;
		inity = 0f;
		
		// re-enable the rotation behavior 
		((TGAtom) parent.getScene().getTGAtom()).setRotationEnabled(true);
		
		dragCalled = false;
	}
	
	/**
	 * Returns whether the sphere center, with y negated, lies strictly inside the rectangle
	 * spanned by point1 and point2 in x and y. The corners are ordered first, so the two points
	 * may come in any order.
	 */
	private boolean check(Point3d point1, Point3d point2, BoundingSphere sphere){
		double x1 = point1.x;
		double y1 = point1.y;
		double x2 = point2.x;
		double y2 = point2.y;
		
		if(x1 > x2) {
			double tmp = 0;
			tmp = x1; x1 = x2; x2 = tmp;
		}
		if(y1 > y2) {
			double tmp = 0;
			tmp = y1; y1 = y2; y2 = tmp;
		}
		
		Point3d center = new Point3d();
		Point2d p2d = new Point2d();
		parent.getCanvas().getPixelLocationFromImagePlate(center, p2d);
		sphere.getCenter(center);
		double radius = sphere.getRadius();
		radius = 0;
		double x3 = center.x - radius;
		double y3 = - center.y - radius;
		double x4 = center.x + radius;
		double y4 = - center.y + radius;

		if(x1 < x4 && x3 < x2 && y1 < y4 && y3 < y2){
			return true;			
		} else {
			return false;			
		}
	}
	
	@Override
	void init(MouseEvent e) {		
		// The pixel position feeds finalize's scan, and the image-plate position with y negated is
		// the origin for the drawn rectangle.
		initMousePos = new Point3d(e.getX(), e.getY(), 10);
		initPoint = this.getCoordsFromMousePosPlat(parent, e);	
		initx = (float)initPoint.x;
		inity = - (float)initPoint.y;
		parent.initializeRectangle(initx, inity);
	}

	@Override
	void processMouseDrag(MouseEvent e) {		
		// disabled the rotation behavior
		((TGAtom) parent.getScene().getTGAtom()).setRotationEnabled(false);
		
		Point3d point = getCoordsFromMousePosPlat(parent, e);
		// The size is the offset from the start: start (0.1, -0.2) gives inity 0.2, and point
		// (0.3, -0.5) gives floatx 0.2 and floaty 0.5 - 0.2 = 0.3.
		float floatx = (float)point.x - initx;
		float floaty = - (float)point.y - inity;
		parent.updateRectangle(floatx, floaty);
		logger.debug("coordinate: " + point.x + ", " + point.y);
		
		dragCalled = true;
	}

	@Override
	void processMouseMove(MouseEvent e) {
		/*
		 * do nothing for mouse move
		 */
	}

}
