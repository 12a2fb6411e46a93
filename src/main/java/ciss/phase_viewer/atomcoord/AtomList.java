/*
 * Holds the atoms of a structure in order in a LinkedList and routes every add, replace and remove
 * through an UndoRedo journal and an optional AtomStateList. Each mutator first records an entry
 * (atom, index, ADD, REPLACE or REMOVE), using the atom that was there before for replace and
 * remove, then changes the list, then notifies atomState with the affected index. Overloads called
 * with updateStack false skip the journal but still notify. The list also converts to and from an
 * <atomlist> XML element.
 */
package ciss.phase_viewer.atomcoord;

import ciss.phase_viewer.common.TaggedString;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;

public class AtomList extends LinkedList {

    private static Logger logger = Logger.getLogger(AtomList.class.getName());
    /**
     * undoRedo = has to be perfectly synchronized with list
     */
    private UndoRedo undoRedo;
    private boolean updateUndoStack = true;

    private AtomCoords parent;

    private AtomStateList atomState;

    /**
     * Package-private; until this is called, mutations send no notifications.
     */
    void setState(AtomStateList state) {
        atomState = state;
    }

    public AtomList(AtomCoords parent) {
        this.parent = parent;
        undoRedo = new UndoRedo(this);
    }

    /**
     * 
     * @param atom Atom
     * @param parent AtomCoords
     */
    public AtomList(Atom atom, AtomCoords parent) {
        this.parent = parent;
        undoRedo = new UndoRedo(this);
        addAtom(atom);
    }

    public AtomList getCopy() {
        // Copies go in through addAtomAt, so the new list's journal starts with one ADD entry per
        // atom. The new list gets no AtomStateList, and atoms are deep-copied with Atom.getCopy.
        AtomList newList = new AtomList(parent);
        for (int i = 0; i < size(); i++) {
            Atom at = getAtomAt(i);
            newList.addAtomAt(i, at.getCopy());
        }
        return newList;
    }

    public void nullify() {
        // Clears each atom's data, then drops the journal, empties the list and forgets the
        // parent; initializeUndoRedo builds a new journal if the list is reused.
        for (int i = this.getNumAt() - 1; i >= 0; i--) {
            Atom at = getAtomAt(i);
            at.nullify();
        }
        if (undoRedo != null) {
            undoRedo.nullify();
            undoRedo = null;
        }
        clear();
        parent = null;
    }

    public Element getXMLElement() {
        Element element = new Element("atomlist");
        // numatoms is the full size, including boundary and sublattice atoms.
        element.setAttribute(new Attribute("numatoms", String.valueOf(size())));
        for (int i = 0; i < size(); i++) {
            Atom atom = getAtomAt(i);
            element.addContent(atom.getXMLElement());
        }
        return element;
    }

    public void createFrom(Element atomList) {
        // Only <atom> children are read, and each is appended through addAtom, so each one also
        // records an ADD entry.
        List at = atomList.getChildren("atom");
        if (at == null || at.size() == 0) {
            logger.error("invalid atomlist");
            return;
        }
        for (int i = 0; i < at.size(); i++) {
            Atom atom = Atom.createFrom((Element) at.get(i));
            addAtom(atom);
        }
    }

    /**
     *
     * @return AtomCoords
     */
    public AtomCoords getParent() {
        return parent;
    }

    /**
     *
     * @return UndoRedo
     */
    protected UndoRedo getUndoRedoObject() {
        return undoRedo;
    }

    /**
     *
     * @param atom Atom
     */
    public void addAtom(Atom atom) {
        // The recorded index is size() before addLast, which is the slot the atom lands in; e.g.
        // with 4 atoms the new one is entered at index 4.
        undoRedo.addEntry(atom, this.size(), UndoRedoObject.ADD);
        addLast(atom);
        if (atomState != null) {
            atomState.atomAdded();
        }
    }

    public void addAtom(Atom atom, boolean updateStack) {
        if (updateStack) {
            undoRedo.addEntry(atom, this.size(), UndoRedoObject.ADD);
        }
        addLast(atom);
        if (atomState != null) {
            atomState.atomAdded();
        }
    }

    public void addAtomAt(int index, Atom atom) {
        // Valid indices are 0 to size(); later atoms shift up by one, and atomState is told the
        // insertion index.
        undoRedo.addEntry(atom, index, UndoRedoObject.ADD);
        add(index, atom);
        if (atomState != null) {
            atomState.atomAdded(index);
        }
    }

    public void addAtomAt(int index, Atom atom, boolean updateStack) {
        if (updateStack) {
            undoRedo.addEntry(atom, index, UndoRedoObject.ADD);
        }
        add(index, atom);
        if (atomState != null) {
            atomState.atomAdded(index);
        }
    }

    /**
     *
     * @param elementName String
     * @param pos String[]
     */
    public void addAtom(String elementName, String[] pos) {
        Atom atom = new Atom(elementName, pos);
        undoRedo.addEntry(atom, this.size(), UndoRedoObject.ADD);
        addLast(atom);
        if (atomState != null) {
            atomState.atomAdded();
        }
    }

