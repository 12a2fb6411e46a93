package ciss.phase_viewer.atomcoord.pmodel;

import java.util.ArrayList;

/**
 * The Pmodel class is the core class of ATOMCOORD package.
 * This class holds crystal data.
 */

public class Pmodel {

	private static final boolean DEBUG = false;
	
	private static final double EPS=1.0e-13;
	/**
	 * Threshold on the Cartesian distance, in the same length unit as the cell lengths; distanceSq
	 * is compared with its square, 0.01.
	 */
	private static final double criticalDistance=0.10;
	
	private Cif cif;
	private SpaceGroup sg;
	private double[][] cellMatrix;
	
	/**
	 * Metric tensor of the cell: metric[0..2] are a·a, b·b, c·c and metric[i+3] pairs axis i with
	 * axis (i+1)%3, giving a·b, b·c, c·a.
	 */
	private double[] metric;
	
	ArrayList<Atom> atomList;

	/**
	 * Constructor to make an object. Will be valid after reading CIF file.
	 */
	public Pmodel(){
		cif=new Cif();
		cellMatrix=new double[3][3];
		metric=new double[6];
		atomList=new ArrayList<Atom>(100);
	}

	/**
	 * Returns space group number in "International tables for Crystallography".
	 * 
	 * @return space group number.
	 */
	public int getIntTablesNum(){
		return cif.getIntTablesNum();
	}

	/**
	 * Returns the number of SYMMETRY_EQUIV_POS_AS_XYZ in CIF file.
	 * 
	 * @return the number.
	 */
	public int getNumSymmetryEquivPosInCif(){
		return cif.symmetryEquivPos.size();
	}

	/**
	 * Returns Hermann-Mauguin symbol in CIF file.
	 * 
	 * @return Hermann-Mauguin symbol.
	 */
	public String getHermannMauguin(){
		return cif.getHermannMauguin();
	}

	/**
	 * Make a SPACE GROUP object using SYMMETRY_EQUIV_POS_AS in CIF file.
	 * 
	 * @throws PmodelException
	 */
	public void makeSpaceGroup() throws PmodelException{
		PointGroupOperation.PointGroup pg=getPG();
		sg=new SpaceGroup(pg, cif.symmetryEquivPos);
	}

	/**
	 * Make a SPACE GROUP object using space group number in "International tables for Crystallography"
	 * and the choice of origin.
	 * 
	 * @param choice
	 * @throws PmodelException
	 */
	public void makeSpaceGroup(int choice) throws PmodelException{
		sg=new SpaceGroup(getIntTablesNum(), choice);
	}

	/**
	 * Read a CIF file.
	 * 
	 * @param fileName
	 * @param ndb
	 * @throws PmodelException
	 */
	public void readCIF(String fileName, int ndb) throws PmodelException {
		cif.read(fileName, ndb);
	}
	
	/**
	 * Returns point group <b>PG</b> used for calculation.
	 * @return  Point group
	 * (<b>Oh</b> : triclinic, monoclinic, orthorhombic, tetragonal and cubic<br>
	 *  <b>D6h</b> : trigonal, rhombohedral and hexagonal)
	 */
	public PointGroupOperation.PointGroup getPG(){
		PointGroupOperation.PointGroup pg;
		
		// Tolerance in degrees, used only for the angle checks below; the cell lengths are
		// compared exactly.
		double eps=0.00005;
		
		double[] cellAngle=cif.getCellAngle();
		double[] cellLength=cif.getCellLength();
		
		switch(cif.getCrystalSystem()){
			case TRICLINIC:	    // Triclinic
			case MONOCLINIC: 	// Monoclinic
			case ORTHORHOMBIC:	// Orthorhombic
			case TETRAGONAL: 	// Tetragonal
			case CUBIC:		// Cubic
				pg=PointGroupOperation.PointGroup.Oh;
				break;
			case TRIGONAL:	// Trigonal HCS
			case RHOMBOHEDRAL:	// Trigonal RCS
			case HEXAGONAL:	// Hexagonal
				pg=PointGroupOperation.PointGroup.D6h;
				break;
			default:
				// PG is determined using space group number or unit cell parameter
				int sgn;
				sgn=getIntTablesNum();
				// A positive number decides the group by its range. Otherwise D6h is kept only
				// when a equals b, alpha and beta are 90° and gamma is 120°.
				if(sgn>0){
					pg=PointGroupOperation.getPointGroup(sgn);
					break;
				}
				
				pg=PointGroupOperation.PointGroup.D6h;
				if(cellLength[0]!=cellLength[1]){
					pg=PointGroupOperation.PointGroup.Oh;
				}
				if(Math.abs(cellAngle[0]-90.)>eps){
					pg=PointGroupOperation.PointGroup.Oh;
				}
				if(Math.abs(cellAngle[1]-90.)>eps){
					pg=PointGroupOperation.PointGroup.Oh;
				}
				if(Math.abs(cellAngle[2]-120.)>eps){
					pg=PointGroupOperation.PointGroup.Oh;
				}
				break;
		}
		
		return pg;
	}

