/*
 * Classifies a crystal cell as one of several Bravais lattice types and converts atoms and density
 * grids between the centred conventional cell and the primitive cell. The static factories read a
 * properties resource of subclass paths, instantiate each through PluginLoader, and return the
 * first candidate that accepts the cell; if none does, they return a fallback. Each instance holds
 * the cell lengths, the angles in degrees and the current lattice-system name. That name selects
 * centring translations from operatorMap, given as fractions of the vectors built by
 * getGenericPrimitiveVector. Those translations drive adding sublattice atoms, detecting and
 * stripping them, and remapping volumetric grids.
 */
package ciss.phase_viewer.atomcoord.symmetry;

import Jama.Matrix;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.AtomList;
import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeEvent;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeListener;
import ciss.phase_viewer.inputinterface.InputInterfacePrimitiveEntry;
import ciss.phase_viewer.main.PluginLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Abstract base for the lattice types; subclasses supply the name, the crystal system, primitive
 * vectors, candidate lattice systems and the two matching tests used by the factories.
 */
public abstract class BravaisLattice implements InputInterfaceEntryChangeListener {
    /**
     * The three listener callbacks are empty, so input-interface events never change the lattice.
     */
    public void inputInterfaceEntryChanged(
                                           InputInterfaceEntryChangeEvent e){
        
    }
    public void inputInterfaceInitializing(){
    }
    public void inputInterfaceInitialized(){
    }
    

    private static Logger logger = 
	Logger.getLogger(BravaisLattice.class
			 .getName());
    /**
     * These names are both the keys of operatorMap and the values written to the lattice_system
     * entry by saveToInputInterface.
     */
    public static final String PRIMITIVE = "primitive";
    public static final String RHOMBOHEDRAL = "rhombohedral";
    public static final String HEXAGONAL = "hexagonal";
    public static final String BODY_CENTERED = "bodycentered";	
    public static final String BASE_CENTERED = "basecentered";
    public static final String FACE_CENTERED = "facecentered";
    /**
     * Starts as PRIMITIVE, which has no operatorMap entry, so getOperators returns null until
     * another system is set.
     */
    protected String latticeSystem = PRIMITIVE;
    protected String[] latticeSystems = { PRIMITIVE, RHOMBOHEDRAL,
					  HEXAGONAL, BODY_CENTERED,
					  BASE_CENTERED, FACE_CENTERED};
    /**
     * Lengths and angles in degrees, with alpha between b and c, beta between c and a, and gamma
     * between a and b, matching getCellParameters; the static factories assign them directly after
     * instantiation.
     */
    protected double a;
    protected double b;
    protected double c;
    protected double alpha;
    protected double beta;
    protected double gamma;

    
    /**
     * Maps a lattice-system name to its centring translations; each row holds fractional
     * coefficients of the three cell vectors, and PRIMITIVE and HEXAGONAL have no entry.
     */
    protected HashMap operatorMap;

    /**
     * Translations plus one give the number of lattice points per conventional cell: face-centred
     * 4, body-centred 2, base-centred 2, rhombohedral 3. doLatticeSystem depends on this count.
     */
    protected BravaisLattice(){
	operatorMap = new HashMap();
        operatorMap
	    .put(FACE_CENTERED, 
		 new double[][] { {0.5, 0.5, 0.0},
				  {0.5, 0.0, 0.5},
				  {0.0, 0.5, 0.5} });
        operatorMap.put(BODY_CENTERED, 
			new double[][] {{0.5,0.5,0.5}});
        operatorMap.put(BASE_CENTERED,
			new double[][]{{0.5,0.5,0.0}});
        operatorMap
	    .put(RHOMBOHEDRAL, 
		 new double[][] 
		     {{2.0 / 3.0, 
		       1.0/ 3.0, 
		       1.0/3.0},
		      {1.0 / 3.0 ,
		       2.0 / 3.0 , 
		       2.0 / 3.0}});
    }

    /**
     * Returns null for PRIMITIVE, HEXAGONAL or any name with no entry in the map.
     */
    public double[][] getOperators(){
	Object obj= operatorMap.get(latticeSystem);
	if(obj == null){
	    return null;
	}
	return (double[][])obj;
    }

    public abstract String getName();
    public abstract String getCrystalSystem();

    public String getLatticeSystem(){
	return latticeSystem;
    }
    /**
     * The name is not validated; any value without an operatorMap entry makes getOperators return
     * null, so addSubLatticeAtoms then adds nothing.
     */
    public void setLatticeSystem(String latticeSystem){
	this.latticeSystem = latticeSystem;
    }

    

    public abstract double[][] getPrimitiveLatticeVector();
    public abstract String[] getLatticeSystemCandidate();

