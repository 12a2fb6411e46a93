/*
 * Callback receiving coordinates read from a file and their format.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.AtomCoords;

public interface Importable {
    public void coordsImported(AtomCoords[] coords, String fileName, String formatName);
}
