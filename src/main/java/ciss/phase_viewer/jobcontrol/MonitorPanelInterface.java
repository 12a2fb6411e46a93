package ciss.phase_viewer.jobcontrol;

/**
 * Interface for a monitorPanel.
 *
 */
public interface MonitorPanelInterface {
    
    /**
     * selects the graph button, allows user to
     * see graphs.
     *
     * @param selected
     */
    public void setGraphButtonSelected(boolean selected);
}
