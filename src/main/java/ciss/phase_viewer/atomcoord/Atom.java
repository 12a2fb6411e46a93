/*
 * Represents one atom as an element name, three coordinates kept as strings, optional force
 * strings and a list of tagged auxiliary properties, plus flags that mark boundary, sublattice and
 * inversion-symmetry copies. String coordinates are rewritten on entry so that exponent markers d
 * or D become e or E, which lets getDouble and epsilonEquals parse them later. getXMLElement
 * writes an <atom> element and createFrom reads one back, and unknown child tags become auxiliary
 * properties. equals compares element names ignoring case and coordinates within a fixed
 * tolerance, so AtomList lookups by atom match any atom at the same spot.
 */
package ciss.phase_viewer.atomcoord;

import ciss.phase_viewer.common.TaggedString;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class Atom {

    private static Logger logger = Logger.getLogger(Atom.class.getName());
    /**
     * element name
     */
    private String elementName = "";

    /**
     * position in 3D space
     */
    private String[] pos;

    /**
     * auxiliary info
     */
    private TaggedString[] auxil;

    /**
     * forces on atom
     */
    private String[] force;

    /**
     * is atom in non central unit cell ?
     */
    private boolean boundary = false;

    /**
     * Keeps the given array itself after rewriting its entries in place, so the caller's array
     * changes too; e.g. {"1.5D+02","0d0","2.0"} becomes {"1.5E+02","0e0","2.0"}.
     */
    public Atom(String elementName, String[] pos) {
        this.elementName = elementName;
        for (int i = 0; i < pos.length; i++) {
            // Every d or D in the string is replaced, not just one that sits in an exponent.
            pos[i] = pos[i].replaceAll("d", "e").replaceAll("D", "E");
        }
        this.pos = pos;
    }

    /**
     * 
     * @param elementName String
     * @param pos String[]
     * @param force String[]
     */
    public Atom(String elementName, String[] pos, String[] force) {
        // Position handling is the same as above; the force array is stored as given, without the
        // exponent rewrite, and getForceDouble parses it later.
        this.elementName = elementName;
        for (int i = 0; i < pos.length; i++) {
            pos[i] = pos[i].replaceAll("d", "e").replaceAll("D", "E");
        }
        this.pos = pos;
        this.force = force;
    }

    /**
     * 
     * @param elementName String
     * @param pos String[]
     * @param auxil TaggedString[]
     */
    public Atom(String elementName, String[] pos, TaggedString[] auxil) {
        this.elementName = elementName;
        for (int i = 0; i < pos.length; i++) {
            pos[i] = pos[i].replaceAll("d", "e").replaceAll("D", "E");
        }
        this.pos = pos;
        // The auxiliary array is adopted by reference, so later setAuxil merges that call setValue
        // also change the caller's TaggedString objects.
        this.auxil = auxil;
    }

    /**
     * Reads exactly the first three values and stores their Double string form, e.g. 0.0001
     * becomes "1.0E-4"; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public Atom(String elementName, double[] pos, TaggedString[] auxil) {
        this.elementName = elementName;
        this.pos = new String[3];
        for (int i = 0; i < 3; i++) {
            this.pos[i] = String.valueOf(pos[i]);
        }
        this.auxil = auxil;
    }

    /**
     * The sublattice flag feeds isVirtualAtom and is copied by getCopy; savesublat is only stored
     * here and returned by saveSubLatticeAtom().
     */
    private boolean issublat = false;
    private boolean savesublat = false;

    public boolean isSubLatticeAtom() {
        return issublat;
    }

    public void saveSubLatticeAtom(boolean savesublat) {
        this.savesublat = savesublat;
    }

    public boolean saveSubLatticeAtom() {
        return savesublat;
    }

    /**
     * set if this is a sublattice atom
     * @param issublat boolean
     */
    public void isSubLatticeAtom(boolean issublat) {
        this.issublat = issublat;
    }

    // virtual atoms = sublattice atoms + boundary atoms
    public boolean isVirtualAtom() {
        // AtomList.getRealNumAt counts only the atoms for which this returns false.
        return issublat || boundary;
    }


    public Atom(String elementName, double[] pos) {
        this.elementName = elementName;
        this.pos = new String[3];
        for (int i = 0; i < 3; i++) {
            this.pos[i] = String.valueOf(pos[i]);
        }
    }

    /**
     * 
     * @param elementName String
     * @param pos String[]
     * @param aux Vector
     */
    public Atom(String elementName, String[] pos, Vector aux) {
        this.elementName = elementName;
        for (int i = 0; i < pos.length; i++) {
            pos[i] = pos[i].replaceAll("d", "e").replaceAll("D", "E");
        }
        this.pos = pos;
        // Vector.copyInto needs every element to be a TaggedString, otherwise it throws
        // ArrayStoreException; a null vector leaves auxil null.
        if (aux != null) {
            this.auxil = new TaggedString[aux.size()];
            aux.copyInto(this.auxil);
        }
    }

    public Atom(String elementName, double[] pos, Vector aux) {
        this.elementName = elementName;
        this.pos = new String[3];
        for (int i = 0; i < 3; i++) {
            this.pos[i] = String.valueOf(pos[i]);
        }
        // Unlike the String[] variant, elements that are not TaggedString are skipped and leave a
        // null slot, so the array length still equals aux.size().
        if (aux != null) {
            this.auxil = new TaggedString[aux.size()];
            for (int i = 0; i < aux.size(); i++) {
                try {
                    this.auxil[i] = (TaggedString) aux.elementAt(i);
                }
                catch (ClassCastException cce) {}
            }
        }
    }

    /**
     * 
     * @return Atom
     */
    public Atom getCopy() {
        // Builds an independent atom. The name, the coordinate strings and each auxiliary entry
        // whose tag and value are non-null are duplicated, and entries that lack either become
        // null slots. The force array is handed over by reference, not copied. The boundary,
        // sublattice and inversion-symmetry flags carry over; savesublat and the valence count do
        // not, so the copy reports -1 valence electrons.
        String elembuf = new String(elementName);
        // Only the first three coordinates are copied, so pos must hold at least three entries.
        String posbuf[] = new String[3];
        for (int i = 0; i < posbuf.length; i++) {
            posbuf[i] = new String(pos[i]);
        }
        TaggedString[] aubuf = null;
        if (auxil != null && auxil.length != 0) {
            aubuf = new TaggedString[auxil.length];
            for (int i = 0; i < aubuf.length; i++) {
                if (auxil[i] != null && auxil[i].getTag() != null && auxil[i].getValue() != null) {
                    aubuf[i] = new TaggedString(auxil[i].getTag(), auxil[i].getValue());
                }
            }
        }
        // This constructor reruns the d-to-e rewrite on posbuf, which changes nothing in strings
        // that are already rewritten.
        Atom ret = new Atom(elembuf, posbuf, aubuf);
        ret.setForce(force);
        ret.isBoundaryAtom(this.isBoundaryAtom());
        ret.isSubLatticeAtom(this.isSubLatticeAtom());
        ret.isInvSymAtom(isInvSymAtom);
        return ret;
    }

    /**
     * Package-private inversion-symmetry flag, set through isInvSymAtom(boolean) and carried over
     * by getCopy.
     */
    boolean isInvSymAtom = false;

    public boolean isInvSymAtom() {
        return isInvSymAtom;
    }

    public void isInvSymAtom(boolean isInvSymAtom) {
        this.isInvSymAtom = isInvSymAtom;
    }


    /**
     * is atom part of boundary atom list
     * @return boolean
     */
    public boolean isBoundaryAtom() {
        return boundary;
    }

    /**
     * set if this is an boundary atom
     * @param boundary boolean
     */
    public void isBoundaryAtom(boolean boundary) {
        this.boundary = boundary;
    }

    /* number of valence electrons */
    private int numValenceElectrons = -1;

    /**
     * The count stays -1 until this is called, and getCopy does not transfer it.
     */
    public void setNumValenceElectrons(int numValenceElectrons) {
        this.numValenceElectrons = numValenceElectrons;
    }

    public int getNumValenceElectrons() {
        return numValenceElectrons;
    }

    /**
     * 
     * @return String
     */
    public String getElementName() {
        return elementName;
    }

    /**
     * 
     * @param elementName String
     */
    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    /**
     * returns null if there are no individual forces on this atom
     * @return String[]
     */
    public String[] getForce() {
        // The stored array itself is returned, so changing its entries changes this atom's forces.
        return force;
    }

    public double[] getForceDouble() {
        // Returns null when there are no forces, when there are fewer than three, or when any of
        // the first three fails to parse; e.g. {"0.1","x","0.2"} gives null. Forces skip the
        // d-to-e rewrite, so a value such as 1.0d-3 fails here.
        if (force != null && force.length >= 3) {
            double[] ret = new double[3];
            for (int i = 0; i < 3; i++) {
                try {
                    ret[i] = Double.parseDouble(force[i]);
                }
                catch (Exception exc) {
                    return null;
                }
            }
            return ret;
        }
        return null;
    }


    public void setForce(String[] force) {
        this.force = force;
    }

    /**
     * 
     * @return String[]
     */
    public String[] getPos() {
        // Returns the stored array, not a copy; setPos(double[]) writes into this same array.
        return pos;
    }

    /**
     * 
     * @return double[]
     */
    public double[] getDouble() {
        // Parses the first three coordinates. If any of them is not a number, it logs a warning
        // and returns null, which epsilonEquals treats as not equal. Parsing succeeds on d
        // exponents because every String entry point has already turned them into e.
        double[] ret = new double[3];
        for (int i = 0; i < 3; i++) {
            try {
                ret[i] = Double.parseDouble(pos[i]);
            }
            catch (NumberFormatException nfe) {
                logger.warn("failed to get 'double' representation for atom coords.");
                return null;
            }
        }
        return ret;
    }

    /**
     * Sets the position of the atom
     * @param pos String[]
     */
    public void setPos(String pos[]) {
        // Rewrites the given array in place and then adopts it, replacing the previous array
        // object.
        for (int i = 0; i < pos.length; i++) {
            pos[i] = pos[i].replaceAll("d", "e").replaceAll("D", "E");
        }
        this.pos = pos;
    }

    public void setPos(double[] pos) {
        // Null input or input with fewer than three values is ignored. The values are written into
        // the existing pos array, not a new one, so anyone holding the array from getPos sees the
        // change; e.g. 0.5 is stored as "0.5".
        if (pos == null || pos.length < 3) {
            return;
        }
        logger.debug("setting pos: " + pos[0] + " " + pos[1] + " " + pos[2]);
        for (int i = 0; i < 3; i++) {
            this.pos[i] = Double.toString(pos[i]);
        }
    }

    /**
     * get all tagged strings not directly describing position, element type, forces
     * @return TaggedString[]
     */
    public TaggedString[] getAuxil() {
        return auxil;
    }

    /**
     * if there is a property with a certain name (tag) then corresponding value is
     * returned
     * @return String
     */
    public String getProperty(String key) {
        // The tag match ignores case and the first matching entry wins, e.g. the key "CHARGE"
        // finds the tag "charge". The result is null when there are no auxiliary entries or no
        // match.
        if (auxil == null) {
            return null;
        }
        for (int i = 0; i < auxil.length; i++) {
            if (auxil[i].getTag().equalsIgnoreCase(key)) {
                return auxil[i].getValue();
            }
        }
        return null;
    }

    /**
     * properties with matching tags get the new values, the others are appended
     * @param auxil_ TaggedString[]
     */

    public void setAuxil(TaggedString[] auxil_) {
        // An incoming entry whose tag equals an existing tag (case-sensitive, unlike getProperty)
        // overwrites that entry's value in place. Unmatched entries are appended in their incoming
        // order. Example: existing a=1, b=2 merged with b=5, c=3 gives a=1, b=5, c=3. A null or
        // empty input changes nothing, and when this atom has no entries yet the incoming array is
        // adopted as it is.
        if (auxil_ == null || auxil_.length == 0) {
            return;
        }
        if (auxil == null || auxil.length == 0) {
            auxil = auxil_;
        }
        else {
            /* only update if ids match, else add tagged strings */
            Vector additionals = new Vector();
            // Only references are copied, so setValue below changes the very TaggedString objects
            // that auxil holds.
            TaggedString[] tmp = new TaggedString[auxil.length];
            /* copy old arrays */
            for (int i = 0; i < tmp.length; i++) {
                tmp[i] = auxil[i];
            }
            for (int j = 0; j < auxil_.length; j++) {
                boolean exi = false;
                // The inner loop does not stop at the first hit, so every existing entry with that
                // tag receives the new value.
                for (int i = 0; i < tmp.length; i++) {
                    if (tmp[i].getTag().equals(auxil_[j].getTag())) {
                        tmp[i].setValue(auxil_[j].getValue());
                        exi = true;
                    }
                }
                if (!exi) {
                    additionals.addElement(auxil_[j]);
                }
            }
            /* if there are some additional tagged strings, update auxil */
            if (additionals.size() != 0) {
                auxil = new TaggedString[tmp.length + additionals.size()];
                for (int i = 0; i < tmp.length; i++) {
                    auxil[i] = tmp[i];
                }
                for (int i = 0; i < additionals.size(); i++) {
                    auxil[i + tmp.length] = (TaggedString) additionals.get(i);
                }
            }
            else {
                auxil = tmp;
            }
        }
    }

    public void setAuxil(Vector aux) {
        // Converts the vector and applies the same merge; copyInto needs TaggedString elements,
        // and an empty vector becomes an empty array, which the array version ignores.
        if (aux == null) {
            return;
        }
        TaggedString[] tmpauxil = new TaggedString[aux.size()];
        aux.copyInto(tmpauxil);
        setAuxil(tmpauxil);
    }

    /**
     * <atom> tag with children element, position, force, <anytaggedstring>
     * @return Element
     */
    public Element getXMLElement() {

        // Produces, for example,
        // <atom><element>Si</element><posx>0.0</posx><posy>0.5</posy><posz>0.5</posz></atom>, with
        // the force children and one child per auxiliary entry added after it. Coordinates and
        // forces are written only when at least three entries exist.
        Element atom = new Element("atom");
        Element elemname = new Element("element").setText(elementName);
        atom.addContent(elemname);
        /* xyz coords */
        if (pos != null && pos.length >= 3) {
            Element elex = new Element("posx").setText(pos[0]);
            Element eley = new Element("posy").setText(pos[1]);
            Element elez = new Element("posz").setText(pos[2]);
            atom.addContent(elex);
            atom.addContent(eley);
            atom.addContent(elez);
        }
        if (force != null && force.length >= 3) {
            Element forcx = new Element("forcx").setText(force[0]);
            Element forcy = new Element("forcy").setText(force[1]);
            Element forcz = new Element("forcz").setText(force[2]);
            atom.addContent(forcx);
            atom.addContent(forcy);
            atom.addContent(forcz);
        }
        /* get other tagged strings */
        if (auxil != null && auxil.length != 0) {
            for (int i = 0; i < auxil.length; i++) {
                // Entries with a blank value are left out. Each tag becomes an element name, so it
                // must be a legal XML name or JDOM rejects it.
                if (auxil[i].getValue().trim().length() != 0) {
                    Element aux = new Element(auxil[i].getTag()).setText(auxil[i].getValue());
                    atom.addContent(aux);
                }
            }
        }
        return atom;
    }

    /**
     * atom must have at least element name and coordinates
     * @param atom Element
     * @return Atom
     */
    public static Atom createFrom(Element atom) {
        // Inverse of getXMLElement. Children are matched by exact name, a repeated name keeps its
        // last value, and every other child becomes an auxiliary TaggedString with trimmed text.
        // Returns null and logs an error unless the element name and all three coordinates are
        // present; forces are set only when all three components exist.
        Atom ret = null;
        List list = atom.getChildren();
        /* container */
        String ele = null;
        String px = null, py = null, pz = null;
        String forcx = null, forcy = null, forcz = null;

        Vector auxvector = new Vector();

        for (int i = 0; i < list.size(); i++) {
            Element element = (Element) list.get(i);
            String ident = element.getName().trim();
            if (ident.equals("element")) {
                ele = element.getValue().trim();
            }
            /* coordinates */
            else if (ident.equals("posx")) {
                px = element.getValue().trim();
            }
            else if (ident.equals("posy")) {
                py = element.getValue().trim();
            }
            else if (ident.equals("posz")) {
                pz = element.getValue().trim();
            }
            /* forces */
            else if (ident.equals("forcx")) {
                forcx = element.getValue().trim();
            }
            else if (ident.equals("forcy")) {
                forcy = element.getValue().trim();
            }
            else if (ident.equals("forcz")) {
                forcz = element.getValue().trim();
            }
            else {
                /* auxiliary info */
                TaggedString tag = new TaggedString(ident, element.getValue().trim());
                auxvector.addElement(tag);
            }
        }
        /* some basic info is needed here */
        if (ele != null && px != null && py != null && pz != null) {
            // The String[] constructor applies the d-to-e rewrite to the read coordinates here.
            ret = new Atom(ele, new String[] {
                           px, py, pz});
        }
        if (ret == null) {
            logger.error("invalid atom");
            return null;
        }
        if (forcx != null && forcy != null && forcz != null) {
            ret.setForce(new String[] {
                         forcx, forcy, forcz});
        }
        if (auxvector.size() != 0) {
            // The new atom has no auxiliary entries yet, so the merge adopts the collected ones as
            // they are, and repeated auxiliary tags stay as separate entries.
            ret.setAuxil(auxvector);
        }
        return ret;
    }

    /**
     * releases all references held by this atom
     */
    public void nullify() {
        // Flags and the valence count are kept. toString, getDouble and getCopy dereference pos,
        // so they must not be called on this atom afterwards.
        elementName = null;
        pos = null;
        auxil = null;
        force = null;
    }

    public String toString() {
        String ret = "";
        // Needs pos with at least three entries; auxiliary entries that lack a tag or value are
        // skipped.
        ret = "symbol: " + elementName + " x: " + pos[0] + " y: " + pos[1] + " z: " + pos[2];
        if (auxil != null) {
            for (int i = 0; i < auxil.length; i++) {
                if (auxil[i] != null && auxil[i].getTag() != null && auxil[i].getValue() != null) {
                    ret = ret + " " + auxil[i].getTag() + ": " + auxil[i].getValue();
                }
            }
        }
        return ret;
    }

    /* atoms are equal if element and coordinates match within epsilon */
    public boolean equals(Object obj) {
        // Because equality goes by value, LinkedList.indexOf and remove(Object) in AtomList find
        // the first atom at the same spot, not necessarily this object.
        if (obj == this) {
            return true;
        }

        if (! (obj instanceof Atom)) {
            return false;
        }
        return epsilonEquals((Atom) obj);
    }

    /**
     * Absolute tolerance applied to each axis separately, in the same units as the coordinate
     * strings.
     */
    private double epsilon = 1e-7;

    /**
     * Example with epsilon 1e-7: Si at (0, 0, 0) and si at (5e-8, 0, 0) are equal, and moving x to
     * 2e-7 makes them differ. Unparseable coordinates on either side give false, and the
     * argument's element name must be non-null.
     */
    public boolean epsilonEquals(Atom atom) {
        if (atom == null) {
            return false;
        }
        double[] mypos = getDouble();
        double[] frompos = atom.getDouble();
        if (mypos == null || frompos == null) {
            return false;
        }
        String elem = atom.getElementName();
        return (Math.abs(mypos[0] - frompos[0]) < epsilon
                && Math.abs(mypos[1] - frompos[1]) < epsilon
                && Math.abs(mypos[2] - frompos[2]) < epsilon
                && elem.equalsIgnoreCase(elementName));
    }

}