    /**
     * Scans the resource in line order, so that order sets which subclass gets the first chance to
     * claim the cell. Lines starting with "#" and lines without "=" are skipped. The computed
     * parameters are copied onto each candidate before tryToCreateBravaisLattice, because that
     * test may read them. If no candidate returns a lattice, a Generic one carrying the parameters
     * is returned.
     */
    public static BravaisLattice getBravaisLattice(
						   double[] avec,
						   double[] bvec,
						   double[] cvec){
	BufferedReader breader = null;
	InputStream is = null;
	BravaisLattice ret;
	logger.debug("creating bravais lattice");
	double[] cellparams = getCellParameters(avec, bvec, cvec);
	logger.debug("a, b, c, alpha, beta, gamma: "+
		     cellparams[0]+", "+
		     cellparams[1]+", "+
		     cellparams[2]+", "+
		     cellparams[3]+", "+
		     cellparams[4]+", "+
		     cellparams[5]);
	try {
	  is = BravaisLattice.class
		
		.getResourceAsStream("/ciss/phase_viewer/atomcoord/symmetry/bravaislattice.properties");
        breader = new BufferedReader(new InputStreamReader(is));

	    String line = "";
	    while((line = breader.readLine()) != null){
		line = line.trim();
		if(line.startsWith("#")) continue;
		// Only the text between the first and second "=" is used as the class path.
		String[] parts = line.split("=");
		if(parts == null || parts.length < 2) continue;
		String path = parts[1];
		BravaisLattice lat = 
		    (BravaisLattice)PluginLoader.instantiate(path,
							     null);
		lat.a = cellparams[0];
		lat.b = cellparams[1];
		lat.c = cellparams[2];
		lat.alpha = cellparams[3];
		lat.beta = cellparams[4];
		lat.gamma = cellparams[5];
		ret = lat.tryToCreateBravaisLattice(avec,
						    bvec,
						    cvec);
		// The returned object may differ from the candidate that produced it.
		if(ret != null){
		    return ret;
		}
	    }
	}catch(IOException ioe){
	    ioe.printStackTrace();
	}finally {
	    try {
	      breader.close();
	      is.close();
	  } catch (IOException e) {
	      e.printStackTrace();
	  }
	}
	logger.warn("no matching crystal!!!");
	BravaisLattice lat = new Generic();
	lat.a = cellparams[0];
	lat.b = cellparams[1];
	lat.c = cellparams[2];
	lat.alpha = cellparams[3];
	lat.beta = cellparams[4];
	lat.gamma = cellparams[5];
	return lat;
    }

    /**
     * Same resource scan as the vector-based factory, but each candidate is judged by isThisForMe
     * on the parameters alone. Only a matching candidate receives the parameters and the given
     * lattice system.
     */
    public static BravaisLattice getBravaisLattice(
						   double a,
						   double b,
						   double c,
						   double alpha,
						   double beta,
						   double gamma,
						   String latticeSystem){
	BufferedReader breader = null;
	InputStream is = null;
	logger.debug("creating bravais lattice");
	try {
	  is = BravaisLattice.class
		
		.getResourceAsStream("/ciss/phase_viewer/atomcoord/symmetry/bravaislattice.properties");
        breader = new BufferedReader(new InputStreamReader(is));

	    String line = "";
	    while((line = breader.readLine()) != null){
		line = line.trim();
		if(line.startsWith("#")) continue;
		String[] parts = line.split("=");
		if(parts == null || parts.length < 2) continue;
		String path = parts[1];
		BravaisLattice lat = 
		    (BravaisLattice)PluginLoader.instantiate(path,
							     null);
		if(lat.isThisForMe(a,b,c,alpha,beta,gamma)){
		    lat.a = a;
		    lat.b = b;
		    lat.c = c;
		    lat.alpha = alpha;
		    lat.beta = beta;
		    lat.gamma = gamma;
		    lat.latticeSystem = latticeSystem;
		    logger.debug("created bravais lattice : "+lat);
		    return lat;
		}
	    }
	}catch(IOException ioe){
	    ioe.printStackTrace();
	}finally {
	    try {
	      breader.close();
	      is.close();
	  } catch (IOException e) {
	      e.printStackTrace();
	  }
	}
	logger.warn("no matching crystal!!!");
	// The fallback is marked as non-Bravais, and the latticeSystem argument is not applied to it
	// in this method.
	BravaisLattice lat = new Primitive();
	lat.a = a;
	lat.b = b;
	lat.c = c;
	lat.alpha = alpha;
	lat.beta = beta;
	lat.gamma = gamma;
	lat.isBravais(false);
	return lat;

    }
    /**
     * Decides from cell lengths and angles alone whether the subclass describes this cell.
     */
    protected abstract boolean isThisForMe(
					   double a,
					   double b,
					   double c,
					   double alpha,
					   double beta,
					   double gamma);
    /**
     * Decides from the cell vectors; a non-null result is returned by the factory as the final
     * lattice.
     */
    protected abstract BravaisLattice tryToCreateBravaisLattice(
							 double[] avec,
							 double[] bvec,
							 double[] cvec);


