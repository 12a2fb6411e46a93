package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;

/**
 * pops up a widown which has options for writing in .xyz-format
 * 
 */

class XYZHeavyOptions extends InternalFrameChase {

	XYZHeavyOptions(AtomCoordsIO parent, PropertyChangeListener listener) {
		// Unlike XYZOptions, this frame is packed and shown here, so the caller does nothing more.
		super("Options", new Dimension(330, 120));
		getContentPane().add(new XYZOptionsPanel(this, parent, listener));
		pack();
		setVisible(true);
	}	
}
