/*
 * Reader side of AtomCoordsIO: parse a file, or test its acceptability.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.AtomCoords;

public interface Importer extends AtomCoordsIO {
    public AtomCoords[] getAtomCoordsFrom(String fileName);
    public boolean isImportable(String fileName);
}