    /**
     * Absolute tolerance in the units of the compared values. For example, 90.0005 and 90 count as
     * equal, while 90.002 and 90 do not.
     */
    private double epsilon = 0.001;
    protected boolean epsilonEquals(double a, double b){
	if(Math.abs(a-b)<epsilon){
	    return true;
	}else {
	    return false;
	}
    }
    public String toString(){
	return getName();
    }

    /**
     * Any value other than "primitive", ignoring case, counts as Bravais, including values not
     * listed elsewhere.
     */
    public static boolean isBravais(
		  InputInterface inputInterface){
	InputInterfacePrimitiveEntry uni = 
	    inputInterface.getInputInterfacePrimitiveEntry("structure.unit_cell_type");
	if(uni.getValue().equalsIgnoreCase(PRIMITIVE)){
	    return false;
	}else {
	    return true;
	}
    }


    /**
     * A crystal_structure of fcc, diamond or bcc decides the result before lattice_system is read.
     * Otherwise aliases and numeric codes are matched, and an unrecognised value gives
     * "primitive", the same string as PRIMITIVE.
     */
    public static String getLatticeSystemFrom(
		  InputInterface inputInterface){
	InputInterfacePrimitiveEntry crystal_symmetry = 
	    inputInterface.getInputInterfacePrimitiveEntry("structure.symmetry.crystal_structure");
	if(crystal_symmetry.getValue().equalsIgnoreCase("fcc") ||
	   crystal_symmetry.getValue().equalsIgnoreCase("diamond")){
	    return BravaisLattice.FACE_CENTERED;
	}
	if(crystal_symmetry.getValue().equalsIgnoreCase("bcc")){
	    return BravaisLattice.BODY_CENTERED;
	}

	InputInterfacePrimitiveEntry lattice_system = 
	    inputInterface.getInputInterfacePrimitiveEntry("structure.symmetry.tspace.lattice_system");
	String val;
	val = lattice_system.getValue();
	// The numeric codes map as follows: -1 rhombohedral, 1 hexagonal, 2 face-centred, 3
	// body-centred, 4 base-centred.
	if(val.equalsIgnoreCase(RHOMBOHEDRAL) ||
	   val.equalsIgnoreCase("trigonal") ||
	   val.equalsIgnoreCase("r") ||
	   val.equalsIgnoreCase("t") ||
	   val.equalsIgnoreCase("-1") ){
	    return BravaisLattice.RHOMBOHEDRAL;
	}
	if(val.equalsIgnoreCase(HEXAGONAL) ||
	   val.equalsIgnoreCase("h") ||
	   val.equalsIgnoreCase("1")){
	    return BravaisLattice.HEXAGONAL;
	}
	if(val.equalsIgnoreCase(PRIMITIVE) ||
	   val.equalsIgnoreCase("simple") ||
	   val.equalsIgnoreCase("p") ||
	   val.equalsIgnoreCase("s") ){
	    return BravaisLattice.PRIMITIVE;
	}
	if(val.equalsIgnoreCase(FACE_CENTERED) ||
	   val.equalsIgnoreCase("f") ||
	   val.equalsIgnoreCase("2") ){
	    return BravaisLattice.FACE_CENTERED;
	}
	if(val.equalsIgnoreCase(BODY_CENTERED) ||
	   val.equalsIgnoreCase("b") ||
	   val.equalsIgnoreCase("3")){
	    return BravaisLattice.BODY_CENTERED;
	}
	if(val.equalsIgnoreCase("bottomcentered") ||
	   val.equalsIgnoreCase(BASE_CENTERED) ||
	   val.equalsIgnoreCase("onefacecentered") ||
	   val.equalsIgnoreCase("bot") ||
	   val.equalsIgnoreCase("ba") ||
	   val.equalsIgnoreCase("o") ||
	   val.equalsIgnoreCase("4") ){
	    return BravaisLattice.BASE_CENTERED;
	}
	return "primitive";
    }


