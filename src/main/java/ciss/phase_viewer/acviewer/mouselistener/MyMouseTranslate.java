package ciss.phase_viewer.acviewer.mouselistener;

import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.media.j3d.Behavior;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOnBehaviorPost;

import org.apache.log4j.Logger;

/**
 * translate the configuration panel with mouse 
 */

public class MyMouseTranslate extends MouseTranslate{
	
	private Logger logger = Logger.getLogger(MyMouseTranslate.class.getName());

	public MyMouseTranslate() {
		super();
		mouseq = new LinkedList();
	}

	public MyMouseTranslate(Component c) {
		super(c);
	}

	/**
	 * Zeroes the stored mouse positions, so the next drag starts fresh instead of jumping from the
	 * last position.
	 */
	public void clear(){
		x = 0;
		y = 0;
		x_last = 0;
		y_last = 0;
	}

	public void processStimulus(Enumeration criteria) {
		super.processStimulus(withButtonMasks(criteria, mouseq, this));
	}

	/**
	 * Puts the events of the AWT criteria into the queue (which the constructors without a
	 * component make for this) and rebuilds every queued event from its
	 * old-style modifiers, then hands back one post criterion, which makes the behaviour read the
	 * queue. Since Java 9 isMetaDown() and isAltDown() test the key masks only, so MouseTranslate
	 * and MouseZoom see a right or middle drag only in the rebuilt event, where BUTTON3_MASK is
	 * META_MASK and BUTTON2_MASK is ALT_MASK.
	 */
	static Enumeration withButtonMasks(Enumeration criteria, LinkedList mouseq, Behavior behavior) {
		synchronized (mouseq) {
			while (criteria.hasMoreElements()) {
				Object wakeup = criteria.nextElement();
				if (wakeup instanceof WakeupOnAWTEvent)
					Collections.addAll(mouseq, ((WakeupOnAWTEvent)wakeup).getAWTEvent());
			}
			for (ListIterator it = mouseq.listIterator(); it.hasNext();) {
				MouseEvent e = (MouseEvent)it.next();
				it.set(new MouseEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiers(),
						e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger(), e.getButton()));
			}
		}
		return Collections.enumeration(Collections.singleton(new WakeupOnBehaviorPost(behavior, 0)));
	}
    
}
