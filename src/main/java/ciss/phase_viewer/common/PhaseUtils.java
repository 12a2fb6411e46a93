/*
 * Sets up default inputs for the calculation from either an input interface or an AtomCoords: the
 * unit cell, the reciprocal lattice, whether ultra-soft pseudopotentials are used, a band count
 * and a k-point mesh. Both band-count paths reduce their source to a list of element names,
 * optionally with per-atom weights, and pass it to getNumBandsSub. getNumBandsSub reads valence
 * electron counts from the first data line of matching files in the default pseudopotential
 * directory. The reciprocal-lattice path builds on getCellFrom. checkNumBands combines two band
 * counts into a user dialog. All methods are static and share only the logger.
 */
package ciss.phase_viewer.common;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.AtomList;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.atomcoord.symmetry.BravaisLattice;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * utility class to aid setting up atomCoord inputs.
 * provides functions to obtain default band number and kpoint mesh from atomcoords or 
 * an input interface.
 */
public class PhaseUtils{
    private static Logger logger = Logger.getLogger(PhaseUtils.class.getName());
    private PhaseUtils(){}
    
    /**
     * Prefers the three explicit vectors of structure.unit_cell and falls back to a, b, c, alpha,
     * beta and gamma only when a_vector is blank. A number that fails to parse makes the method
     * return null.
     */
    public static Cell getCellFrom(InputInterface input){
	input.selectRoot();
	input.selectBlock("structure.unit_cell");
	String avec = input.getPrimitiveEntry("a_vector").getValue();
	String bvec = input.getPrimitiveEntry("b_vector").getValue();
	String cvec = input.getPrimitiveEntry("c_vector").getValue();
	String a = "", b = "", c = "", alpha = "", beta = "", gamma = "";
	if(avec.trim().length() == 0){
	    a = input.getPrimitiveEntry("a").getValue();
	    b = input.getPrimitiveEntry("b").getValue();
	    c = input.getPrimitiveEntry("c").getValue();
	    alpha = input.getPrimitiveEntry("alpha").getValue();
	    beta = input.getPrimitiveEntry("beta").getValue();
	    gamma = input.getPrimitiveEntry("gamma").getValue();
	}
	// The selection goes back to root before any return, so callers find the input at the root on
	// every branch.
	input.selectRoot();
	
	if(avec.trim().length() != 0){
	    try{
		// Each vector string is split on whitespace and only its first three tokens are read.
		// Fewer tokens, or a token that is not a number, throws and gives null.
		String[] av = avec.split("\\s+");
		String[] bv = bvec.split("\\s+");
		String[] cv = cvec.split("\\s+");
		double[][] tmp = new double[3][3];
		for(int i = 0; i < 3; i++){
		    tmp[0][i] = Double.parseDouble(av[i]);
		    tmp[1][i] = Double.parseDouble(bv[i]);
		    tmp[2][i] = Double.parseDouble(cv[i]);
		}
		return new Cell(tmp[0], tmp[1], tmp[2]);
	    }catch(Exception exc){
		return null;
	    }
	}else{
	    try{
		double da = Double.parseDouble(a);
		double db = Double.parseDouble(b);
		double dc = Double.parseDouble(c);
		double dalpha = Double.parseDouble(alpha);
		double dbeta = Double.parseDouble(beta);
		double dgamma = Double.parseDouble(gamma);
		Cell cel  = new Cell(da, db, dc, dalpha, dbeta, dgamma);
		// The lengths-and-angles cell goes through AtomCoords.convertCell(Cell.CELL_VEC), and the
		// CELL_VEC cell of that result is returned, not the cell built above.
		AtomCoords coo = new AtomCoords();
		coo.setCell(cel);
		coo.convertCell(Cell.CELL_VEC);
		return coo.getCell(Cell.CELL_VEC);
	    }catch(Exception exc){
		return null;
	    }
	}
    }
    