    // 0: ar, 1: br, 2: cr, 3: alpha, 4: beta, 5: gamma.
    public static double[] getCellParameters(double[] avec,
				  double[] bvec,
				  double[] cvec){
	// Each length is the Euclidean norm of its vector. Each angle is the arccosine of the
	// normalised dot product, converted to degrees. For example, a=(1,0,0), b=(0,1,0) and
	// c=(0,0,2) give lengths 1, 1 and 2 and three angles of 90. Each array must hold at least
	// three elements.
	double[] ret = new double[6];
	double ar=0.0;
	double br=0.0;
	double cr=0.0;
	for(int i=0;i<3;i++){
	    ar += Math.pow(avec[i],2.0);
	    br += Math.pow(bvec[i],2.0);
	    cr += Math.pow(cvec[i],2.0);
	}
	ar = Math.sqrt(ar);
	br = Math.sqrt(br);
	cr = Math.sqrt(cr);

	double cda = 0.0;
	double cdb = 0.0;
	double adb = 0.0;
	for(int i=0;i<3;i++){
	    cda += cvec[i]*avec[i];
	    cdb += cvec[i]*bvec[i];
	    adb += avec[i]*bvec[i];
	}
	double cosbeta = 0.0;
	double cosalph = 0.0;
	double cosgamm = 0.0;
	double beta = 0.0;
	double alph = 0.0;
	double gamm = 0.0;
	try {
	    // alpha comes from c·b, beta from c·a and gamma from a·b, following the order noted above
	    // the method.
	    cosbeta = cda/(cr*ar);
	    cosalph = cdb/(cr*br);
	    cosgamm = adb/(ar*br);
	    beta = Math.acos(cosbeta)*(180.0/Math.PI);
	    alph = Math.acos(cosalph)*(180.0/Math.PI);
	    gamm = Math.acos(cosgamm)*(180.0/Math.PI);
	}catch (Exception e){
	    return null;
	}

	ret[0] = ar;ret[1] = br;ret[2] = cr;
	ret[3] = alph;ret[4] = beta;ret[5] = gamm;
	return ret;
    }
    /**
     * Builds Cartesian cell vectors in a fixed orientation: a along x, b in the xy plane, and c
     * fixed by the three angles. Row i is vector i, scaled by its length at the end.
     */
    public double[][] getGenericPrimitiveVector(){
	double[] cellLength = new double[] {a, b, c};
	double alpha = this.alpha*(Math.PI/180.0);
	double beta = this.beta*(Math.PI/180.0);
	double gamma = this.gamma*(Math.PI/180.0);
	int i,j, k;
	double temp = 0.0;
	double[][] cellVec = new double[3][3];
	logger.debug("cellLength: "+cellLength[0]
		     +" "
		     +cellLength[1]
		     +" "
		     +cellLength[2]);
	for(i=0;i<3;i++){
	    for(j=0;j<3;j++){
		cellVec[i][j] = 0.0;
	    }
	}
	// For unit lengths and gamma 120 degrees, row 1 becomes (-0.5, 0.866, 0). All angles at 90
	// give the identity rows.
	cellVec[0][0] = 1.0;
	cellVec[1][0] = Math.cos(gamma);
	cellVec[2][0] = Math.cos(beta);
	cellVec[1][1] = Math.sin(gamma);
	temp = (Math.cos(alpha)-
		Math.cos(beta)*Math.cos(gamma))/Math.sin(gamma);
	cellVec[2][1] = temp;
	// Chooses the z component so that the third row has unit length before scaling, since cos²β +
	// temp² + z² = 1.
	cellVec[2][2] = Math.sqrt(Math.sin(beta)*Math.sin(beta)
				  - temp*temp);
	for(j=0;j<3;j++){
	    for(k=0;k<3;k++){
		cellVec[j][k] *= cellLength[j];
	    }
	}
	return cellVec;
    }

	/**
	 * Each atom that is neither a boundary atom nor already a sublattice atom gains one copy per
	 * translation, at pos + Σk op[k]·cellvec[k]. For example, in a body-centred cubic cell with
	 * a=4, an atom at (0,0,0) gains a copy at (2,2,2). New positions are not folded back into the
	 * cell.
	 */
	public void addSubLatticeAtoms(AtomCoords coords){
	    if(latticeSystem.equals(PRIMITIVE) || latticeSystem.equals(HEXAGONAL)){
		return;
	    }

	    AtomList atomList = coords.getAtomList();
	    double[][] cellvec = getGenericPrimitiveVector();
	    double[][] operations = getOperators();

	    if(operations == null) return;
	    
	    // The number of added atoms is recorded via setUndoCount after the loop.
	    int undoCount = 0;
	    // add sublattice atoms
	    int numat = atomList.size();
	    // numat is read before any copies are appended, so new atoms are never used as sources for
	    // further copies.
	    for(int i=0;i<numat;i++){
		Atom atom = atomList.getAtomAt(i);
		if(atom.isBoundaryAtom() || atom.isSubLatticeAtom()){
		    continue;
		}
		double[] pos = 
		    atom.getDouble();
		for(int j=0;j<operations.length;j++){
		    double[] newpos = new double[3];
		    for(int l=0;l<3;l++){
			newpos[l] = pos[l];
			for(int k=0;k<3;k++){
			    newpos[l] += operations[j][k]*cellvec[k][l];
			}
		    }
		    Atom newAtom = new Atom(atom.getElementName(),
					    newpos,
					    atom.getAuxil());
		    newAtom.isSubLatticeAtom(true);
		    atomList.addAtom(newAtom);
		    undoCount++;
		}
	    }
	    atomList.setUndoCount(undoCount);
	    
	}
	    
