package ciss.phase_viewer.acviewer.fbz;

/**
 * Told about changes of the k-point path picked on a WignerSeitzCell.
 */
public interface KpointsListener {
    /**
     * Each call reports one point added to the path.
     */
    public void kpointAdded(Kpoint kpoint);

    public void kpointRemoved(Kpoint kpoint);

    /** The path was cleared. */
    public void kpointsInitialized();
}
