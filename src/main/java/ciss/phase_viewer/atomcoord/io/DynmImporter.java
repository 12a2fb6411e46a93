package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;

import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * Imports the calculation program's F_DYNM file (nfdynm.data): after the # header (cell vectors,
 * natm, the species of each atom, the species names) each "cps and forc at" block is one frame of
 * natm lines "number x y z fx fy fz", Cartesian in Bohr, the force in Hartree/Bohr. Every frame is
 * handed on Cartesian in Angstrom, its atoms carrying their forces.
 */
public class DynmImporter implements Importer {

    private Logger logger = Logger.getLogger(DynmImporter.class.getName());

    private static final String TYPES = "(natm->type)", NAMES = "(speciesname)", STEP = "cps and forc";

    public AtomCoords[] getAtomCoordsFrom(String fileName) {
        String[][] vec = new String[3][];
        int natm = 0;
        Vector types = new Vector();
        HashMap names = new HashMap();
        boolean inTypes = false;
        Vector frames = new Vector();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(fileName));
            String line;
            while ((line = reader.readLine()) != null) {
                String h = line.trim();
                if (h.startsWith("#")) {
                    h = h.substring(1).trim();
                    if (h.matches("[abc]_vector\\s*=.*")) {
                        // The letter picks the row: a to 0, b to 1, c to 2.
                        vec[h.charAt(0) - 'a'] = numbers(h.substring(h.indexOf('=') + 1).trim().split("\\s+"), 0);
                    } else if (h.startsWith("ntyp")) {
                        // Takes the token after "natm": "ntyp = 2 natm = 8" gives 8. The types
                        // block depends on natm being read first.
                        natm = Integer.parseInt(h.substring(h.indexOf("natm")).split("[\\s=]+")[1]);
                    } else if (h.startsWith(NAMES)) {
                        String[] w = h.substring(NAMES.length()).split(":");
                        names.put(w[0].trim(), w[1].trim());
                    } else if (h.startsWith(TYPES) || inTypes && h.length() > 0) {
                        // the species numbers of the atoms may run over several lines
                        types.addAll(Arrays.asList(h.replace(TYPES, "").trim().split("\\s+")));
                        // Collecting continues over later non-empty # lines until natm species
                        // numbers are held.
                        inTypes = types.size() < natm;
                    }
                } else if (h.startsWith(STEP)) {
                    // A frame needs the cell vectors and types from the header above it.
                    AtomCoords coords = new AtomCoords();
                    coords.setCell(new Cell(vec[0], vec[1], vec[2]));
                    for (int i = 0; i < natm; i++) {
                        // A file ending inside a frame gives null here; the exception below then
                        // drops every frame.
                        String[] w = reader.readLine().trim().split("\\s+");
                        // the element without a suffix such as the 1 of Si1, as CIFImporter strips its labels
                        String element = ((String) names.get(types.get(i))).split("\\d+")[0];
                        Atom atom = new Atom(element, numbers(w, 1));
                        // convert below rescales positions and cell; the forces stay as read, in
                        // Hartree/Bohr.
                        atom.setForce(numbers(w, 4));
                        coords.getAtomList().addAtom(atom);
                    }
                    // Cartesian Bohr to Angstrom, as the cube reader converts
                    coords.convert(AtomCoords.CARTESIAN_FLAG | AtomCoords.BOHR_FLAG, AtomCoords.ANGSTROM_FLAG);
                    frames.add(coords);
                }
            }
        } catch (Exception e) {
            // Any parse error discards every frame read so far.
            logger.error("failed to parse: " + fileName, e);
            return null;
        } finally {
            try {
                // reader is null when the file could not be opened; the empty catch absorbs that.
                reader.close();
            } catch (Exception exc) {
            }
        }
        AtomCoords[] ret = new AtomCoords[frames.size()];
        frames.copyInto(ret);
        return ret;
    }

    /** the three numbers from w[from]; throws when one does not parse */
    private static String[] numbers(String[] w, int from) {
        String[] ret = new String[3];
        for (int j = 0; j < 3; j++) {
            // Parsing and printing again normalises the notation, for example "1.50E+00" becomes
            // "1.5".
            ret[j] = String.valueOf(Double.parseDouble(w[from + j]));
        }
        return ret;
    }

    public String getType() {
        return "F_DYNM file";
    }

    public FileFilter getFileFilter() {
        return new DynmFileFilter();
    }

    public boolean hasOptions() {
        return false;
    }

    public void createOptionsPanel(boolean isheavy, PropertyChangeListener listener, String fileName) {
    }

    public void setOptions(HashMap options) {
    }

    public boolean isImportable(String fileName) {
        // Any file but a directory is offered here, whatever its name or content.
        return !new File(fileName).isDirectory();
    }
}
