/*
 * Pairs an Atom with its index in a list as the payload for AtomListener.atomStateChanged;
 * toString prints both.
 */
package ciss.phase_viewer.atomcoord;

import org.apache.log4j.Logger;

public class AtomEvent {
    private Logger logger = Logger.getLogger(AtomEvent.class.getName());
    private Atom atom;
    private int atomIndex;

    public AtomEvent(Atom atom, int atomIndex) {
        this.atom = atom;
        this.atomIndex = atomIndex;
    }

    public Atom getAtom() {
        return atom;
    }

    public int getIndex() {
        return atomIndex;
    }

    public String toString() {
        return "atom no. " + atomIndex + " : " + atom;
    }
}
