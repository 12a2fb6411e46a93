/*
 * Routes press, drag, move and release on the canvas to the MouseMotionListenerAction the manager
 * picks for each event, calling init, processMouseDrag, processMouseMove or finalize; clicks,
 * enter and exit do nothing.
 */
package ciss.phase_viewer.acviewer.mouselistener;

import ciss.phase_viewer.acviewer.MainPanel;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Passes the mouse events of the viewer's canvas to the action that MouseMotionListenerManager
 * chooses for them.
 */
public class ACVMouseMotionListener implements MouseListener, MouseMotionListener
{
	private MouseMotionListenerManager manager;

	public ACVMouseMotionListener(MainPanel parent)
	{
		manager = new MouseMotionListenerManager(parent);
	}

	public void mousePressed(MouseEvent e)
	{
		// The action is looked up afresh for every event, not kept from the press; a null action
		// means the event is dropped.
		MouseMotionListenerAction action = manager.getAction(e);
		if ( action != null)
			action.init(e);
	}

	public void mouseDragged(MouseEvent e)
	{
		MouseMotionListenerAction action = manager.getAction(e);
		if ( action != null)
			action.processMouseDrag(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		MouseMotionListenerAction action = manager.getAction(e);
		// This is the action's own finalize(MouseEvent), not Object.finalize.
		if ( action != null)
			action.finalize(e);
	}

	public void mouseMoved(MouseEvent e)
	{
		MouseMotionListenerAction action = manager.getAction(e);
		if ( action != null)
			action.processMouseMove(e);
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}
}
