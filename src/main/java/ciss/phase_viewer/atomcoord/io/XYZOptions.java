package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;

/**
 * pops up a widown which has options for writing in .xyz-format
 * 
 */

class XYZOptions extends InternalFrameChase {

	XYZOptions(AtomCoordsIO parent, PropertyChangeListener listener) {
		// Sized, not packed; InternalFrameChase places it on the desktop and shows it.
		super("Options", true, true, true, true, new Dimension(330, 120));
		getContentPane().add(new XYZOptionsPanel(this, parent, listener));
	}	
}
