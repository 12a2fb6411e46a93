package ciss.phase_viewer.atomcoord.pmodel;

final class PointGroupOperation {
	
	enum PointGroup{
		Oh, D6h
	};
	/**
	 * Oh has 48 operations and D6h has 24.
	 */
	PointGroup pointGroup;

	private int ng0;
	/**
	 * Integer 3x3 matrices acting on fractional coordinates. Index 0 is the identity for both
	 * groups, and inv relies on that.
	 */
	int[][][] opMat;
	/**
	 * table[i][j] is the index of opMat[j]·opMat[i], that is, i applied first and then j. It stays
	 * -1 if the product is not in the list.
	 */
	int[][] table;
	int[] inv;
	
	/**
	 * Main method for this class.
	 * 
	 * @param args
	 */
	public static void main(String          [] args){
		PointGroupOperation pgo = new PointGroupOperation(PointGroup.Oh);
		int i,j,n;
		
		for(n=0; n<pgo.ng0; n++){
			System.out.printf("%3d\n",n);
			for(i=0; i<3; i++){
				for(j=0; j<3; j++){
					System.out.printf("%3d",pgo.opMat[n][i][j]);
				}
				System.out.printf("\n");
			}
			System.out.printf("\n");
		}
		
		for(i=0; i<pgo.ng0; i++){
			for(j=0; j<pgo.ng0; j++){
				// Indices are printed 1-based.
				System.out.printf("%3d",pgo.table[i][j]+1);
			}
			System.out.printf("\n");
		}
		System.out.printf("\n");
		for(n=0; n<pgo.ng0; n++){
			System.out.printf("%3d",pgo.inv[n]+1);
		}
		System.out.printf("\n");

	}

	/**
	 * 
	 * @throws PmodelRuntimeException
	 */
	PointGroupOperation(PointGroup pointGroup) {
		this.pointGroup=pointGroup;
		
		switch(pointGroup){
			case Oh :
				ng0=48;
				opMat=new int[ng0][3][3];
				table=new int[ng0][ng0];
				inv  =new int[ng0];
				operationMatricesOh();
				break;
			case D6h :
				ng0=24;
				opMat=new int[ng0][3][3];
				table=new int[ng0][ng0];
				inv  =new int[ng0];
				operationMatricesD6h();
				break;
			default:
				throw new PmodelRuntimeException();
		}
		
		// Must run after the matrices are filled, since products are looked up in opMat.
		makeMultiplicationTable();
	}

/**
 * @return ng0	the value of ng0.
 */
	int getNg0() {
		return ng0;
	}
	
	static PointGroup getPointGroup(int sgn){
		PointGroup pg;
		// Numbers 143 to 194 are the trigonal and hexagonal space groups, which use hexagonal
		// axes.
		if(sgn>=143 && sgn<=194){
			pg=PointGroup.D6h;
		}else{
			pg=PointGroup.Oh;
		}
		return(pg);
	}
	
	/**
	 * Generate operation matrices of 48 point group operation for cubic symmetry
	 * 
	 */
	private void operationMatricesOh() {
		int i,j;
		int n;
		int cosPhi,sinPhi,cosTheta,sinTheta,cosPsi,sinPsi;
		
		// Euler angles (phi, theta, psi) in quarter turns, one row for each of the 24 proper
		// rotations of the cube.
		int[][] eulerOh={
			{0,0,0},{0,2,2},{0,2,0},{0,0,2},{0,1,1},{2,1,3},{2,1,1},{0,1,3},
			{1,1,2},{3,1,0},{1,1,0},{3,1,2},{0,2,1},{0,2,3},{0,1,2},{1,1,1},
			{2,1,0},{3,1,3},{3,1,1},{0,1,0},{1,0,0},{1,1,3},{2,1,2},{3,0,0}
		};
		
		for(n=0; n<24; n++){
			cosPhi  =cos4Oh(eulerOh[n][0]);
			sinPhi  =sin4Oh(eulerOh[n][0]);
			cosTheta=cos4Oh(eulerOh[n][1]);
			sinTheta=sin4Oh(eulerOh[n][1]);
			cosPsi  =cos4Oh(eulerOh[n][2]);
			sinPsi  =sin4Oh(eulerOh[n][2]);

			// Rz(phi)·Ry(theta)·Rz(psi). The sines and cosines of quarter turns are 0 or ±1, so
			// every entry is an integer.
			opMat[n][0][0] = cosPsi*cosPhi*cosTheta-sinPsi*sinPhi;
			opMat[n][0][1] = -sinPsi*cosPhi*cosTheta-cosPsi*sinPhi;
			opMat[n][0][2] = cosPhi*sinTheta;
			opMat[n][1][0] = cosPsi*sinPhi*cosTheta+sinPsi*cosPhi;
			opMat[n][1][1] = -sinPsi*sinPhi*cosTheta+cosPsi*cosPhi;
			opMat[n][1][2] = sinPhi*sinTheta;
			opMat[n][2][0] = -cosPsi*sinTheta;
			opMat[n][2][1] = sinPsi*sinTheta;
			opMat[n][2][2] = cosTheta;
			
			for(i=0; i<3; i++){
				for(j=0; j<3; j++){
					// Operations 24 to 47 are the inversion times operations 0 to 23.
					opMat[n+24][i][j] = -opMat[n][i][j];
				}
			}
		}
		
	}
	
	/**
	 * @param n	the Euler angle in units of quarter turns.
	 * @return	the value of cosx.
	 */
	private int cos4Oh(int n){
		// Only 0 to 3 are expected. Quarter turns 1 and 3 give 0.
		switch(n){
		case 0 : return(1);
		case 2 : return(-1);
		default : return(0);
		}
	}
	
