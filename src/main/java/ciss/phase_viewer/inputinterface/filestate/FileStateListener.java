package ciss.phase_viewer.inputinterface.filestate;

/**
 * Notified when files in an observed directory are created, removed or modified.
 */

public interface FileStateListener {
    /**
     * Called on the observer's Timer thread, not the caller's.
     */
    public void fileStateChanged( FileStateChangeEvent evt );
}