    /**
       obtain reciprocal lattice vector from input interface table.
       if lattice is BRAVAIS, it is used instead of from a, b, c.
     */
    public static double[][] getReciprocalLatticeFrom(InputInterface input){
	// This stays null unless the Bravais branch yields a lattice, and the null triggers the
	// fallback further down.
	double[][] cell = null;
	Cell ce = getCellFrom(input);
	if(ce == null){
	    return null;
	}
	// For Bravais input, the primitive lattice comes from the first two rows and the lattice
	// system. A CELL_VEC cell is converted to CELL_ABC first.
	if(BravaisLattice.isBravais(input)){
	    if(ce.getCellScheme() == Cell.CELL_VEC){
		AtomCoords coord = new AtomCoords();
		coord.setCell(ce);
		coord.convertCell(Cell.CELL_ABC);
		ce = coord.getCell(Cell.CELL_ABC);
	    }
	    double[][] dcell = ce.getDouble();
	    // Only rows 0 and 1 of the CELL_ABC cell are passed on, together with the lattice system
	    // read from the same input.
	    BravaisLattice blat = BravaisLattice.getBravaisLattice(dcell[0][0], dcell[0][1], dcell[0][2],
								   dcell[1][0], dcell[1][1], dcell[1][2],
								   BravaisLattice.getLatticeSystemFrom(input));
	    if(blat != null){
		double[][] prim = blat.getPrimitiveLatticeVector();
		Cell tmpcell = new Cell(prim[0], prim[1], prim[2]);
		cell = tmpcell.getReciprocalLattice();
	    }
	}
	
	// This branch is reached for non-Bravais input, or when getBravaisLattice returns null. The
	// reciprocal lattice is then taken directly from the cell read from the input.
	if(cell == null){
	    cell = ce.getReciprocalLattice();
	    if(cell != null){
		for(int i = 0; i < 3; i++){
		    logger.debug("reclat " + cell[i][0] + ", " + cell[i][1] + ", " + cell[i][2]);
		}
	    }
	}
	return cell;
    }
    
    public static double[][] getReciprocalLatticeFrom(AtomCoords coords){
	double[][] cell = new double[3][3];
	try{
	    // Only the first cell of the returned array is used. Any exception, such as an empty
	    // array, logs an error and returns null.
	    Cell ce = coords.getCell()[0];
	    cell = ce.getReciprocalLattice();
	}catch(Exception exc){
	    logger.error("failed to obtain cell.");
	    return null;
	}
	return cell;
    }
    
    /**
       check if atomcoords contains system where ultra-soft pseudo-potential
       are used.
    */
    public static boolean hasUSPP(AtomCoords coords){
	// Collects each atom's element name, duplicates included, and leaves deduplication to
	// hasUSPPSub.
	AtomList atomList = coords.getAtomList();
	Vector elemNames = new Vector();
	for(int i = 0; i < atomList.getNumAt(); i++){
	    Atom atom = atomList.getAtomAt(i);
	    elemNames.add(atom.getElementName());
	}
	
	return hasUSPPSub(elemNames);
    }


    /**
       check if STD_input contain system where ultra-soft pseudo-potential
       are used.
    */
    public static boolean hasUSPP(InputInterface input){
	//returns true if USPP is contained among the table elements.
	InputInterfaceTable table = input.getInputInterfaceTable("structure.atom_list.atoms");
	// Each table row is a String[], and the column named element supplies the name.
	int elem = table.getIndexFor("element");
	Vector dat = table.getTableData();
	Vector elemNames = new Vector();

	for(int i = 0; i < dat.size(); i++){
	    String ele = ((String[])dat.get(i))[elem];
	    elemNames.add(ele);
	}
	return hasUSPPSub(elemNames);
    }

    /**
       check if elemNames contains element for which ultra-soft
       pseudo-potential is used as of now.
    */
    private static boolean hasUSPPSub(Vector elemNames){
	// Returns false when the directory cannot be listed.
	File ppdir = new File(Utils.getDefaultPPDir());
	File[] ppfiles = ppdir.listFiles();
	Vector elements = Utils.removeDupli(elemNames);
	if(ppfiles == null) return false;
	
	for(int i = 0; i < elements.size(); i++){
	    for(int j = 0; j < ppfiles.length; j++){
		// A file name's text before its first underscore, followed by \d*, becomes a pattern. For
		// example, a prefix of Si matches Si, Si1 and Si12, but not Sib.
		String comp = ppfiles[j].getName().split("_")[0] + "\\d*";
		if(elements.get(i).toString().matches(comp)){
		    // A matching file counts as ultra-soft only when _us_ occurs exactly once in its name,
		    // so that split gives two parts. The first such file ends the search with true.
		    if(ppfiles[j].getName().split("_us_").length == 2){
			return true;
		    }
		}
	    }
	}
	return false;
    }
    
    /**
     * Passing a null weight makes each listed entry count once.
     */
    private static int getNumBandsSub(Vector elemNames, double factor){
	return getNumBandsSub(elemNames, null, factor);
    }

