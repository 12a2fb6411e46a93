package ciss.phase_viewer.inputinterface;

/**
 * Tells whether an undo or a redo is possible after the undo/redo buffers changed.
 */
public class UndoRedoEvent {

    private Object source;
    private boolean canUndo;
    private boolean canRedo;

    public UndoRedoEvent(Object source, boolean canUndo, boolean canRedo) {
        this.source = source;
        this.canUndo = canUndo;
        this.canRedo = canRedo;
    }

    public Object getSource() {
        return source;
    }

    public boolean canUndo() {
        return canUndo;
    }

    public boolean canRedo() {
        return canRedo;
    }
}
