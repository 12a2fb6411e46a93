package ciss.phase_viewer.acviewer.mouselistener;

import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;

import java.awt.Component;

import org.apache.log4j.Logger;

/**
 * translate the configuration panel with mouse 
 */

public class MyMouseTranslate extends MouseTranslate{
	
	private Logger logger = Logger.getLogger(MyMouseTranslate.class.getName());

	public MyMouseTranslate() {
		super();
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
    
}