    /**
     * Keeps the current system if it is centred and listed among this lattice's candidates.
     * Otherwise it adopts the first candidate, in array order, for which doLatticeSystem finds a
     * complete set of copies. No atoms are removed here.
     */
    public void estimateLatticeSystem(AtomCoords coords){
	String currlat = new String(latticeSystem);
	String[] latsys = getLatticeSystemCandidate();
	// PRIMITIVE is compared ignoring case, while HEXAGONAL must match exactly.
	if(!currlat.equalsIgnoreCase(PRIMITIVE) &&
	   !currlat.equals(HEXAGONAL)){
	    for(int i=0;i<latsys.length;i++){
		if(latsys[i].equals(currlat)){
		    return;
		}
	    }
	}
	logger.debug("estimating lattice system");
	for(int i=0;i<latsys.length;i++){
	    Vector tmpvec = new Vector();
	    if(doLatticeSystem(coords, latsys[i], tmpvec)){
		latticeSystem = latsys[i];
		logger.debug("new lattice system: "+latticeSystem);
		return;
	    }
	}
    }
    /**
     * Tries the current system first, then each other candidate. It adopts the first that strips
     * successfully; if none succeeds, latticeSystem and the atoms are left unchanged.
     */
    public void stripSubLatticeAtoms(AtomCoords coords){
	String currlat = new String(latticeSystem);
	if(stripSubLatticeAtoms(coords,
				currlat)){
	    return;
	}
	String[] latsys = getLatticeSystemCandidate();
	for(int sys=0;sys<latsys.length; sys++){
	    if(latsys[sys].equals(currlat)){
		continue;
	    }
	    if(stripSubLatticeAtoms(coords,
				    latsys[sys])){
		latticeSystem = latsys[sys];
		logger.debug("new lattice system: "+latticeSystem);
		return;
	    }
	}
    }
    /**
     * Writes "bravais" or "primitive" as the cell type and then the current lattice-system name,
     * replacing both entries.
     */
    public void saveToInputInterface(
 		  InputInterface 
                inputInterface){
	logger.debug("isBravais(): "+isBravais);
	InputInterfacePrimitiveEntry brava = 
	    inputInterface.getInputInterfacePrimitiveEntry("structure.unit_cell_type");
	if(isBravais()){
	    brava.setValue("bravais");
	}else {
	    brava.setValue("primitive");
	}
	inputInterface.replaceEntry(brava,
				    this,
				    true);
	InputInterfacePrimitiveEntry lats = 
	    inputInterface.getInputInterfacePrimitiveEntry("structure.symmetry.tspace.lattice_system");
	lats.setValue(latticeSystem);
	inputInterface.replaceEntry(lats,
				    this,
				    true);
    }

    /**
     * The eight sign patterns applied componentwise to each translation, so (0.5,0.5,0.5) is also
     * tried as (-0.5,0.5,-0.5) and so on. This finds a partner atom on either side of the
     * reference atom.
     */
    private double[][] pm = new double[][] {
	{ 1.0, 1.0, 1.0},
	{-1.0, 1.0, 1.0},
	{ 1.0,-1.0, 1.0},
	{ 1.0, 1.0,-1.0},
	{-1.0,-1.0, 1.0},
	{-1.0, 1.0,-1.0},
	{ 1.0,-1.0,-1.0},
	{-1.0,-1.0,-1.0}};
	
