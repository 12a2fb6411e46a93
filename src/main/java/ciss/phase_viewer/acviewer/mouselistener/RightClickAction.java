package ciss.phase_viewer.acviewer.mouselistener;

import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.scenegraphelements.DynamicallyEditable;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;

import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

/**
 * Right drag on a view with selected atoms moves them: semi-transparent copies of the selected
 * atoms (and of the bonds between them) follow the mouse, and on release the atoms are put at
 * the new place, as one step that can be undone. Without a selection the view is translated by
 * the translate behaviour instead.
 */
public class RightClickAction extends MouseMotionListenerAction
{
	private static Logger logger = Logger.getLogger(RightClickAction.class.getName());

	private DynamicallyEditable[] elements;
	private Point3d start;
	private boolean editing = false;

	public RightClickAction(MainPanel parent)
	{
		super(parent);
	}

	private TGAtom getTGAtom()
	{
		return (TGAtom)parent.getScene().getTGAtom();
	}

	/**
	 * The mouse position in the local coordinates of the atoms' transform group.
	 */
	private Point3d getLocalCoords(MouseEvent e)
	{
		Point3d p = getCoordsFromMousePos(parent, e);
		Transform3D t3d = new Transform3D();
		getTGAtom().getTransform(t3d);
		// The inverse maps the world point into the atoms' own coordinates, so the offset matches
		// their positions however the group is turned.
		t3d.invert();
		t3d.transform(p);
		return p;
	}

	private void setTranslateEnabled(boolean enable)
	{
		Enumeration enu = parent.getRootBranch().getAllChildren();
		while ( enu.hasMoreElements())
		{
			Object obj = enu.nextElement();
			if ( obj instanceof MyMouseTranslate)
			{
				((MyMouseTranslate)obj).clear();
				((Behavior)obj).setEnable(enable);
			}
		}
	}

	void init(MouseEvent e)
	{
		editing = false;
		TGAtom tgatom = getTGAtom();
		// With no selection this returns before disabling translation, so the drag moves the view.
		if ( tgatom.getSelectedAtomCount() == 0)
			return;
		setTranslateEnabled(false);
		elements = tgatom.getDynamicallyEditableElements();
		if ( elements == null)
			return;
		start = getLocalCoords(e);
		for ( int i = 0;i < elements.length;i++)
		{
			elements[i].dynamicallyEditInitialize(tgatom);
		}
		// editing is set last, so drag and release act only after a complete start.
		editing = true;
	}

	void processMouseDrag(MouseEvent e)
	{
		if ( !editing)
			return;
		Point3d now = getLocalCoords(e);
		Transform3D diff = new Transform3D();
		// The offset is total from the press, not per step.
		diff.setTranslation(new Vector3d(now.x - start.x, now.y - start.y, now.z - start.z));
		TGAtom tgatom = getTGAtom();
		for ( int i = 0;i < elements.length;i++)
		{
			elements[i].dynamicallyEditIntermediateState(diff, tgatom, e);
		}
	}

	void processMouseMove(MouseEvent e)
	{
	}

	/**
	 * Puts the selected atoms where their copies are and redraws.
	 */
	void finalize(MouseEvent e)
	{
		if ( !editing)
			return;
		editing = false;
		TGAtom tgatom = getTGAtom();
		int moved = 0;
		for ( int i = 0;i < elements.length;i++)
		{
			elements[i].dynamicallyEditFinalize(tgatom);
			if ( elements[i].getBuffer() != null)
				elements[i].getBuffer().detach();
			// Only selected atoms count; bonds and other elements do not.
			if ( elements[i] instanceof AtomObject && ((AtomObject)elements[i]).isSelected())
				moved++;
		}
		elements = null;
		ConfigDataManager mCD = parent.getCD();
		if ( moved > 0)
		{
			// One undo step covers all moved atoms.
			mCD.getAtomCoords().getAtomList().setUndoCount(moved);
			mCD.setCoords(mCD.getAtomCoords());
			logger.info("moved " + moved + " atoms");
		}
		setTranslateEnabled(true);
	}
}
