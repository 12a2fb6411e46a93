package ciss.phase_viewer.atomcoord;

import ciss.phase_viewer.atomcoord.symmetry.BravaisLattice;
import ciss.phase_viewer.common.TaggedString;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * One frame of a structure: the atom list, the cell (slot 0 = vectors, slot 1 = a,b,c and angles)
 * and any volumetric data. A new frame is Cartesian in Angstrom.
 *
 * Codes of convert(from, to): each is an OR of a coordinate flag (INTERNAL_FLAG, CARTESIAN_FLAG)
 * and a unit flag (BOHR_FLAG, ANGSTROM_FLAG); a part left out means "as it is now". So the cube
 * reader's convert(CARTESIAN_FLAG | BOHR_FLAG, ANGSTROM_FLAG), that is convert(6, 8), reads: the
 * data are Cartesian in Bohr (2|4), make them Angstrom (8).
 */
public class AtomCoords {

    private static Logger logger = Logger.getLogger(AtomCoords.class.getName());

    /** units of setUnit */
    public static final int BOHR = 1, ANGSTROM = 2;

    /** flags of convert */
    public static final int INTERNAL_FLAG = 1, CARTESIAN_FLAG = 2, BOHR_FLAG = 4, ANGSTROM_FLAG = 8;

    /** Bohr radius in Angstrom, as Cube2AtomCoords uses it */
    private static final double BOHR_IN_ANGSTROM = 0.52917725;

    private AtomList atomList;
    /**
     * Slot index equals the cell scheme, so setCell with a scheme already present replaces that
     * cell.
     */
    private Cell[] cell = new Cell[2];
    private boolean cart = true;
    private boolean internalSource = false;
    private int unit = ANGSTROM;
    private Vector chargeDensities;
    private AtomStateList atomState;

    public AtomCoords() {
        atomList = new AtomList(this);
    }

    public AtomList getAtomList() {
        return atomList;
    }

    /** true: positions are Cartesian; false: internal (fractional) */
    public void isCart(boolean cart) {
        this.cart = cart;
        // Once positions were set internal, internalSource stays true; setting Cartesian later
        // does not clear it.
        internalSource |= !cart;
    }

    /** true when the positions are stored as Cartesian ones now */
    public boolean isCart() {
        return cart;
    }

    /**
     * true when the positions are, or were given as, internal coordinates, so that the cell's
     * origin is the origin of the coordinates
     */
    public boolean isInternal() {
        return !cart || internalSource;
    }

    /** BOHR or ANGSTROM */
    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setCell(Cell c) {
        cell[c.getCellScheme()] = c;
    }

    public Cell[] getCell() {
        return cell;
    }

    public Cell getCell(int scheme) {
        return cell[scheme];
    }

    public double[][] getCellDouble(int scheme) {
        if (cell[scheme] == null) {
            return null;
        }
        return cell[scheme].getDouble();
    }

    public boolean isCellValid(int scheme) {
        return cell[scheme] != null && cell[scheme].getDouble() != null;
    }

    /**
     * Fills slot target from the other slot: vectors from a,b,c and angles (a along x, b in the
     * xy plane), or lengths and angles from the vectors.
     */
    public void convertCell(int target) {
        // If the source slot is empty, nothing changes and the target slot keeps its old value.
        if (target == Cell.CELL_VEC) {
            double[][] abc = getCellDouble(Cell.CELL_ABC);
            if (abc == null) {
                return;
            }
            double[][] v = BravaisLattice.getBravaisLattice(abc[0][0], abc[0][1], abc[0][2],
                abc[1][0], abc[1][1], abc[1][2], BravaisLattice.PRIMITIVE).getGenericPrimitiveVector();
            cell[Cell.CELL_VEC] = new Cell(v[0], v[1], v[2]);
        }
        else {
            double[][] v = getCellDouble(Cell.CELL_VEC);
            if (v == null) {
                return;
            }
            double[] p = BravaisLattice.getCellParameters(v[0], v[1], v[2]);
            cell[Cell.CELL_ABC] = new Cell(p[0], p[1], p[2], p[3], p[4], p[5]);
        }
    }

