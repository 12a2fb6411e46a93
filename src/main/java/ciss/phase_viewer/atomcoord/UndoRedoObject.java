package ciss.phase_viewer.atomcoord;

/**
 * One recorded change of an AtomList: the atom (for REPLACE the one that was there before), its
 * index and the kind of change. count > 1 on the last entry of a step makes the step span that
 * many entries.
 */
public class UndoRedoObject {

    public static int ADD = 0, REMOVE = 1, REPLACE = 2;

    Atom atom;
    int index;
    int mode;
    /**
     * 1 makes each entry its own undo step; setUndoCount raises it.
     */
    int count = 1;

    UndoRedoObject(Atom atom, int index, int mode) {
        this.atom = atom;
        this.index = index;
        this.mode = mode;
    }
}
