/*
 * Callback that receives an event holding the ChaseFile that changed.
 */
package ciss.phase_viewer.file;

public interface FileChangeListener {
    void fileChanged(ChaseFileChangeEvent fileChangeEvent);
}