    /**
     * Returns false without touching the atom list when detection fails. Otherwise it maps each
     * recorded atom to its index in the real list, sorts the indices and removes them from the
     * highest down, so that each removal leaves the smaller indices still to be removed valid.
     */
    public boolean stripSubLatticeAtoms(AtomCoords coords,
					String latsys){
	Vector remvec = new Vector();
	boolean strip = doLatticeSystem(coords, latsys, remvec);
	int remcount = 0;
	AtomList li = coords.getAtomList();
	if(strip == false) return strip;
	Vector indeces = new Vector();
	for(int i=0;i<remvec.size();i++){
	    int index = li.indexOf(remvec.get(i));
	    indeces.addElement(new Integer(index));
	}
	Integer[] ints =
	    new Integer[indeces.size()];
	indeces.copyInto(ints);
	Arrays.sort(ints);
	// The undo count is the number of recorded indices, including any skipped by the numAt check.
	for(int i=ints.length-1;i>=0;i--){
	    int index = ints[i].intValue();
	    logger.debug("index: "+index);
	    if(index < li.getNumAt()){
		li.removeAtomAt(index);
	    }
	    remcount++;
	}
	logger.debug("num. at: "+li.getNumAt());
	li.setUndoCount(remcount);
	return strip;
    }
    /**
     * Works on a copy, so the real list is untouched; remvec collects atoms of the real list that
     * are translated copies of an earlier atom. Virtual atoms are ignored both as references and
     * as candidates.
     */
    private boolean doLatticeSystem(AtomCoords coords,
					 String latsys,
					 Vector remvec){
	AtomList li = coords.getAtomList();
	AtomList copy = li.getCopy();
	double[][] cellvec = getGenericPrimitiveVector();
	Object obj= operatorMap.get(latsys);
	if(obj == null) return false;
	double[][] operators = (double[][])obj;
	// Upper bounds are re-read on each pass, so atoms removed from the copy shrink the loops.
	for(int i=0;i<copy.getNumAt()-1;i++){
	    Atom at = copy.getAtomAt(i);
	    if(at.isVirtualAtom()) continue;
	    // j runs downward so that removing the atom at j does not shift the indices of candidates
	    // still to be visited.
	    for(int j=copy.getNumAt()-1;j>=i+1;j--){
		Atom compat = copy.getAtomAt(j);
		if(compat.isVirtualAtom()){
		    continue;
		}
		for(int iope=0; iope<operators.length; iope++){
		    for(int ipm=0; ipm<pm.length; ipm++){
			double[] tmpop = new double[3];
			for(int l=0;l<3;l++){
			    tmpop[l] = pm[ipm][l]*operators[iope][l];
			}
			double[] newpos = new double[3];
			double[] pos = compat.getDouble();
			for(int l=0;l<3;l++){
			    newpos[l] = pos[l];
			    for(int k=0;k<3;k++){
				newpos[l] += tmpop[k]*cellvec[k][l];
			    }
			}
			Atom at2 = new Atom(compat.getElementName(),
						newpos);
			// A candidate counts as a copy when its translated position matches the reference atom
			// according to Atom.epsilonEquals; it is then recorded only if it was still present in
			// the copy.
			if(at2.epsilonEquals(at)){
			    if(copy.removeAtom(compat,false)){
				remvec.add(compat);
			    }
			}
		    }
		}
	    }
	}
	// Succeeds only when the remaining real atoms times (translations + 1) equals the original
	// real count. For example, face-centred with 8 atoms: removing 6 leaves 2, and 2×4=8 gives
	// true; removing 5 leaves 3, and 12≠8 gives false.
	int numat = copy.getRealNumAt();
	int numorg = numat*(operators.length+1);
	logger.debug("numat "+numat+", numorg "+numorg+", "+
		     li.getRealNumAt());
	boolean strip = false;
	if(numorg == li.getRealNumAt()){
	    strip = true;
	}
	return strip;
    }
    /**
     * Defaults to true; in this class only the parameter factory's fallback sets it to false.
     */
    private boolean isBravais = true;
	
