package ciss.phase_viewer.acviewer.fbz;

/**
 * Supplies the k-points a WignerSeitzCell selects at start, in place of its bandkpt.in.
 */
public interface KpointGenerator {
    /**
     * How the source is read is left to the implementation.
     */
    public Kpoint[] getKpointsFrom(String source);
}
