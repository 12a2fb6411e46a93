/*
 * Keeps the change history of one AtomList as two stacks of UndoRedoObject entries. Each change
 * pushes an entry, and setUndoCount can mark the latest entries as one step. undo pops the entries
 * of a step, applies the inverse of each one, and saves the step for redo, which applies it
 * forward again and pushes it back.
 */
package ciss.phase_viewer.atomcoord;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Undo/redo stack of an AtomList. Entries are replayed through the list's (..., false) methods,
 * so undoing records nothing itself.
 */
public class UndoRedo {

    private static Logger logger = Logger.getLogger(UndoRedo.class.getName());

    private AtomList list;
    private Vector undoStack = new Vector();
    private Vector redoStack = new Vector();

    public UndoRedo(AtomList list) {
        this.list = list;
    }

    /** called before each change; a new change drops what could be redone */
    public void addEntry(Atom atom, int index, int mode) {
        undoStack.add(new UndoRedoObject(atom, index, mode));
        // After a new change, the old redo steps would apply to a list that no longer matches, so
        // they are dropped.
        redoStack.clear();
    }

    /** the last count entries become one undo step */
    public void setUndoCount(int count) {
        if (undoStack.size() == 0) {
            return;
        }
        ((UndoRedoObject) undoStack.lastElement()).count = Math.min(count, undoStack.size());
    }

    public boolean undo() {
        if (undoStack.size() == 0) {
            return false;
        }
        int count = ((UndoRedoObject) undoStack.lastElement()).count;
        Vector step = new Vector();
        // The size guard stops the loop early when the stack holds fewer entries than the step's
        // count.
        for (int i = 0; i < count && undoStack.size() > 0; i++) {
            UndoRedoObject obj = (UndoRedoObject) undoStack.remove(undoStack.size() - 1);
            if (obj.mode == UndoRedoObject.ADD) {
                list.removeAtomAt(obj.index, false);
            }
            else if (obj.mode == UndoRedoObject.REMOVE) {
                list.addAtomAt(obj.index, obj.atom, false);
            }
            else {
                swap(obj);
            }
            // Inserting at the front restores the original order. Redo then replays the earliest
            // entry first and pushes the count-carrying entry back on top.
            step.add(0, obj);
        }
        redoStack.add(step);
        return true;
    }

    public boolean redo() {
        if (redoStack.size() == 0) {
            return false;
        }
        Vector step = (Vector) redoStack.remove(redoStack.size() - 1);
        for (int i = 0; i < step.size(); i++) {
            UndoRedoObject obj = (UndoRedoObject) step.get(i);
            if (obj.mode == UndoRedoObject.ADD) {
                list.addAtomAt(obj.index, obj.atom, false);
            }
            else if (obj.mode == UndoRedoObject.REMOVE) {
                list.removeAtomAt(obj.index, false);
            }
            else {
                swap(obj);
            }
            undoStack.add(obj);
        }
        return true;
    }

    /** REPLACE: puts the stored atom back and keeps the one it displaces for the way back */
    private void swap(UndoRedoObject obj) {
        // Each swap exchanges the stored atom with the one in the list, so the same entry serves
        // for both undo and redo.
        Atom current = list.getAtomAt(obj.index);
        list.replaceAtomAt(obj.index, obj.atom, false);
        obj.atom = current;
    }

    public boolean undoToFirstEntry() {
        boolean ret = false;
        // Returns true when at least one step was undone.
        while (undo()) {
            ret = true;
        }
        return ret;
    }

    public void init() {
        undoStack.clear();
        redoStack.clear();
    }

    public void nullify() {
        init();
        list = null;
    }
}