	/**
	 * @param n	the Euler angle in units of quarter turns.
	 * @return	the value of sinx.
	 */	
	private int sin4Oh(int n){
		switch(n){
		case 1 : return(1);
		case 3 : return(-1);
		default : return(0);
		}
	}

	/**
	 * Generate operation matrices of 24 point group operation for hexagonal symmetry
	 * @throws PmodelRuntimeException 
	 * 
	 */
	private void operationMatricesD6h(){
		int i,j,k;
		int n;
		
		int[][] opMat1=new int[3][3];
		int[][] opMat2=new int[3][3];
		
		// The first value is the rotation about c in sixths of a turn. The second is 0 for none or
		// 3 for the two-fold axis below.
		int[][] eulerD6h = {
			{0,0,0},{1,0,0},{2,0,0},{3,0,0},{4,0,0},{5,0,0},
			{0,3,0},{4,3,0},{2,3,0},{3,3,0},{1,3,0},{5,3,0}};

		for(n=0; n<12; n++){
			for(i=0; i<3; i++){
				for(j=0; j<3; j++){
					opMat1[i][j]=0;
					opMat2[i][j]=0;
					// Cleared because the product below accumulates with +=.
					opMat[n][i][j]=0;
				}
			}
			
			opMat1[2][2] = 1;
			// Base matrices in hexagonal axes for 0°, 60° and 120°. For 60°, a maps to a+b and b
			// maps to -a.
			switch(eulerD6h[n][0]%3){
				case 0 : 
					opMat1[0][0] = 1;
					opMat1[1][1] = 1;
					break;
				case 1 : 	
					opMat1[0][0] = 1;
					opMat1[1][0] = 1;
					break;
				case 2 : 
					opMat1[1][0] = 1;
					opMat1[1][1] = -1;
					break;
			}
			
			if(eulerD6h[n][0]>=3){
				// Negating the in-plane block adds 180°, so values 3 to 5 give 180° to 300°.
				opMat1[0][0] = -opMat1[0][0];
				opMat1[1][0] = -opMat1[1][0];
				opMat1[1][1] = -opMat1[1][1];
			}

			opMat1[0][1] = -opMat1[1][0];
			
			opMat2[1][1] = 1;
			switch(eulerD6h[n][1]){
				case 0 : 
					opMat2[0][0] = 1;
					opMat2[2][2] = 1;
					break;
				case 3 : 
					// Two-fold about a+2b, which is perpendicular to a when gamma is 120°. It maps
					// a to -a, b to a+b and c to -c.
					opMat2[0][0] = -1;
					opMat2[0][1] = 1;
					opMat2[2][2] = -1;
					break;
				default : 
					throw new PmodelRuntimeException();
			}
			
			for(i=0; i<3; i++){
				for(j=0; j<3; j++){
					for(k=0; k<3; k++){
						opMat[n][i][j]=opMat[n][i][j]+opMat2[i][k]*opMat1[k][j];
					}
				}
			}
		}

		for(n=0; n<12; n++){
			for(i=0; i<3; i++){
				for(j=0; j<3; j++){
					// Operations 12 to 23 are the inversion times operations 0 to 11.
					opMat[n+12][i][j] = -opMat[n][i][j];
				}
			}
		}
	
	}
	
	/**
	 * Set multiplication table.
	 */
	private void makeMultiplicationTable() {
		int[][] tempMat=new int[3][3];
		int i,j,k,l,m;
		
		for(i=0; i<ng0; i++){
			for(j=0; j<ng0; j++){
				table[i][j]=-1;
			}
		}
	
		for(i=0; i<ng0; i++){
			for(j=0; j<ng0; j++){
				for(k=0; k<3; k++){
					for(l=0; l<3; l++){
						tempMat[k][l]=0;
						for(m=0; m<3; m++){
							tempMat[k][l]+=opMat[j][k][m]*opMat[i][m][l];
						}
					}
				}
				for(k=0; k<ng0; k++){
					if(isIdentical(k,tempMat)){
						table[i][j]=k;
						break;
					}
				}
			}
		}

		for(i=0; i<ng0; i++){
			// the inverse is the operation whose product with i gives the identity (index 0)
			for(j=0; j<ng0 && table[i][j]!=0; j++);
			inv[i]=j;
		}
	}

	/**
	 * Return true if n th matrix is identical with mat.
	 * @param n    the integer value
	 * @param mat  the operation matrix
	 * @return  true if the matrix is identical.
	 * @throws PmodelRuntimeException 
	 */
	private boolean isIdentical(int n, int[][] mat) {
		if(n<0 || n>=ng0){
			PmodelRuntimeException ex;
			ex=new PmodelRuntimeException();
			// Thrown only for an index outside 0..ng0-1.
			ex.message="Illigal value of operation.";
			throw ex;
		}
		
		int i,j;
		for(i=0; i<3; i++){
			for(j=0; j<3; j++){
				if(mat[i][j]!=opMat[n][i][j]){
					return false;
				}
			}
		}
		return(true);
	}
	
	/**
	 * This method calculates the position of atom after point group operation.
	 * @param atom
	 * @param operation
	 * @return
	 */
	Atom rotate(Atom atom, int operation){
		Atom rotated;
		rotated=atom.copy();
		for(int i=0; i<3; i++){
			rotated.position[i]=0;
			for(int j=0; j<3; j++){
				// Reads atom.position and writes rotated.position, so each component uses the
				// unrotated coordinates. The result is not wrapped into the cell.
				rotated.position[i]+=opMat[operation][i][j]*atom.position[j];
			}
		}
		return(rotated);
	}
		
	
}