    /**
     * Converts positions and cell between coordinate systems and units; see the class comment for
     * the codes.
     */
    public void convert(int from, int to) {
        // Each part falls back to the current state when not given, and INTERNAL wins over
        // CARTESIAN. For convert(6, 8): fromCart true, fromUnit BOHR, toCart true, toUnit
        // ANGSTROM, f = 0.52917725.
        boolean fromCart = (from & INTERNAL_FLAG) != 0 ? false : ((from & CARTESIAN_FLAG) != 0 ? true : cart);
        int fromUnit = (from & BOHR_FLAG) != 0 ? BOHR : ((from & ANGSTROM_FLAG) != 0 ? ANGSTROM : unit);
        boolean toCart = (to & INTERNAL_FLAG) != 0 ? false : ((to & CARTESIAN_FLAG) != 0 ? true : fromCart);
        int toUnit = (to & BOHR_FLAG) != 0 ? BOHR : ((to & ANGSTROM_FLAG) != 0 ? ANGSTROM : fromUnit);

        double f = 1.0;
        if (fromUnit == BOHR && toUnit == ANGSTROM) {
            f = BOHR_IN_ANGSTROM;
        }
        else if (fromUnit == ANGSTROM && toUnit == BOHR) {
            f = 1.0 / BOHR_IN_ANGSTROM;
        }
        // Vectors are filled in from a,b,c and angles when missing; they are still in the old unit
        // here.
        double[][] vec = getCellDouble(Cell.CELL_VEC);
        if (vec == null && cell[Cell.CELL_ABC] != null) {
            convertCell(Cell.CELL_VEC);
            vec = getCellDouble(Cell.CELL_VEC);
        }
        for (int i = 0; i < atomList.size(); i++) {
            Atom atom = atomList.getAtomAt(i);
            double[] p = atom.getDouble();
            if (p == null) {
                continue;
            }
            // Order matters: go to Cartesian with the old-unit cell, scale, then back to internal
            // with the scaled cell.
            if (!fromCart && vec != null) {
                p = toCartesian(p, vec);
            }
            for (int j = 0; j < 3; j++) {
                p[j] *= f;
            }
            if (!toCart && vec != null) {
                double[][] nv = new double[3][3];
                for (int k = 0; k < 3; k++) {
                    for (int j = 0; j < 3; j++) {
                        nv[k][j] = vec[k][j] * f;
                    }
                }
                p = toInternal(p, nv);
            }
            atom.setPos(p);
        }
        // Cells are rebuilt only when the unit changes. a,b,c scale while angles do not, and the
        // cell offset is carried over unscaled.
        if (f != 1.0) {
            for (int s = 0; s < 2; s++) {
                double[][] d = getCellDouble(s);
                if (d == null) {
                    continue;
                }
                Cell nc;
                if (s == Cell.CELL_VEC) {
                    for (int k = 0; k < 3; k++) {
                        for (int j = 0; j < 3; j++) {
                            d[k][j] *= f;
                        }
                    }
                    nc = new Cell(d[0], d[1], d[2]);
                }
                else {
                    nc = new Cell(d[0][0] * f, d[0][1] * f, d[0][2] * f, d[1][0], d[1][1], d[1][2]);
                }
                nc.setCellOffset(cell[s].getCellOffset());
                cell[s] = nc;
            }
        }
        // Set only after all atoms are converted, because fromCart was decided from the old state.
        internalSource |= !fromCart;
        cart = toCart;
        unit = toUnit;
    }

    /** fractional p in the cell whose rows are v, to Cartesian */
    public static double[] toCartesian(double[] p, double[][] v) {
        double[] r = new double[3];
        for (int j = 0; j < 3; j++) {
            // For example p = (0.5, 0, 0) with v0 = (4, 0, 0) gives (2, 0, 0).
            r[j] = p[0] * v[0][j] + p[1] * v[1][j] + p[2] * v[2][j];
        }
        return r;
    }

    /** solves p = r0*v0 + r1*v1 + r2*v2 by Cramer's rule */
    public static double[] toInternal(double[] p, double[][] v) {
        // A flat cell (det 0) gives Infinity or NaN coordinates, not an exception.
        double det = det(v[0], v[1], v[2]);
        double[] r = new double[3];
        r[0] = det(p, v[1], v[2]) / det;
        r[1] = det(v[0], p, v[2]) / det;
        r[2] = det(v[0], v[1], p) / det;
        return r;
    }

