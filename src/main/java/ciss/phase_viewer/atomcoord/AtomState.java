/*
 * Records how one atom changed (unchanged, modified, removed or added) together with its original
 * and current index. Ordering, equality and hash use only the current index, so two states at the
 * same index compare equal and collide in hash sets.
 */
package ciss.phase_viewer.atomcoord;

import org.apache.log4j.Logger;

public class AtomState implements Comparable {
    private Logger logger = Logger.getLogger(AtomState.class.getName());

    public static int  UNCHANGED = 0, MODIFIED = 1, REMOVED = 2, ADDED = 3;

    public int origIndex;
    public int index;

    public int mode = UNCHANGED;

    public AtomState(int mode, int oindex) {
        this.mode = mode;
        this.origIndex = oindex;
        // The current index starts equal to the original index.
        this.index = origIndex;
    }

    public int compareTo(Object o) {
        if (! (o instanceof AtomState)) {
            throw new ClassCastException();
        }
        AtomState comp = (AtomState) o;
        if (comp.index > index) {
            return -1;
        }
        else if (comp.index == index) {
            return 0;
        }
        return 1;
    }

    public boolean equals(Object o) {
        if (! (o instanceof AtomState)) {
            return false;
        }
        return ( ( (AtomState) o).index == index);

    }

    public int hashCode() {
        return index;
    }

}
