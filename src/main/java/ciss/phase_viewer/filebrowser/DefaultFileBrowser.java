/*
 * Internal frame, 400 by 400 pixels, that holds a single DefaultFileBrowserPanel in a vertical
 * BoxLayout.
 */
package ciss.phase_viewer.filebrowser;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Dimension;

import javax.swing.BoxLayout;

import org.apache.log4j.Logger;

public class DefaultFileBrowser extends InternalFrameChase {

    private Logger logger = Logger.getLogger(DefaultFileBrowser.class.getName());

    public DefaultFileBrowser(String title) {
	super(title, true, true, true, true, new Dimension(400, 400));

	getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
	getContentPane().add(new DefaultFileBrowserPanel());
    }

}
