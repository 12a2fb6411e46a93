/*
 * File-chooser filter that accepts every file and differs only in describing the phase input
 * format.
 */
package ciss.phase_viewer.atomcoord.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class PhaseInputFileFilter extends FileFilter {
    public boolean accept(File f) {
	return true;
    }
    public String getDescription() {
	return "phase input (default name: nfinp.data)";
    }
}
