package ciss.phase_viewer.acviewer.mouselistener;

import ciss.phase_viewer.acviewer.MainPanel;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.apache.log4j.Logger;

/**
 * chooses the mouse motion action for a mouse event
 */
public class MouseMotionListenerManager {

	private Logger logger = Logger.getLogger(MouseMotionListenerManager.class.getName());

	private MainPanel parent;
	
	private RightClickAction rightClickAction;
	
	private LeftClickAction leftClickAction;

	public MouseMotionListenerManager(MainPanel parent) {
		this.parent = parent;
	}
	

   /**
    * modifier when mouse button right is pressed
    */
   private int rightClick = InputEvent.BUTTON3_DOWN_MASK;
   private int rightClickCtrl =
		   	rightClick | InputEvent.CTRL_DOWN_MASK;
   
   private int leftClick = InputEvent.BUTTON1_DOWN_MASK;
   private int leftClickCtrl = leftClick | InputEvent.CTRL_DOWN_MASK;
	/**
	 * 
	 * @param e mouse event for the motion listener 
	 * @return null if no action is selected 
	 */
	public MouseMotionListenerAction getAction(MouseEvent e){
		
		// getModifiersEx is compared against exact masks, so any extra key or button breaks the
		// match. getButton still catches a plain press.
		int modifier = e.getModifiersEx();
		
		// The right button is tested first, so it wins when both could match.
		if(modifier == rightClick || modifier == rightClickCtrl || e.getButton() == MouseEvent.BUTTON3){
			// Actions are created on first use and then reused, so drag state persists across
			// press, drag and release.
			if(rightClickAction == null){
				rightClickAction = new RightClickAction(parent);
			}
			return rightClickAction;
			
		} else if (modifier == leftClickCtrl || e.getButton() == MouseEvent.BUTTON1){
			if(leftClickAction == null){
				leftClickAction = new LeftClickAction(parent);
			}		
			return leftClickAction;
			
		} else{
			return null;
		}
	
	}
	
}
