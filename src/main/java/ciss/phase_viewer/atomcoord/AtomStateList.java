package ciss.phase_viewer.atomcoord;

import java.util.Arrays;
import java.util.Vector;

/**
 * What happened to the atoms of a list since saveState: one AtomState per atom now in the list
 * (kept in list order) plus the removed original atoms.
 */
public class AtomStateList {

    /**
     * Atom count at saveState; it sets the length of getIndexMap.
     */
    private int numAt;
    private Vector current = new Vector();
    private Vector removed = new Vector();

    public AtomStateList(int numAt) {
        this.numAt = numAt;
        for (int i = 0; i < numAt; i++) {
            current.add(new AtomState(AtomState.UNCHANGED, i));
        }
    }

    void atomAdded() {
        atomAdded(current.size());
    }

    void atomAdded(int index) {
        // Added atoms have origIndex -1 and so never appear in the index map.
        AtomState st = new AtomState(AtomState.ADDED, -1);
        current.add(index, st);
        renumber();
    }

    void atomModified(int index) {
        AtomState st = (AtomState) current.get(index);
        // An ADDED atom stays ADDED when modified.
        if (st.mode == AtomState.UNCHANGED) {
            st.mode = AtomState.MODIFIED;
        }
    }

    void atomRemoved(int index) {
        // An out-of-range removal is ignored, unlike atomModified, which throws.
        if (index < 0 || index >= current.size()) {
            return;
        }
        AtomState st = (AtomState) current.remove(index);
        // An atom both added and removed since saveState leaves no trace.
        if (st.mode != AtomState.ADDED) {
            st.mode = AtomState.REMOVED;
            removed.add(st);
        }
        renumber();
    }

    /**
     * Keeps each state's index equal to its list position after every insert or removal.
     */
    private void renumber() {
        for (int i = 0; i < current.size(); i++) {
            ((AtomState) current.get(i)).index = i;
        }
    }

    /** all states, removed ones included, sorted by index */
    public AtomState[] getResults() {
        AtomState[] ret = new AtomState[current.size() + removed.size()];
        for (int i = 0; i < current.size(); i++) {
            ret[i] = (AtomState) current.get(i);
        }
        for (int i = 0; i < removed.size(); i++) {
            ret[current.size() + i] = (AtomState) removed.get(i);
        }
        Arrays.sort(ret);
        return ret;
    }

    /** original index -> current index, -1 for a removed atom */
    public int[] getIndexMap() {
        int[] map = new int[numAt];
        Arrays.fill(map, -1);
        for (int i = 0; i < current.size(); i++) {
            AtomState st = (AtomState) current.get(i);
            if (st.mode != AtomState.ADDED) {
                // For example, with 3 atoms and atom 1 removed the map is {0, -1, 1}.
                map[st.origIndex] = st.index;
            }
        }
        return map;
    }
}
