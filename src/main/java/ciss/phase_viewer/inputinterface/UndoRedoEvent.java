package ciss.phase_viewer.inputinterface;

/**
 * Sent by InputInterface after its undo/redo buffers changed.
 */
public class UndoRedoEvent {
}