    /**
       obtain default number of bands from provided elemNames and weight.
     
       @param elemNames element name, for example : Si1, Si2
       @param weight weigth of each element
       @param factor defined as total num. of bands = num of electrons * 0.5 * factor.
     */
    private static int getNumBandsSub(Vector elemNames, Vector weight, double factor){
	// Returns -1 when removeDupli returns null or the pseudopotential directory cannot be listed.
	File ppdir = new File(Utils.getDefaultPPDir());
	File[] ppfiles = ppdir.listFiles();
	// The distinct names drive the file lookup, while the full elemNames list is kept for counting
	// per atom further down.
	Vector elements = Utils.removeDupli(elemNames);
	HashMap numElectrons = new HashMap();
	
	if(elements == null || ppfiles == null) return -1;

	for(int i = 0; i < elements.size(); i++){
	    String name = (String)elements.get(i);

	    // Files are scanned from last to first and the break stops at the first match, so each
	    // element takes the last matching file in listFiles order. That order is not specified by
	    // File.
	    for(int j = ppfiles.length - 1; j >= 0; j--){
		logger.debug("name: " + name);
		String comp = ppfiles[j].getName().split("_")[0] + "\\d*";
		
		if(name.matches(comp)){
		    BufferedReader reader = null;

		    try{
			reader = new BufferedReader(new FileReader(ppfiles[j]));
			String firstLine = "";

			// Lines starting with # or *, and blank lines, are skipped. The second whitespace
			// token of the first remaining line is stored as a string for that element. Reaching
			// end of file throws, is logged, and stores nothing.
			do{
			    firstLine = reader.readLine().trim();
			}while(firstLine.startsWith("#") || firstLine.startsWith("*") ||
			       firstLine.length() == 0);

			numElectrons.put(name, firstLine.split("\\s+")[1]);
		    }catch(Exception exc){
			exc.printStackTrace();
			logger.error("encountered error while reading ppfile " + name);
		    }finally{
			try{
			    reader.close();
			}catch(Exception exc2){}
		    }
		    break;
		}
	    }
	}
	
	// count number of electrons
	int numbands = 0;
	// Every entry is visited, duplicates included, so each atom adds its electron count times its
	// weight. Names with no stored count, or with a count that is not an integer, add nothing.
	for(int idx = 0; idx < elemNames.size(); idx++){
	    Object tmp = numElectrons.get(elemNames.get(idx));
	    int wei = 1;
	    
	    // Weights are matched to names by index. A missing entry, or one that is not an Integer,
	    // leaves the weight at 1.
	    if(weight != null && weight.size() > idx){
		try{
		    wei = ((Integer)weight.get(idx)).intValue();
		}catch(ClassCastException cce){}
	    }
	    
	    if(tmp != null && tmp.toString().trim().length() != 0){
		try{
		    numbands += Integer.parseInt(tmp.toString()) * wei;
		}catch(NumberFormatException nfe){
		    logger.error("invalid num. electrons :" + tmp.toString() +
				       " for element: " + elemNames.get(idx));
		}
	    }
	}
	
	// add one before halving
	numbands++;
	logger.debug("total number of valence electrons: " + numbands);
    	// One electron is added before halving. For example, two Si entries of 4 electrons with
    	// factor 1.2 give 8 + 1 = 9, and 9 * 0.5 * 1.2 = 5.4, which rounds to 5.
    	return new Long(Math.round(numbands * 0.5 * factor)).intValue();
    }

    public static int getNumBands(InputInterface input, boolean metallic, boolean spin, double factor){
	// Metallic input scales the given factor by 1.2, so the default of 1.2 becomes 1.44.
	if(metallic) factor = factor * 1.2; 
	Vector elemNames = new Vector();
	InputInterfaceTable atmtable = input.getInputInterfaceTable("structure.atom_list.atoms");
	int elemInd = atmtable.getIndexFor("element");
	int weiInd = atmtable.getIndexFor("weight");
	Vector data = atmtable.getTableData();
	Vector weight = new Vector();
	for(int i = 0; i < data.size(); i++){
	    String[] dat = (String[])data.get(i);
	    elemNames.add(dat[elemInd]);
	    // A row long enough to hold the weight column contributes its parsed Integer, or 1 if the
	    // value is not numeric. A shorter row also contributes 1, which keeps weight the same
	    // length as elemNames.
	    if(weiInd < dat.length){
		try{
		    weight.add(new Integer(dat[weiInd]));
		}catch(NumberFormatException nfe){
		    weight.add(new Integer(1));
		}
	    }else{
		weight.add(new Integer(1));
	    }
	}
	logger.debug("elemnames.size(): " + elemNames.size());
	logger.debug("size of atmtable: " + atmtable.getTableData().size());
	
	return getNumBandsSub(elemNames, weight, factor);
    }
	