    public void isBravais(boolean isBravais){
	this.isBravais = isBravais;
	}
    public boolean isBravais(){
	return isBravais;
    }
    /**
     * Pushes each point of the original grid into a grid over the primitive cell with the same
     * division counts. Each point's Cartesian position is solved for primitive fractional
     * coefficients, wrapped, rounded and stored. Target points hit by no source keep 0.0, and
     * later sources overwrite earlier ones at the same target. origData is stripped of PBC, then
     * restored with its own density; the result is a new object.
     */
    public VolumetricData getPrimitiveVolumetricDataFromBravais(
	VolumetricData origData){
	if(latticeSystem.equals(PRIMITIVE) || latticeSystem.equals(HEXAGONAL)){
	    return origData;
	}
	origData.stripPBC();

	double[][] primlat = getPrimitiveLatticeVector();
	// volumetric data
	int[] origNdiv = origData.getNumDiv();
	float[][] origDelta = origData.getDelta();
	float[] origDensity= origData.getDensity();
	float[] origOrigin = origData.getOrigin();
	int[] newNdiv = new int[3];
	float[][] newDelta = new float[3][3];
	float[] newOrigin = new float[3];

	for(int i=0;i<3;i++){
	    newNdiv[i] = origNdiv[i];
	}
	for(int i=0;i<3;i++){
	    newOrigin[i] = origOrigin[i];
	}
	for(int i=0;i<3;i++){
	    for(int j=0;j<3;j++){
		// Each row of the new step is primitive vector i divided by the division count along axis
		// i.
		newDelta[i][j] = (float)(primlat[i][j]/newNdiv[i]);
	    }
	}
	logger.debug("origNdiv: "+origNdiv[0]+", "+
		     origNdiv[1]+", "+
		     origNdiv[2]);
	logger.debug("newNdiv: "+newNdiv[0]+", "+
		     newNdiv[1]+", "+
		     newNdiv[2]);
	logger.debug("origDelta1: "+origDelta[0][0]+", "+
		     origDelta[0][1]+", "+
		     origDelta[0][2]);
	logger.debug("origDelta2: "+origDelta[1][0]+", "+
		     origDelta[1][1]+", "+
		     origDelta[1][2]);
	logger.debug("origDelta3: "+origDelta[2][0]+", "+
		     origDelta[2][1]+", "+
		     origDelta[2][2]);

	logger.debug("newDelta1: "+newDelta[0][0]+", "+
		     newDelta[0][1]+", "+
		     newDelta[0][2]);
	logger.debug("newDelta2: "+newDelta[1][0]+", "+
		     newDelta[1][1]+", "+
		     newDelta[1][2]);
	logger.debug("newDelta3: "+newDelta[2][0]+", "+
		     newDelta[2][1]+", "+
		     newDelta[2][2]);

	float[] newDensity = 
	    new float[newNdiv[0]*newNdiv[1]*newNdiv[2]];

	double[][] tmpPoint = new double[3][1];
	double[][] tmpprimlat = new double[3][3];
	// Transposing puts the primitive vectors in columns, so solving primMatrix·x = p yields p's
	// coefficients. For example, with primitive vectors (0,1,1), (1,0,1) and (1,1,0), the point
	// (1,1,0) gives (0,0,1).
	for(int i=0;i<3;i++){
	    for(int j=0;j<3;j++){
		tmpprimlat[j][i] = primlat[i][j];
	    }
	}
	Matrix primMatrix = new Matrix(tmpprimlat);
	int[] tmpind= new int[3];
	for(int i=0;i<origNdiv[2];i++){
	    for(int j=0;j<origNdiv[1];j++){
		for(int k=0;k<origNdiv[0];k++){
		    for(int l=0;l<3;l++){
			tmpPoint[l][0] = i*origDelta[2][l]
			    + j*origDelta[1][l]
			    + k*origDelta[0][l];
		    }
		    Matrix pointMatrix = new Matrix(tmpPoint);
		    // Builds the point from i steps along the third axis, j along the second and k along
		    // the first.
		    Matrix coefficients = primMatrix.solve(pointMatrix);
		    
		    for(int l=0;l<3;l++){
			// 0 to 1 for each coefficient
			double frac = coefficients.get(l,0);
			// Wraps into [0,1): -0.25 becomes 0.75. Rounding a value near 1 can give n, which is
			// reset to 0 as the same periodic point.
			frac = frac - Math.floor(frac);
			tmpind[l] = (int) Math.round(frac*
						     newNdiv[l]);
			if(tmpind[l] >= newNdiv[l]){
			    tmpind[l] = 0;
			}
		    }
		    // Flat layout with the first axis slowest and the third fastest. For example, with
		    // 4×4×4 divisions, (1,2,3) maps to 1·16 + 2·4 + 3 = 27.
		    int newtmpind = tmpind[0]*newNdiv[2]*newNdiv[1]+
			tmpind[1]*newNdiv[2]+
			tmpind[2];
		    int oldtmpind = k*origNdiv[2]*origNdiv[1]+
			j*origNdiv[2]+
			i;
		    if(newtmpind >= newDensity.length){
			System.out.println("ind "+
					   tmpind[0]+
					   ", "+
					   tmpind[1]+
					   ", "+
					   tmpind[2]+
					   " 1dind: "+
					   newtmpind);
		    }else {
			// Writes only when the target index lies inside newDensity.
			newDensity[newtmpind] = origDensity[oldtmpind];
		    }
		}
	    }
	}
	// PBC is restored on origData with its own density and division counts, so the caller's object
	// keeps its original grid.
	origData.doPBC(origDensity, origNdiv);
	return
	    new VolumetricData(newDensity,
			       newNdiv,
			       newDelta,
			       newOrigin);
    }

