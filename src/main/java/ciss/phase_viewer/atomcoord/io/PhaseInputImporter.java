/*
 * Reads a calculation input file through DataManager and turns its unit cell and atom table into a
 * single frame of AtomCoords. After parsing, the Cell is built and the length units are found by
 * getUnit. Each table row goes into the atom list, with extra columns kept as tagged strings. The
 * atoms are made Cartesian in the cell's unit, a Bravais lattice adds its centring atoms, and last
 * everything is converted to Angstrom. Parse failure or a missing cell is logged and returns null.
 * There are no options.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.AtomList;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.atomcoord.symmetry.BravaisLattice;
import ciss.phase_viewer.common.TaggedString;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.InputInterfaceBlock;
import ciss.phase_viewer.inputinterface.InputInterfaceEntry;
import ciss.phase_viewer.inputinterface.InputInterfaceUnits;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * Imports the cell and the atom table (structure.atom_list.atoms) of a calculation input file.
 * Lengths are in Bohr unless the entry or the block's #units says angstrom; the frame is handed
 * on Cartesian in Angstrom. A Bravais cell gets the atoms of its centring added.
 */
public class PhaseInputImporter implements Importer {

    private Logger logger = Logger.getLogger(PhaseInputImporter.class.getName());

    public AtomCoords[] getAtomCoordsFrom(String fileName) {
        DataManager dm = new DataManager(fileName);
        if (!dm.parse()) {
            logger.error("failed to parse: " + fileName);
            return null;
        }
        InputInterface input = dm.getInputInterface();
        Cell cell = Cell.createFrom(input);
        if (cell == null) {
            logger.error("no unit cell in: " + fileName);
            return null;
        }
        // The cell's unit is taken from the a_vector entry when the cell is given as vectors,
        // otherwise from the a entry.
        String cellEntry = cell.getCellScheme() == Cell.CELL_VEC ? "a_vector" : "a";
        int cellUnit = getUnit(input, "structure.unit_cell", cellEntry);

        String system = input.getInputInterfacePrimitiveEntry("structure.atom_list.coordinate_system").getValue();
        // After trimming and lowercasing, any value starting with "cart" means Cartesian; anything
        // else is treated as fractional.
        boolean cart = system.trim().toLowerCase().startsWith("cart");
        AtomCoords coords = new AtomCoords();

        InputInterfaceTable table = input.getInputInterfaceTable("structure.atom_list.atoms");
        String[] idents = table.getTableIdentifiers();
        // Columns are located by name, so the element and position columns may sit anywhere in the
        // row.
        int iel = table.getIndexFor("element");
        int[] ipos = {table.getIndexFor("rx"), table.getIndexFor("ry"), table.getIndexFor("rz")};
        Vector data = table.getTableData();
        AtomList list = coords.getAtomList();
        for (int i = 0; i < data.size(); i++) {
            String[] row = (String[]) data.get(i);
            Vector auxil = new Vector();
            // Every other non-blank column is kept as auxiliary data tagged by its column
            // identifier; the loop stops at the shorter of identifiers and row, so short rows just
            // give fewer tags.
            for (int j = 0; idents != null && j < idents.length && j < row.length; j++) {
                if (j != iel && j != ipos[0] && j != ipos[1] && j != ipos[2]
                    && row[j] != null && row[j].trim().length() != 0) {
                    auxil.add(new TaggedString(idents[j], row[j].trim()));
                }
            }
            list.addAtom(row[iel], new String[] {row[ipos[0]], row[ipos[1]], row[ipos[2]]}, auxil);
        }
        // Cartesian atoms may have their own unit; internal ones go Cartesian in the cell's unit
        coords.isCart(cart);
        if (cart) {
            // With no entry name, getUnit reads only the atom block's #units, so atoms in angstrom
            // under a bohr cell are first marked ANGSTROM, then converted with BOHR_FLAG, ending
            // in the cell's unit.
            coords.setUnit(getUnit(input, "structure.atom_list.atoms", null));
            coords.convert(0, flag(cellUnit));
        }
        coords.setUnit(cellUnit);
        coords.setCell(cell);
        // A cell given as lengths and angles is turned into vectors before fractional atoms are
        // made Cartesian and before the Bravais step reads the vectors.
        if (cell.getCellScheme() == Cell.CELL_ABC) {
            coords.convertCell(Cell.CELL_VEC);
        }
        if (!cart) {
            coords.convert(0, AtomCoords.CARTESIAN_FLAG);
        }

        // The six parameters derived from the Cartesian vectors, together with the lattice system
        // in the input, select the lattice whose centring atoms are added to the frame.
        if (BravaisLattice.isBravais(input)) {
            double[][] v = coords.getCellDouble(Cell.CELL_VEC);
            double[] p = BravaisLattice.getCellParameters(v[0], v[1], v[2]);
            BravaisLattice blat = BravaisLattice.getBravaisLattice(p[0], p[1], p[2], p[3], p[4], p[5],
                BravaisLattice.getLatticeSystemFrom(input));
            blat.addSubLatticeAtoms(coords);
        }
        // Converted to Angstrom only after the centring atoms are added, so that step works in the
        // cell's own unit.
        coords.convert(0, AtomCoords.ANGSTROM_FLAG);
        return new AtomCoords[] {coords};
    }

    /**
     * Any unit other than ANGSTROM maps to BOHR_FLAG.
     */
    private static int flag(int unit) {
        return unit == AtomCoords.ANGSTROM ? AtomCoords.ANGSTROM_FLAG : AtomCoords.BOHR_FLAG;
    }

    /** ANGSTROM if the entry's unit or the block's #units names angstrom, else BOHR */
    private int getUnit(InputInterface input, String block, String entry) {
        // Starts empty so that a null entry falls through to the block's #units.
        String unit = "";
        if (entry != null) {
            unit = input.getInputInterfacePrimitiveEntry(block + "." + entry).getUnit();
        }
        // An explicit unit on the entry wins; otherwise only the first #units value counts.
        // "Angstrom" gives ANGSTROM, while "bohr" or no unit gives BOHR.
        if (unit == null || unit.trim().length() == 0) {
            InputInterfaceBlock blk = input.findBlock(block);
            InputInterfaceEntry units = blk == null ? null : blk.getEntry(InputInterfaceEntry.UNITS);
            if (units != null) {
                String[] u = ((InputInterfaceUnits) units).getUnits();
                unit = u.length > 0 ? u[0] : "";
            }
        }
        return unit != null && unit.trim().toLowerCase().startsWith("ang") ? AtomCoords.ANGSTROM : AtomCoords.BOHR;
    }

    public String getType() {
        return "phase input";
    }

    public FileFilter getFileFilter() {
        return new PhaseInputFileFilter();
    }

    public boolean hasOptions() {
        return false;
    }

    public void createOptionsPanel(boolean isheavy, PropertyChangeListener listener, String fileName) {
    }

    public void setOptions(HashMap options) {
    }

    /**
     * Accepts any path that isn't a directory, even one that doesn't exist; doImport checks that
     * the file exists.
     */
    public boolean isImportable(String fileName) {
        return !new File(fileName).isDirectory();
    }
}
