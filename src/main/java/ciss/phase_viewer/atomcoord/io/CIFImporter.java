/*
 * Loads crystal structures from CIF files into one AtomCoords with Cartesian positions in
 * ångström. When options are requested, createOptionsPanel runs first. It picks the data block
 * and, where symmetry must come from an International Tables number with several settings, the
 * setting. Both are stored in fields that getAtomCoordsFrom later reads. getAtomCoordsFrom parses
 * the chosen block through Pmodel, builds the space group and lattice, and asks whether to strip
 * digits from atom labels. It then converts each fractional position to Cartesian using the cell
 * vectors, and returns null after any Pmodel failure.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.AtomList;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.atomcoord.pmodel.Cif;
import ciss.phase_viewer.atomcoord.pmodel.Pmodel;
import ciss.phase_viewer.atomcoord.pmodel.PmodelException;
import ciss.phase_viewer.atomcoord.pmodel.SpaceGroup;
import ciss.phase_viewer.mainpanel.Desk;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

public class CIFImporter implements Importer {
    private Logger logger = Logger.getLogger(CIFImporter.class.getName());

    /**
     * Returns null when Pmodel cannot read the titles; createOptionsPanel handles null the same
     * way as a file with no data blocks.
     */
    private String[] getCIFBlockTitles(String cifFile) {
        try {
            return Cif.getDataBlockTitle(cifFile);
        } catch (PmodelException e1) {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Reads block selectedData, derives symmetry and lattice, then fills a single AtomCoords; the
     * result is either a one-element array or null.
     */
    public AtomCoords[] getAtomCoordsFrom(String fileName) {
	logger.info("parsing cif file... " + fileName);	
	Pmodel pmodel = new Pmodel();
	try {
	    pmodel.readCIF(fileName, selectedData);
	} catch (PmodelException e1) {
	    e1.printStackTrace();
	    logger.error("failed to read CIF : " + fileName);
	    return null;
	}

	// More than one symmetry-equivalent position in the CIF builds the space group from those
	// positions. Otherwise a positive International Tables number is used together with
	// selectedChoice. With neither, nothing can be placed, so null is returned.
	if (pmodel.getNumSymmetryEquivPosInCif()>1) {
	    try {
		pmodel.makeSpaceGroup();
	    } catch (PmodelException e) {
		logger.error("failed to generate space group from CIF : " + fileName);
		return null;
	    }
	} else if (pmodel.getIntTablesNum()>0) {
	    try {
		pmodel.makeSpaceGroup(selectedChoice);
	    } catch (PmodelException e) {
		logger.error("failed to generate space group from CIF : " + fileName);
		return null;
	    }
	} else {
	    logger.error("cannot detect symmetry informations");
	    return null;
	}
	try {
	    pmodel.makeLattice();
	} catch (PmodelException e) {
	    e.printStackTrace();
	    logger.error("failed to generate lattice from CIF : " + fileName);
	    return null;
	}
	
	// Each symbol is indexed like the rows of getInternalPosition; the atom loop below reads both
	// up to getNumberOfAtoms.
	String[] symbols = pmodel.getSymbol();

	boolean hasNumbers = false;
	for (int i=0; i<symbols.length; i++) {
	    // A single label containing a digit, such as "Fe1", is enough to offer stripping for every
	    // atom.
	    if (symbols[i].matches(".*\\d+.*")) {
		hasNumbers = true;
		break;
	    }
	}

	boolean strip = false;
	if (hasNumbers) {
	    // Stripping happens only on an explicit Yes; No or closing the dialog keeps the labels
	    // unchanged.
	    strip = 
		JOptionPane.showInternalConfirmDialog(Desk.getDesktop().getSelectedFrame(),
			"strip numbers from symbol?", "strip numbers", 
						      JOptionPane.YES_NO_OPTION,
						      JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}
	
        AtomCoords coords = new AtomCoords();
        coords.isCart(true);
        coords.setUnit(AtomCoords.ANGSTROM);

        AtomList list = coords.getAtomList();

	double[][] cellVec = pmodel.getCellVec();

	double[] av = new double[3];
	double[] bv = new double[3];
	double[] cv = new double[3];
	
        // Rows of cellVec are the a, b and c vectors; they are copied out because Cell takes three
        // separate arrays.
        for (int i=0; i<3; i++){
	    av[i] = cellVec[0][i];
	    bv[i] = cellVec[1][i];
	    cv[i] = cellVec[2][i];
	}
	
        Cell cellv = new Cell(av, bv, cv);
	    
        coords.setCell(cellv);

	int NumAt = pmodel.getNumberOfAtoms();

	double[][] fposs = pmodel.getInternalPosition();
	for (int i=0;i<fposs.length;i++) {
	    logger.debug("fractional pos " + i + " " + fposs[i][0] + ", "
			    + fposs[i][1] + ", " +  fposs[i][2]);
	}
	
	for(int i=0; i<NumAt; i++) {
	    String element = symbols[i];
	    if (strip) {
		// Keeps what comes before the first digit run, then what comes before any "(". For
		// example, "Fe12" becomes "Fe" and "O(a)" becomes "O".
		element = element.split("\\d+")[0].split("\\(")[0];
	    }

	    logger.debug("atom :" + i + " name: " +element);
	    double[] cpos = new double[3];

	    // Cartesian position equals the sum of fractional coordinate times cell vector. With a =
	    // (4,0,0), b = (0,5,0) and fractional (0.5, 0.2, 0), the result is (2, 1, 0).
	    for (int j=0; j<3; j++) {
		cpos[j] = 0.;
		for (int k=0; k<3; k++) {
		    cpos[j] += cellVec[k][j]*fposs[i][k];
		}
	    }
	    Atom at = new Atom(element, cpos);
	    
            list.addAtom(at);
	}
	logger.debug(list);
	
        return new AtomCoords[] { coords };
    }

    public String getType() {
	return "CIF";
    }

    public FileFilter getFileFilter() {
	return new CIFFileFilter();
    }

    /**
     * Accepts directories so that the chooser can browse, plus any name ending in ".cif" in any
     * case, because the name is lower-cased first.
     */
    class CIFFileFilter extends FileFilter {
	public boolean accept(File f) {
	    if (f.isDirectory()) {
		return true;
	    }
	    String fileName = f.getName().toLowerCase();
	    if (fileName != null) {
		if (fileName.endsWith(".cif")) {
		    return true;
		} else {
		    return false;
		}
	    }
	    return false;
	}
	public String getDescription() {
	    return "Crystallographic Information File (*.cif)";
	}
    }

    public boolean hasOptions() {
	return true;
    }

    /**
     * One-based index of the data block passed to readCIF, set to 0 when no block titles are
     * found; selectedChoice is the zero-based setting used only by the International-Tables path.
     */
    private int selectedData = 1;
    private int selectedChoice = 0;

    /**
     * Must run before getAtomCoordsFrom for the picks to apply; otherwise the defaults of 1 and 0
     * are used. Every path, including a failed read, ends by calling
     * listener.propertyChange(null).
     */
    public void createOptionsPanel(boolean isheavy, PropertyChangeListener listener, String fileName) {
	// if there are multi data_ block in the CIF, ask which to read
	String[] titles = getCIFBlockTitles(fileName);
	
	if (titles ==null || titles.length==0) {
	    selectedData = 0;
	} else if (titles.length ==1 ) {
	    selectedData = 1;
	} else {
	    Object ret = JOptionPane.showInternalInputDialog(Desk.getDesktop().getSelectedFrame(),
			"select data","select data",
			JOptionPane.INFORMATION_MESSAGE, null,
			titles,
			titles[0]);
	    
	    if (ret != null) {
		for (int i=0;i<titles.length;i++) {
		    // Identity comparison works because the dialog hands back one of the very title
		    // objects it was given; a cancelled dialog leaves the previous selectedData.
		    if (titles[i]==ret) {
			selectedData = i+1;
		    }
		}
	    }
	}


	Pmodel pmodel = new Pmodel();
	try {
	    pmodel.readCIF(fileName, selectedData);
	} catch (PmodelException e1) {
	    e1.printStackTrace();
	    listener.propertyChange(null);
	    return;
	}

	// if no symmetry equiv. entry is found, check choice
	if (pmodel.getNumSymmetryEquivPosInCif()<=1 && pmodel.getIntTablesNum()>0) {
	    int maxChoice = SpaceGroup.getMaxChoice(pmodel.getIntTablesNum());
	    if (maxChoice>1) {
		Integer[] choices = new Integer[maxChoice];
		for (int i=0;i<maxChoice;i++) {
		    // Offers settings 0 through maxChoice-1, which matches the zero-based selectedChoice.
		    choices[i] = new Integer(i);
		}
		Object ret = JOptionPane.showInternalInputDialog(Desk.getDesktop().getSelectedFrame(),
			"select choice","select choice",
			JOptionPane.INFORMATION_MESSAGE, null,
			choices,
			choices[0]);
		if (ret != null) {
		    selectedChoice = ((Integer) ret).intValue();
		}
	    }
	}
	
	listener.propertyChange(null);
	return;
    }

    public void setOptions(HashMap options) {
    }

    /**
     * Directories are rejected here, although the filter accepts them for browsing.
     */
    public boolean isImportable(String fileName) {
	if (new File(fileName).isDirectory()) {
	    return false;
	} else {
	    return getFileFilter().accept(new File(fileName));
	}
    }
}