	/**
	 * Calculate the positions of all atoms in unit cell and set them in atomList.
	 * 
	 * Each atom is shifted by a lattice translation vector if necessary.
	 * 
	 * Duplicate atoms within a sphere of critical distance are eliminated.
	 * 
	 * Note. Lattice related parameters must be set before operation.
	 * 
	 * @throws PmodelException
	 */
	public void makeLattice() throws PmodelException {
		double[] cellAngle=cif.getCellAngle();
		double[] cellLength=cif.getCellLength();
		int[] nc=new int[1];
		double alpha,beta,gamma,temp;
		
		alpha=cellAngle[0]*Math.PI/180.;
		beta =cellAngle[1]*Math.PI/180;
		gamma=cellAngle[2]*Math.PI/180;
		
		int i,j,k;
		
		for(i=0; i<3; i++){
			for(j=0; j<3; j++){
				cellMatrix[i][j]=0;
			}
		}
		
		// Column j holds cell vector j: a along x, b in the xy plane, c completing the cell. Each
		// column is then scaled by its length. Example: all angles 90° gives diag(a, b, c) up to
		// rounding.
		cellMatrix[0][0]=1.0;
		cellMatrix[0][1]=Math.cos(gamma);
		cellMatrix[0][2]=Math.cos(beta);
		cellMatrix[1][1]=Math.sin(gamma);
		temp=(Math.cos(alpha)-Math.cos(beta)*Math.cos(gamma))/Math.sin(gamma);
		cellMatrix[1][2]=temp;
		// Angles that cannot form a cell make the argument negative and this entry NaN.
		cellMatrix[2][2]=Math.sqrt(Math.sin(beta)*Math.sin(beta)-temp*temp);
		
		for(i=0; i<3; i++){
			for(j=0; j<3; j++){
				cellMatrix[i][j]=cellMatrix[i][j]*cellLength[j];
			}
		}
		
		for(i=0; i<6; i++){
			metric[i]=0;
		}
		
		// metric tensor: diagonal terms in metric[0..2], off-diagonal terms in metric[3..5]
		for(i=0; i<3; i++){
			k=(i+1)%3;
			for(j=0;j<3; j++){
				metric[i]+=cellMatrix[j][i]*cellMatrix[j][i];
				metric[i+3]+=cellMatrix[j][i]*cellMatrix[j][k];
			}
		}
		
		// sg must already be built by makeSpaceGroup, and the cell matrix and metric must be filled
		// first, because duplicate elimination measures distances with metric.
		expandAtoms();
		
		eliminateDuplicateAtoms();
		
	}

	/**
	 * Generate all atoms in unit cell using atom information in cif and space group information.
	 * 
	 */
	private void expandAtoms(){
		int i,j,k;
		Atom atm;
		
		for(i=0; i<cif.atomList.size(); i++){
			for(j=0; j<sg.pointGroupOperation.getNg0(); j++){
				if(!sg.isActive(j))
					continue;
				
				atm=sg.pointGroupOperation.rotate(cif.atomList.get(i), j);

				// Each operation has up to four translation slots; null slots are skipped, so one
				// rotated atom yields one to four positions.
				for(k=0; k<4; k++){
					if(sg.transVec[j][k]==null)
						continue;
					atomList.add(sg.transVec[j][k].shift(atm));
				}
			}
		}
	}
		
