/*
 * Exercises the undo/redo history of an atom list, the edit-state snapshot kept by its coordinate
 * set, and unit and coordinate conversion. Each test builds atoms with at, edits the list, and
 * compares the element names in order as one string built by names. saveState must come before the
 * edits whose state getAtomState reports.
 */
package ciss.phase_viewer.atomcoord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AtomListUndoTest {

    /**
     * Builds an atom with the given element name on the x axis, so each letter in a test marks one
     * atom.
     */
    static Atom at(String el, double x) {
        return new Atom(el, new double[] {x, 0, 0});
    }

    /**
     * Concatenates element names in list order, e.g. atoms A, C, B give "ACB", so one string
     * compare checks both membership and order.
     */
    static String names(AtomList l) {
        String s = "";
        for (int i = 0; i < l.size(); i++) {
            s += l.getAtomAt(i).getElementName();
        }
        return s;
    }

    @Test
    public void undoRedoOfEachChange() {
        AtomCoords c = new AtomCoords();
        AtomList l = c.getAtomList();
        l.addAtom(at("A", 0));
        l.addAtom(at("B", 1));
        // Marks A, B as the start of the history; each of the three edits after it is its own undo
        // step: insert C at 1 (ACB), replace index 0 by D (DCB), remove index 2 (DC).
        l.initializeUndoRedo();
        l.addAtomAt(1, at("C", 2));
        l.replaceAtomAt(0, at("D", 3));
        l.removeAtomAt(2);
        assertEquals("DC", names(l));
        // Each undo reverses one edit, newest first: the removal, then the replacement.
        l.undo();
        assertEquals("DCB", names(l));
        l.undo();
        assertEquals("ACB", names(l));
        l.redo();
        assertEquals("DCB", names(l));
        // Goes back to the state marked by initializeUndoRedo, after which undo returns false
        // because nothing is left to undo.
        l.undoToFirst();
        assertEquals("AB", names(l));
        assertFalse(l.undo());
    }

    /** setUndoCount makes the last n entries one step, as EnlargeCell does */
    @Test
    public void groupedStep() {
        AtomList l = new AtomCoords().getAtomList();
        l.addAtom(at("A", 0));
        // The list goes A, empty, B, BC; the last three entries are the removal and the two
        // additions.
        l.removeAtomAt(0);
        l.addAtom(at("B", 0));
        l.addAtom(at("C", 0));
        // Grouping those three makes one undo restore A and one redo bring back BC.
        l.setUndoCount(3);
        l.undo();
        assertEquals("A", names(l));
        l.redo();
        assertEquals("BC", names(l));
    }

    /** saveState records removed/added atoms and the index map the viewer remaps bonds with */
    @Test
    public void stateOfAnEdit() {
        AtomCoords c = new AtomCoords();
        AtomList l = c.getAtomList();
        l.addAtom(at("A", 0));
        l.addAtom(at("B", 1));
        l.addAtom(at("C", 2));
        assertNull(c.getAtomState());
        c.saveState();
        // Edits give BC, then BCD, then ECD: A removed, D added at index 2, and B, originally at
        // index 1, replaced by E.
        l.removeAtomAt(0);
        l.addAtom(at("D", 3));
        l.replaceAtomAt(0, at("E", 4));
        AtomStateList st = c.getAtomState();
        // One entry per original atom: A is gone (-1), B now sits at 0, C at 1.
        assertArrayEquals(new int[] {-1, 0, 1}, st.getIndexMap());
        AtomState[] r = st.getResults();
        // Four results, but only three match the counted modes; the remaining entry has none of
        // them.
        assertEquals(4, r.length);
        int added = 0, removed = 0, modified = 0;
        for (int i = 0; i < r.length; i++) {
            if (r[i].mode == AtomState.ADDED) {
                added++;
                assertEquals(2, r[i].index);
            }
            if (r[i].mode == AtomState.REMOVED) {
                removed++;
                assertEquals(0, r[i].origIndex);
            }
            if (r[i].mode == AtomState.MODIFIED) {
                modified++;
                assertEquals(1, r[i].origIndex);
            }
        }
        assertEquals(1, added);
        assertEquals(1, removed);
        assertEquals(1, modified);
        // finalizeState ends the recording and clears the state again.
        c.finalizeState();
        assertNull(c.getAtomState());
    }

    /** internal coordinates read Cartesian through the cell; Bohr to Angstrom scales atoms and cell */
    @Test
    public void unitAndCoordinateConversion() {
        AtomCoords c = new AtomCoords();
        // A cubic cell of 10 per edge with internal coordinates, so fractional 0.5 on x reads as
        // Cartesian 5.0.
        c.setCell(new Cell(10.0, 10.0, 10.0, 90.0, 90.0, 90.0));
        c.convertCell(Cell.CELL_VEC);
        c.isCart(false);
        c.setUnit(AtomCoords.BOHR);
        c.getAtomList().addAtom(at("A", 0.5));
        assertEquals(5.0, c.getPosDouble()[0][0], 1e-12);
        // Bohr to Angstrom multiplies lengths by 0.52917725: the atom goes from 5.0 to 2.64588625
        // and the cell edge from 10 to 5.2917725.
        c.convert(AtomCoords.INTERNAL_FLAG | AtomCoords.BOHR_FLAG, AtomCoords.CARTESIAN_FLAG | AtomCoords.ANGSTROM_FLAG);
        // still measured from the cell's origin, which the viewer needs to place the cell
        assertTrue(c.isInternal());
        // A fresh coordinate set reports false, so the true above is no default.
        assertFalse(new AtomCoords().isInternal());
        assertEquals(5.0 * 0.52917725, c.getAtomList().getAtomAt(0).getDouble()[0], 1e-12);
        assertEquals(10.0 * 0.52917725, c.getCellDouble(Cell.CELL_VEC)[0][0], 1e-12);
        assertEquals(10.0 * 0.52917725, c.getCellDouble(Cell.CELL_ABC)[0][2], 1e-12);
    }
}
