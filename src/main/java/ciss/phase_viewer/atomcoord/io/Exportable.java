/*
 * Implemented by components that supply coordinates to export and are told afterwards.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.AtomCoords;

public interface Exportable {
    public AtomCoords[] getCoordsToExport();
    public void coordsExported(AtomCoords[] coords, String fileName, String formatName);
}
