/*
 * Adapts Cube2AtomCoords to the importer interface. A successful read gives an array of one frame,
 * a failed read gives null, and the file filter matches by extension. It has no options, so the
 * option methods do nothing.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cube2AtomCoords;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.filechooser.FileFilter;

/**
 * Imports a Gaussian cube file: the atoms, the cell and the volumetric data (Cube2AtomCoords).
 */
public class CubeImporter implements Importer {

    public AtomCoords[] getAtomCoordsFrom(String fileName) {
        // A null from the reader means the file could not be read; it is passed on as null rather
        // than as an empty array.
        AtomCoords coords = new Cube2AtomCoords(fileName).getAtomCoords();
        if (coords == null) {
            return null;
        }
        return new AtomCoords[] {coords};
    }

    public String getType() {
        return "Gaussian cube";
    }

    public FileFilter getFileFilter() {
        return new FileFilter() {
            public boolean accept(File f) {
                String name = f.getName().toLowerCase();
                // The name is lower-cased, so the match ignores case. Directories are accepted so
                // a file chooser can browse into them.
                return f.isDirectory() || name.endsWith(".cube") || name.endsWith(".cub");
            }

            public String getDescription() {
                return "Gaussian cube file (*.cube, *.cub)";
            }
        };
    }

    public boolean hasOptions() {
        return false;
    }

    public void createOptionsPanel(boolean isheavy, PropertyChangeListener listener, String fileName) {
    }

    public void setOptions(HashMap options) {
    }

    public boolean isImportable(String fileName) {
        // Directories pass the filter but cannot be imported, so they are ruled out first.
        return !new File(fileName).isDirectory() && getFileFilter().accept(new File(fileName));
    }
}
