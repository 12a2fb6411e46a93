/*
 * Shows directories so the chooser can navigate, and files whose name ends in .xyz in any letter
 * case.
 */
package ciss.phase_viewer.atomcoord.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and *.xyz files.
 */
class XYZFileFilter extends FileFilter {
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        return f.getName().toLowerCase().endsWith(".xyz");
    }

    public String getDescription() {
        return "XYZ file (*.xyz)";
    }
}
