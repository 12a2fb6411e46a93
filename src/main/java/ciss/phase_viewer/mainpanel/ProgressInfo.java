package ciss.phase_viewer.mainpanel;

/**
 * The state of a long task, polled by the ChaseProgressMonitor.
 */
public interface ProgressInfo {

    /**
     * Checked on each monitor tick; once true, done() follows.
     */
    public boolean isDone();

    public String getNameOfProgress();

    /**
     * Maximum of the bar; getCurrent() is its value.
     */
    public int getLength();

    /** The text shown under the bar; may be null. */
    public String getCurrentMessage();

    public int getCurrent();

    /** Called once by the monitor when isDone() becomes true. */
    public void done();
}
