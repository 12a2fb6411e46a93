package ciss.phase_viewer.inputinterface;

/**
 * Listen to UndoRedoEvents, changes in the UndoManager's buffers. These events should be sent by instances
 * of DataManager.
 * 
 * @see DataManager
 * @see UndoRedoEvent
 */

public interface UndoRedoListener {
    
    /**
     * Triggered when the state of DataManager's undo/redo buffers changes.
     * @param evt An UndoRedoEvent object to describe the event
     */
    public void undoRedoStateChanged(UndoRedoEvent evt);
}