    /**
     * Works the other way round: it pulls values into a grid spanning the cell from
     * getGenericPrimitiveVector, with the same division counts. Each new point is solved in the
     * primitive basis, and the nearest original point supplies its value, so every new point gets
     * a value. Unlike the previous method, it changes origData in place and returns it.
     */
    public VolumetricData bravaisVolumetricData2Primitive(
	VolumetricData origData){
	if(latticeSystem.equals(PRIMITIVE) 
	   || latticeSystem.equals(HEXAGONAL)){
	    return origData;
	}
	origData.stripPBC();

	double[][] primlat = getPrimitiveLatticeVector();
	double[][] bravlat = getGenericPrimitiveVector();
	// volumetric data
	int[] origNdiv = origData.getNumDiv();
	float[][] origDelta = origData.getDelta();
	float[] origDensity= origData.getDensity();
	float[] origOrigin = origData.getOrigin();
	int[] newNdiv = new int[3];
	float[][] newDelta = new float[3][3];
	float[] newOrigin = new float[3];

	for(int i=0;i<3;i++){
	    newNdiv[i] = origNdiv[i];
	}
	for(int i=0;i<3;i++){
	    newOrigin[i] = origOrigin[i];
	}
	for(int i=0;i<3;i++){
	    for(int j=0;j<3;j++){
		// The new step is the generic cell vector divided by the division count, not the primitive
		// vector.
		newDelta[i][j] = (float)(bravlat[i][j]/newNdiv[i]);
	    }
	}
	logger.debug("origNdiv: "+origNdiv[0]+", "+
		     origNdiv[1]+", "+
		     origNdiv[2]);
	logger.debug("newNdiv: "+newNdiv[0]+", "+
		     newNdiv[1]+", "+
		     newNdiv[2]);
	logger.debug("origDelta1: "+origDelta[0][0]+", "+
		     origDelta[0][1]+", "+
		     origDelta[0][2]);
	logger.debug("origDelta2: "+origDelta[1][0]+", "+
		     origDelta[1][1]+", "+
		     origDelta[1][2]);
	logger.debug("origDelta3: "+origDelta[2][0]+", "+
		     origDelta[2][1]+", "+
		     origDelta[2][2]);

	logger.debug("newDelta1: "+newDelta[0][0]+", "+
		     newDelta[0][1]+", "+
		     newDelta[0][2]);
	logger.debug("newDelta2: "+newDelta[1][0]+", "+
		     newDelta[1][1]+", "+
		     newDelta[1][2]);
	logger.debug("newDelta3: "+newDelta[2][0]+", "+
		     newDelta[2][1]+", "+
		     newDelta[2][2]);

	float[] newDensity = 
	    new float[newNdiv[0]*newNdiv[1]*newNdiv[2]];
	logger.debug("origDensitySize: "+origDensity.length);
	logger.debug("newDensitySize: "+newDensity.length);


	double[][] tmpPoint = new double[3][1];
	double[][] tmpprimlat = new double[3][3];
	for(int i=0;i<3;i++){
	    for(int j=0;j<3;j++){
		// tmpprimlat is the transpose of primlat
		tmpprimlat[j][i] = primlat[i][j];
	    }
	}
	Matrix primMatrix = new Matrix(tmpprimlat);
	int[] tmpind= new int[3];
	// Loops over the new grid, the reverse of the previous method, so each target is visited
	// exactly once.
	for(int i=0;i<newNdiv[2];i++){
	    for(int j=0;j<newNdiv[1];j++){
		for(int k=0;k<newNdiv[0];k++){
		    for(int l=0;l<3;l++){
			tmpPoint[l][0] = i*newDelta[2][l]
			    + j*newDelta[1][l]
			    + k*newDelta[0][l];
		    }
		    Matrix pointMatrix = new Matrix(tmpPoint);
		    Matrix coefficients = primMatrix.solve(pointMatrix);
		    
		    for(int l=0;l<3;l++){
			// 0 to 1 for each coefficient
			double frac = coefficients.get(l,0);
			frac = frac - Math.floor(frac);
 			tmpind[l] = (int) Math.round(frac*
 						     origNdiv[l]);
			if(tmpind[l] >= origNdiv[l]){
			    tmpind[l] = 0;
			}
		    }
		    // The source index uses the same slow-to-fast axis order as the flat layout above,
		    // with the original division counts.
		    int oldtmpind = tmpind[0]*origNdiv[2]*origNdiv[1]+
			tmpind[1]*origNdiv[2]+
			tmpind[2];
		    int newtmpind = k*newNdiv[2]*newNdiv[1]+
			j*newNdiv[2]+
			i;
		    if(oldtmpind >= origDensity.length){
			System.out.println("ind "+
					   tmpind[0]+
					   ", "+
					   tmpind[1]+
					   ", "+
					   tmpind[2]+
					   " 1dind: "+
					   oldtmpind);
					   
		    }
		    newDensity[newtmpind] = origDensity[oldtmpind];
		}
	    }
	}

	// The step must be replaced before doPBC and createBuffer rebuild origData from the new
	// density and counts.
	origData.setDelta(
			       newDelta);

	origData.doPBC(
			    newDensity,
			    newNdiv
		       );
			    
	origData.createBuffer(
				   newDensity,
				   newNdiv
			      );

	return origData;
    }
}