    /**
       obtain default number of bands from an input interface table.
     */
    public static int getDefaultNumBands(InputInterface input, boolean metallic, boolean spin){
        return getNumBands(input, metallic, spin, 1.2);
    }

    public static int getDefaultNumBands(AtomCoords coords, boolean metallic, boolean spin){
        // The factor is 1.2, or 1.5 when metallic, and spin multiplies it by 1.5, giving 1.8 or
        // 2.25.
        double factor = 1.2;
	if(metallic) factor = 1.5;
	if(spin) factor = factor * 1.5;
	
	AtomList atomList = coords.getAtomList();
	Vector elemNames = new Vector();
	Vector weight = new Vector();
	for(int i = 0; i < atomList.getNumAt(); i++){
	    Atom atom = atomList.getAtomAt(i);
	    elemNames.add(atom.getElementName());
	    String wei = atom.getProperty("weight");
	    // Only a weight property that trims to exactly 2 counts double. Any other value, or a
	    // missing property, counts as 1.
	    if(wei != null && wei.trim().equals("2")){
		weight.add(new Integer(2));
	    }else{
		weight.add(new Integer(1));
	    }
	}
	return getNumBandsSub(elemNames, weight, factor);
    }
    

    /**
       calculate default k-point mesh from provided cell.
     */
    public static int[] getDefaultKmesh(Cell cell, boolean metallic){
        // These three ones are returned unchanged for a null cell or a failed computation.
        int[] ret = {1, 1, 1};
	double[][] dcell = null;
	double factor = 30.;
	if(metallic) factor = 60.;
	if(cell != null) dcell = cell.getDouble();

	if(dcell == null){
	    logger.error("invalid cell.");
	    return ret;
	}
	try{
	    double lenx = Math.sqrt(Math.pow(dcell[0][0], 2.) +
				    Math.pow(dcell[0][1], 2.) +
				    Math.pow(dcell[0][2], 2.));
	    double leny = Math.sqrt(Math.pow(dcell[1][0], 2.) +
				    Math.pow(dcell[1][1], 2.) +
				    Math.pow(dcell[1][2], 2.));
	    double lenz = Math.sqrt(Math.pow(dcell[2][0], 2.) +
				    Math.pow(dcell[2][1], 2.) +
				    Math.pow(dcell[2][2], 2.));
	    // Each division is the factor divided by the length of that cell vector, rounded. For
	    // example, 30 / 5.43 = 5.52 gives 6, and the metallic factor 60 gives 11. A result of 0 is
	    // raised to 1 below.
	    ret[0] = (int)Math.round(factor / lenx);
	    ret[1] = (int)Math.round(factor / leny);
	    ret[2] = (int)Math.round(factor / lenz);
	    for(int i = 0; i < 3; i++){
		if(ret[i] == 0) ret[i] = 1;
	    }
	}catch(Exception exc){
	    logger.error("failed to get default kmesh.");
	}
	return ret;
    }
    
    /**
     * Compares the current count with the recommended count (factor 1.2) and the minimum count
     * (factor 1.0). It returns the recommended count only when the user confirms with OK. It
     * returns -1 when the current count is already enough, on cancel, or on any exception.
     */
    public static int checkNumBands(JComponent parent, int currnumbands, InputInterface input){
	int retval = -1;
	// check bands
	try{
	    
	    final int defaultNumBands = PhaseUtils.getDefaultNumBands(input, false, false); 
	    int minNumBands = PhaseUtils.getNumBands(input, false, false, 1.);
	    if(currnumbands >= defaultNumBands){
		JOptionPane.showInternalMessageDialog(parent, "There are enough number of bands;\n" +
						      " current number of bands: " +
						      currnumbands + 
						      " minimum number of bands: " + minNumBands + 
						      " recommended number of bands: " + defaultNumBands);
	    }else{
		int ret = JOptionPane.showInternalConfirmDialog(parent, 
								"Current number of bands: " +
								currnumbands +
								", minimum number of bands: " +
								minNumBands + 
								", recommended number of bands: " +
								defaultNumBands + 
								". Fix it?", 
								"", JOptionPane.OK_CANCEL_OPTION);
		if(ret == JOptionPane.OK_OPTION){
		    retval = defaultNumBands;
		}
	    }
	}catch(Exception e){
	    e.printStackTrace();
	}
	return retval;
    }
}