    private static double det(double[] a, double[] b, double[] c) {
        return a[0] * (b[1] * c[2] - b[2] * c[1]) - a[1] * (b[0] * c[2] - b[2] * c[0])
            + a[2] * (b[0] * c[1] - b[1] * c[0]);
    }

    /** appends one set of volumetric data */
    public void setChargeDensity(VolumetricData vd) {
        if (chargeDensities == null) {
            chargeDensities = new Vector();
        }
        chargeDensities.add(vd);
    }

    /** null when there is none */
    public VolumetricData[] getChargeDensities() {
        if (chargeDensities == null) {
            return null;
        }
        VolumetricData[] ret = new VolumetricData[chargeDensities.size()];
        chargeDensities.copyInto(ret);
        return ret;
    }

    /** deep copy of atoms and cells; volumetric data are shared */
    public AtomCoords getCopy() {
        AtomCoords ret = new AtomCoords();
        ret.atomList = atomList.getCopy();
        // The copy starts with its own empty undo history.
        ret.atomList.initializeUndoRedo();
        ret.cart = cart;
        ret.internalSource = internalSource;
        ret.unit = unit;
        for (int s = 0; s < 2; s++) {
            if (cell[s] != null) {
                String[][] c = cell[s].getCell();
                String[][] nc = new String[c.length][];
                for (int i = 0; i < c.length; i++) {
                    // Rows are cloned so editing the copy's cell leaves the original's strings
                    // alone.
                    nc[i] = c[i].clone();
                }
                ret.cell[s] = new Cell(nc, s);
                ret.cell[s].setCellOffset(cell[s].getCellOffset().clone());
            }
        }
        if (chargeDensities != null) {
            ret.chargeDensities = new Vector(chargeDensities);
        }
        return ret;
    }

    public int getNumAt() {
        return atomList.size();
    }

    /** Cartesian positions [numAt][3], in the unit of this frame */
    public double[][] getPosDouble() {
        // With no cell vectors available, internal positions are returned unconverted.
        double[][] vec = cart ? null : cellVectors();
        double[][] ret = new double[atomList.size()][];
        for (int i = 0; i < ret.length; i++) {
            double[] p = atomList.getAtomAt(i).getDouble();
            if (p != null && vec != null) {
                p = toCartesian(p, vec);
            }
            ret[i] = p;
        }
        return ret;
    }

    /** writes Cartesian positions back (as internal ones if this frame is internal) */
    public void setPosDouble(double[][] pos) {
        double[][] vec = cart ? null : cellVectors();
        // Only min(pos.length, atom count) atoms are set; extra rows or atoms are left alone.
        for (int i = 0; i < pos.length && i < atomList.size(); i++) {
            double[] p = pos[i];
            if (p != null && vec != null) {
                p = toInternal(p, vec);
            }
            atomList.getAtomAt(i).setPos(p);
        }
    }

    private double[][] cellVectors() {
        // May fill the CELL_VEC slot as a side effect.
        if (cell[Cell.CELL_VEC] == null && cell[Cell.CELL_ABC] != null) {
            convertCell(Cell.CELL_VEC);
        }
        return getCellDouble(Cell.CELL_VEC);
    }

    /** one row per atom; a row is null when the atom has no force */
    public double[][] getForceDouble() {
        double[][] ret = new double[atomList.size()][];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = atomList.getAtomAt(i).getForceDouble();
        }
        return ret;
    }

    public String[] getElements() {
        String[] ret = new String[atomList.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = atomList.getAtomAt(i).getElementName();
        }
        return ret;
    }

    public TaggedString[][] getAuxils() {
        TaggedString[][] ret = new TaggedString[atomList.size()][];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = atomList.getAtomAt(i).getAuxil();
        }
        return ret;
    }

    /** starts recording what happens to the atoms, until finalizeState */
    public void saveState() {
        // Replaces any recording still open; the baseline is the atom count now.
        atomState = new AtomStateList(atomList.size());
        atomList.setState(atomState);
    }

    public void finalizeState() {
        atomState = null;
        atomList.setState(null);
    }

    /** null when no saveState is open */
    public AtomStateList getAtomState() {
        return atomState;
    }

    public void nullify() {
        if (atomList != null) {
            atomList.nullify();
        }
        cell = new Cell[2];
        chargeDensities = null;
        atomState = null;
    }
}
