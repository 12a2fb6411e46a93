/*
 * Frame contract exposing its desktop, selection control, weight check and state saving.
 */
package ciss.phase_viewer.mainpanel;

public interface ChaseFrame{
    public ChaseDesktop getDesktop();
    
    /**
     * Location codes numbered zero to three.
     */
    static final int AUTOMATIC = 0;
    static final int CENTER = 1;
    static final int WEST = 2;
    static final int EAST = 3;

    void selected();
    void selected(boolean val);
    void unselect();

    boolean isHeavyWeight();
    void saveState();
}
