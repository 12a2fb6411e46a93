/*
 * File-chooser filter that accepts every file and differs only in describing the F_DYNM format.
 */
package ciss.phase_viewer.atomcoord.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class DynmFileFilter extends FileFilter {
    public boolean accept(File f) {
	return true;
    }
    public String getDescription() {
	return "F_DYNM file (default name: nfdynm.data)";
    }    
}
