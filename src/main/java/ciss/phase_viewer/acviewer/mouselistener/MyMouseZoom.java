package ciss.phase_viewer.acviewer.mouselistener;

import com.sun.j3d.utils.behaviors.mouse.MouseZoom;

import java.awt.Component;
import java.util.Enumeration;
import java.util.LinkedList;

/**
 * zoom the configuration panel with a middle drag of the mouse
 */

public class MyMouseZoom extends MouseZoom{

	public MyMouseZoom() {
		super();
		mouseq = new LinkedList();
	}

	public MyMouseZoom(Component c) {
		super(c);
	}

	public void processStimulus(Enumeration criteria) {
		// Events pass through MyMouseTranslate.withButtonMasks with this behaviour's queue before
		// the library zoom handles them.
		super.processStimulus(MyMouseTranslate.withButtonMasks(criteria, mouseq, this));
	}
}
