/*
 * Importer counterpart that writes coordinate sets to a named file.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.AtomCoords;

public interface Exporter extends AtomCoordsIO {
    /**
     * write data to file
     */
    public boolean writeAtomCoordsTo(AtomCoords[] datas, String filename);
}