	/**
	 * Eliminates atoms within a sphere of critical distance.
	 * 
	 */
	private void eliminateDuplicateAtoms(){
		int i,j,count;
		
		count=0;
		// The earlier atom is kept and later ones within criticalDistance are removed. An empty or
		// single-atom list skips the loop.
		for(i=0; i<atomList.size()-1; i++){
			for(j=i+1; j<atomList.size(); ){
				if(isDuplicate(i,j)){
					// j is not advanced because the next atom moves into index j.
					atomList.remove(j);
					count++;
				}else{
					j++;
				}
			}
		}
	}

	private boolean isDuplicate(int m, int n) {
		if(distanceSq(m,n)<criticalDistance*criticalDistance) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Returns the squared distance between two atoms under periodic boundary conditions.
	 *
	 * @param m 
	 * @param n 
	 * @return
	 */
	private double distanceSq(int m, int n) {
		int i,j;
		double dis,a,b,temp;
		double[] diff=new double[3];
		
		for(i=0; i<3; i++) {
			a=atomList.get(m).position[i];
			b=atomList.get(n).position[i];
			// Fold the fractional difference into [-0.5, 0.5] so the nearest periodic image is
			// used, e.g. 0.95-0.05=0.9 becomes -0.1.
			temp=a-b;
			while(temp<-0.5)temp+=1;
			while(temp> 0.5)temp-=1;
			diff[i]=temp;
		}

		dis=0;
		for(i=0; i<3; i++) {
			j=(i+1)%3;
			// d² = Σ g_ii x_i² + 2 Σ g_ij x_i x_j, with each off-diagonal pair taken once.
			dis+=metric[i]*diff[i]*diff[i]+2*metric[i+3]*diff[i]*diff[j];
		}
		
		return(dis);
	}

	/**
	 * Returns three angles between crystallographic axis.
	 * 
	 * @return array of angles
	 */
	public double[] getCellAngle(){
		return cif.getCellAngle();
	}

	/**
	 * Returns three edge length of unit cell.
	 * @return array of edge length.
	 */
	public double[] getCellLength(){
		return cif.getCellLength();
	}

	/**
	 * Returns the number of atoms in unit cell.
	 * 
	 * @return number of atom.
	 */
	public int getNumberOfAtoms(){
		return atomList.size();
	}

	/**
	 * Returns symbol of each atom.
	 * 
	 * @return list of symbols of atoms in unit cell.
	 */
	public String[] getSymbol(){
		int i;
		int numAtom=getNumberOfAtoms();
		String[] symbol=new String[numAtom];

		for(i=0; i<numAtom; i++){
			symbol[i]=atomList.get(i).symbol;
		}
		return(symbol);
	}
	
	/**
	 * Returns alias of each atom.
	 * 
	 * @return list of alias of atoms in unit cell.
	 */
	public String[] getAlias(){
		int i;
		int numAtom=getNumberOfAtoms();
		String[] alias=new String[numAtom];

		for(i=0; i<numAtom; i++){
			alias[i]=atomList.get(i).alias;
		}
		return(alias);
	}

	/**
	 * Returns internal coordinate of each atom.
	 * 
	 * @return internal coordinate of atom
	 */
	public double[][] getInternalPosition(){
		int i,j;
		int numAtom=getNumberOfAtoms();
		double[][] pos=new double[numAtom][3];

		for(i=0; i<numAtom; i++){
			for(j=0; j<3; j++){
				pos[i][j]=atomList.get(i).position[j];
			}
		}
		return(pos);
	}
	
	/**
	 * Returns three cartesian vectors defining the unit cell edges.
	 * 
	 * @return 2D array of three cell vectors.
	 */
	public double[][] getCellVec(){
		int i,j;
		double[][] cellVec=new double[3][3];
		
		for(i=0; i<3; i++){
			for(j=0; j<3; j++){
				// Transposed, so row i is cell vector i.
				cellVec[i][j]=cellMatrix[j][i];
				// Removes rounding residue such as cos(90°) ≈ 6e-17 left in the cell matrix.
				if(Math.abs(cellVec[i][j])<EPS){
					cellVec[i][j]=0;
				}
			}
		}
		
		return(cellVec);
	}

}