    /**
     *
     * @param elementName String
     * @param pos String[]
     * @param auxil TaggedString[]
     */
    public void addAtom(String elementName, String[] pos, TaggedString[] auxil) {
        Atom atom = new Atom(elementName, pos, auxil);
        undoRedo.addEntry(atom, this.size(), UndoRedoObject.ADD);
        addLast(atom);
        if (atomState != null) {
            atomState.atomAdded();
        }
    }

    /**
     *
     * @param elementName String
     * @param pos String[]
     * @param auxil Vector
     */
    public void addAtom(String elementName, String[] pos, Vector auxil) {
        Atom atom = new Atom(elementName, pos, auxil);
        undoRedo.addEntry(atom, this.size(), UndoRedoObject.ADD);
        addLast(atom);
        if (atomState != null) {
            atomState.atomAdded();
        }
    }

    /**
     * @see UndoRedo.setUndoCount()
     * @param count int
     */
    public void setUndoCount(int count) {
        undoRedo.setUndoCount(count);
    }

    public boolean undoToFirst() {
        return undoRedo.undoToFirstEntry();
    }

    /**
     * reinitialize UndoRedo object
     */

    public void initializeUndoRedo() {
        // Recreates the journal when nullify has dropped it, then resets it with init.
        if (undoRedo == null) {
            undoRedo = new UndoRedo(this);
        }
        undoRedo.init();
    }

    /**
     *
     * @param i int
     * @return Atom
     */
    public Atom getAtomAt(int i) {
        // An index out of range or a non-Atom element is logged and gives null rather than an
        // exception.
        try {
            return (Atom) get(i);
        }
        catch (Exception e) {
            e.printStackTrace();
            logger.error("failed to get atom at: " + i);
            return null;
        }
    }

    /**
     *
     * @param i int
     * @param atom Atom
     */
    public void replaceAtomAt(int i, Atom atom) {
        logger.debug("atom now: " + getAtomAt(i));
        // The journal gets the atom being replaced, not the new one, and it is read before set
        // overwrites it.
        undoRedo.addEntry(getAtomAt(i), i, UndoRedoObject.REPLACE);
        set(i, atom);
        if (atomState != null) {
            atomState.atomModified(i);
        }
    }

    public void replaceAtomAt(int i, Atom atom, boolean updateStack) {
        logger.debug("atom now: " + getAtomAt(i));
        if (updateStack) {
            undoRedo.addEntry(getAtomAt(i), i, UndoRedoObject.REPLACE);
        }
        set(i, atom);
        if (atomState != null) {
            atomState.atomModified(i);
        }
    }

    /**
     *
     * @param i int
     */
    public void removeAtomAt(int i) {
        // The atom is read and recorded before remove shifts the later atoms down.
        undoRedo.addEntry(getAtomAt(i), i, UndoRedoObject.REMOVE);
        remove(i);
        if (atomState != null) {
            atomState.atomRemoved(i);
        }
    }

    public void removeAtomAt(int i, boolean updateStack) {
        if (updateStack) {
            undoRedo.addEntry(getAtomAt(i), i, UndoRedoObject.REMOVE);
        }
        remove(i);
        if (atomState != null) {
            atomState.atomRemoved(i);
        }
    }

    /**
     *
     * @param atom Atom
     * @return boolean
     */
    public boolean removeAtom(Atom atom) {
        return removeAtom(atom, true);
    }

    public boolean removeAtom(Atom atom, boolean updateStack) {
        // indexOf and remove(Object) use Atom.equals, so they act on the first atom with the same
        // element and coordinates within 1e-7. When nothing matches, index becomes size(), which
        // is recorded and passed to atomState while remove returns false.
        int index = indexOf(atom);
        if (index < 0) {
            index = this.size();
        }
        if (updateStack) {
            undoRedo.addEntry(atom, index, UndoRedoObject.REMOVE);
        }
        boolean removed = remove(atom);
        if (atomState != null) {
            atomState.atomRemoved(index);
        }
        return removed;
    }

    public boolean undo() {
        boolean ret = undoRedo.undo();
        logger.debug(this);
        return ret;
    }

    public boolean redo() {
        boolean ret = undoRedo.redo();
        logger.debug(this);
        return ret;
    }

    /**
     *
     * @return int
     */
    public int getNumAt() {
        return this.size();
    }

    public int getRealNumAt() {
        // Skips boundary and sublattice atoms; e.g. 10 atoms with 2 boundary and 1 sublattice atom
        // give 7.
        int count = 0;
        for (int i = 0; i < this.size(); i++) {
            if (!getAtomAt(i).isVirtualAtom()) {
                count++;
            }
        }
        return count;
    }

    public String toString() {
        String ret = "";
        for (int i = 0; i < this.size(); i++) {
            // One line per atom, each ending with the platform line separator.
            ret += " atom no. " + i + " " + getAtomAt(i) + System.getProperty("line.separator");
        }
        return ret;
    }
}
