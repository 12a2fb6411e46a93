/*
 * Holds a scalar field sampled on a 3D grid as one flat float array in which the third division
 * index varies fastest, plus the division counts, per-step vectors and an origin. The constructor
 * pads the grid with one periodic layer per axis through doPBC, and init then records the value
 * range and backup copies. A voxel shift can be set; getDensity and getValue_explicitIndeces apply
 * it on demand by stripping the padding, rolling the values and re-padding, and the stored field
 * is left unshifted. save, restore and enlarge work from the backup arrays, and add and subtract
 * combine two grids element by element.
 */
package ciss.phase_viewer.atomcoord;

import Jama.Matrix;

import ciss.phase_viewer.acviewer.colormap.BaseColorMap;
import ciss.phase_viewer.common.BinaryOperator;

import java.util.Arrays;
import java.util.Vector;

import org.apache.log4j.Logger;

public class VolumetricData
implements BinaryOperator{
	/**
	 * Element-wise sum into this grid; the call does nothing if the argument is not a
	 * VolumetricData or its array length differs, so a padded and an unpadded grid of the same
	 * cell are not combined.
	 */
	public void add(BinaryOperator bo){
		if(! (bo instanceof VolumetricData)) return;
		VolumetricData vdata = (VolumetricData)bo;
		if(vdata.density.length != density.length) return;
		for(int i=0; i<density.length; i++){
			density[i] += vdata.density[i];
		}
	}
	
	public void divide(BinaryOperator bo){
		
	}
	
	public void multiply(BinaryOperator bo){
		
	}
	
	/**
	 * Same guards as add, then element-wise difference this minus the argument.
	 */
	public void subtract(BinaryOperator bo){
		if(! (bo instanceof VolumetricData)) return;
		VolumetricData vdata = (VolumetricData)bo;
		if(vdata.density.length != density.length) return;
		for(int i=0; i<density.length; i++){
			density[i] -= vdata.density[i];
		}
	}
	
	public static int CHARGE_DENSITY = 0;
	public static int MOLECULAR_ORBITAL = 1;
	
	private int mode = CHARGE_DENSITY;
	
	/**
	 * Any mode, including CHARGE_DENSITY, switches interpolation to LINEAR; midVal is not
	 * recomputed until init runs again.
	 */
	public void setMode(int mode){
		this.mode = mode;
		interpolationScheme = LINEAR;
	}
	public int getMode(){
		return mode;
	}

	private Vector molecularOrbitalIndeces = null;
	/**
	 * The list is created lazily, so getMolecularOrbitalIndeces returns null until the first add,
	 * and an empty array once every entry has been removed.
	 */
	public void addMolecularOrbitalIndex(Object obj){
		if(molecularOrbitalIndeces == null){
			molecularOrbitalIndeces = new Vector();
		}
		molecularOrbitalIndeces.add(obj);
	}
	public void removeMolecularOrbitalIndex(Object obj){
		if(molecularOrbitalIndeces != null){
			molecularOrbitalIndeces.remove(obj);
		}
	}
	public Object[] getMolecularOrbitalIndeces(){
		if(molecularOrbitalIndeces == null) return null;
		Object[] ob = new Object[molecularOrbitalIndeces.size()];
		molecularOrbitalIndeces.copyInto(ob);
		return ob;
	}

	private Logger logger = Logger.getLogger(VolumetricData.class.getName());
	/**
	 * Flat grid values at index i*ndiv[1]*ndiv[2] + j*ndiv[2] + k; after construction it includes
	 * the periodic layer.
	 */
	private float[] density; 
	/**
	 * Backup arrays filled by init and save; enlarge and getOrigDensity read them, and restore
	 * puts them back in place.
	 */
	private float[] density_buff;
	private float[] sortedDensity;
	private int[] ndiv;
	private int[] ndiv_buff;
	private float[][] delta;
	private float[][] delta_buff;
	private float[] origin = {0.0f, 0.0f, 0.0f};
	private int Ntot;
	
	/**
	 * Start values for the range scan in init; if every value equals meaninglessValue they stay at
	 * 10000 and -10000.
	 */
	private float minVal = 10000f;
	private float maxVal = -10000f;
	private float midVal = 0f;
	
	public static int LOG = 0;
	public static int LINEAR = 1;
	private int interpolationScheme = LOG;

	/**
	 * Entries equal to this value are skipped when init looks for the minimum and maximum.
	 */
	public static float meaninglessValue = 1000f;

	/**
	 * Initialised to true and not assigned anywhere else here, so the constructor takes the else
	 * branch.
	 */
	private boolean pbc = true;	
	public VolumetricData(float[] density,
			int[] ndiv,
			float[][] delta,
			float[] origin){
		if(!pbc){
			this.density = density;
			this.ndiv = ndiv;
			this.delta = delta;
			this.origin = origin;
			this.Ntot = ndiv[0]*ndiv[1]*ndiv[2];
			init(density, ndiv);
		}else{
			this.delta = delta;
			this.origin = origin;
			this.density = density;
			this.ndiv = ndiv;
			this.Ntot=ndiv[0]*ndiv[1]*ndiv[2];
			doPBC(density, ndiv);
			// The density and ndiv passed here are the constructor parameters, not the padded
			// fields, so the range, sortedDensity, density_buff and ndiv_buff describe the
			// unpadded input.
			init(density, ndiv);
		}
	}
	
	/**
	 * Copies the current, possibly padded, arrays into the buffers, replacing what init stored
	 * there.
	 */
	public void save(){
		density_buff = new float[density.length];
		for(int i=0; i<density.length; i++) density_buff[i] = density[i];
		ndiv_buff = new int[3];
		for(int i=0; i<ndiv.length; i++) ndiv_buff[i] = ndiv[i];
		delta_buff = new float[3][3];
		for(int i=0; i<delta.length; i++){
			for(int j=0; j<delta[i].length; j++){
				delta_buff[i][j] = delta[i][j];
			}
		}
	}
	
	/**
	 * The buffers are assigned, not copied, so afterwards density and density_buff are one array
	 * and add or subtract changes both; Ntot is not recomputed.
	 */
	public void restore(){
		density = density_buff;
		ndiv = ndiv_buff;
		delta = delta_buff;
		logger.debug("restored data ");
		logger.debug("ndiv: "
				+ndiv[0]
						+", "+ndiv[1]
								+", "+ndiv[2]);
		for(int i=0; i<3; i++){
			logger.debug("delta "+i+": "
					+delta[i][0]
							+", "+delta[i][1]
									+", "+delta[i][2]);
		}
	}
	
	//omit the periodic boundary layer of the parallelepiped
	public void stripPBC(){
		// Removes one layer per axis, keeping indices 0..ndiv-2; each call removes another layer,
		// so it must be paired with a doPBC that adds one back.
		if(!pbc) return;
		int[] ndiv_tmp = new int[3];
		for(int i=0; i<3; i++){
			ndiv_tmp[i] = ndiv[i]-1;
		}
		int Ntot_tmp = ndiv_tmp[0]*ndiv_tmp[1]*ndiv_tmp[2];
		float[] density_tmp = new float[Ntot_tmp];
		for(int i=0; i<ndiv_tmp[0]; i++){
			for(int j=0; j<ndiv_tmp[1]; j++){
				for(int k=0; k<ndiv_tmp[2]; k++){
					int index = i*ndiv[1]*ndiv[2] + j*ndiv[2] + k;
					int newind = i*ndiv_tmp[1]*ndiv_tmp[2] + j*ndiv_tmp[2] + k;
					density_tmp[newind] = density[index];
				}
			}
		}
		density = density_tmp;
		ndiv = ndiv_tmp;
		Ntot = Ntot_tmp;
	}
	
	/**
	 * Grows each axis by one, copies the input into the low corner, then copies the first slice
	 * onto the new last slice of each axis; for ndi {2,2,2} the result has ndiv {3,3,3}, Ntot 27,
	 * and the value at (0,0,0) reappears at (2,2,2).
	 */
	public void doPBC(float[] den, int[] ndi){
		ndiv = new int[3];
		ndiv[0] = ndi[0] + 1;
		ndiv[1] = ndi[1] + 1;
		ndiv[2] = ndi[2] + 1;
		Ntot = ndiv[0]*ndiv[1]*ndiv[2];
		density = new float[Ntot];
		for(int i=0; i<ndi[0]; i++){
			for(int j=0; j<ndi[1]; j++){
				for(int k=0; k<ndi[2]; k++){
					int index = i*ndi[1]*ndi[2] + j*ndi[2] + k;
					int newind = i*ndiv[1]*ndiv[2] + j*ndiv[2] + k;
					density[newind] = den[index];
				}
			}
		}
		// Last element of every row along the fastest axis takes the row's first element.
		for(int i=0; i<ndiv[0]; i++){
			for(int j=0; j<ndiv[1]; j++){
				int ind = i*ndiv[1]*ndiv[2] + j*ndiv[2];
				density[ind+ndiv[2]-1] = density[ind];
			}
		}
		// Copies the whole j=0 row, including the entry filled in the step above, onto the last
		// row, so edge entries come out right only in this order.
		for(int i=0; i<ndiv[0]; i++){
			for(int j=0; j<ndiv[2]; j++){
				int ind = i*ndiv[1]*ndiv[2] + j;
				density[ind+ndiv[2]*(ndiv[1]-1)] = density[ind];
			}
		}
		// Copies the complete i=0 plane, already padded on both inner axes, onto the last plane,
		// which fills the far corner too.
		for(int i=0; i<ndiv[1]; i++){
			for(int j=0; j<ndiv[2]; j++){
				int ind = i*ndiv[2] + j;
				density[ndiv[2]*ndiv[1]*(ndiv[0]-1) + ind] = density[ind];
			}
		}
	}
	/**
	 * Pads a copy instead of the field; it reads ndiv as the padded size, so den must hold
	 * product(ndiv-1) values and Ntot must match ndiv.
	 */
	private float[] doPBC(float[] den){
		int[] ndi = new int[3];
		for(int i=0; i<ndi.length; i++){
			ndi[i] = ndiv[i] - 1;
		}
		float[] tmpden = new float[Ntot];
		for(int i=0; i<ndi[0]; i++){
			for(int j=0; j<ndi[1]; j++){
				for(int k=0; k<ndi[2]; k++){
					int index = i*ndi[1]*ndi[2] + j*ndi[2] + k;
					int newind = i*ndiv[1]*ndiv[2] + j*ndiv[2] + k;
					tmpden[newind] = den[index];
				}
			}
		}
		for(int i=0; i<ndiv[0]; i++){
			for(int j=0; j<ndiv[1]; j++){
				int ind = i*ndiv[1]*ndiv[2] + j*ndiv[2];
				tmpden[ind+ndiv[2]-1] = tmpden[ind];
			}
		}
		for(int i=0; i<ndiv[0]; i++){
			for(int j=0; j<ndiv[2]; j++){
				int ind = i*ndiv[1]*ndiv[2] + j;
				tmpden[ind+ndiv[2]*(ndiv[1]-1)] = tmpden[ind];
			}
		}
		for(int i=0; i<ndiv[1]; i++){
			for(int j=0; j<ndiv[2]; j++){
				int ind = i*ndiv[2] + j;
				tmpden[ndiv[2]*ndiv[1]*(ndiv[0]-1) + ind] = tmpden[ind];
			}
		}
		return tmpden;
	}
	private int nshift0 = 0;
	private int nshift1 = 0;
	private int nshift2 = 0;
	/**
	 * Shifts are in voxels; a value equal to the division count is still accepted, and the modulo
	 * in getShiftedDensity folds it back to zero.
	 */
	public void setShift(int n1, int n2, int n3){
		if(n1 > ndiv[0] || n2>ndiv[1] || n3>ndiv[2]){
			logger.error("can't shift that much!");
			return;
		}
		nshift0 = n1;
		nshift1 = n2;
		nshift2 = n3;
	}
	
	/**
	 * Expresses the Cartesian shift in fractions of the cell by solving the 3x3 system with Jama,
	 * then rounds each fraction times the division count to a voxel count.
	 */
	public void setShiftOld(double d1, double d2, double d3){
		double cell0 = delta[0][0]*ndiv[0] + delta[0][1]*ndiv[1] + delta[0][2]*ndiv[2];
		double cell1 = delta[1][0]*ndiv[0] + delta[1][1]*ndiv[1] + delta[1][2]*ndiv[2];
		double cell2 = delta[2][0]*ndiv[0] + delta[2][1]*ndiv[1] + delta[2][2]*ndiv[2];
		double[][] cell = new double[3][3];
		for(int i=0; i<3; i++){
			for(int j=0; j<3; j++){
				cell[i][j] = delta[i][j]*ndiv[j];
			}
		}
		double[][] shift = new double[3][1];
		shift[0][0] = d1;
		shift[1][0] = d2;
		shift[2][0] = d3;
		Matrix A = new Matrix(cell);
		Matrix B = new Matrix(shift);
		Matrix N = A.solve(B);
		nshift0 = (int)Math.round(N.get(0, 0)*ndiv[0]);
		nshift1 = (int)Math.round(N.get(1, 0)*ndiv[1]);
		nshift2 = (int)Math.round(N.get(2, 0)*ndiv[2]);
		logger.debug("set shift : "
				+nshift0+", "+nshift1+", "+nshift2
				+" from float: "
				+d1+", "+d2+", "+d3);
	}

	/**
	 * Shift given as a fraction of each cell axis; for example d1 = 0.25 with ndiv[0] = 9 gives
	 * round(2.25) = 2 voxels.
	 */
	public void setShift(double d1, double d2, double d3){
		logger.debug("d1, d2, d3: "+d1+", "+d2+", "+d3);
		nshift0 = (int)Math.round(d1*ndiv[0]);
		nshift1 = (int)Math.round(d2*ndiv[1]);
		nshift2 = (int)Math.round(d3*ndiv[2]);
		logger.debug("nshift: "+nshift0+", "+nshift1+", "+nshift2);
	}

	/**
	 * Adds to the current shift rather than replacing it.
	 */
	public void setDiffShift(double d1, double d2, double d3){
		nshift0 += (int)Math.round(d1*ndiv[0]);
		nshift1 += (int)Math.round(d2*ndiv[1]);
		nshift2 += (int)Math.round(d3*ndiv[2]);
	}
	
	/**
	 * Builds a supercell n1 x n2 x n3 times the grid held in density_buff and ndiv_buff, so those
	 * buffers must describe the grid to repeat; minVal, maxVal and the buffers are not updated.
	 */
	public void enlarge(int n1, int n2, int n3){
		try{
		int NtotOld = ndiv_buff[0]*ndiv_buff[1]*ndiv_buff[2];
		ndiv = new int[ndiv.length];
		ndiv[0] = ndiv_buff[0]*n1;
		ndiv[1] = ndiv_buff[1]*n2;
		ndiv[2] = ndiv_buff[2]*n3;
		Ntot = ndiv[0]*ndiv[1]*ndiv[2];
		float[] density_tmp = 
		new float[ndiv[2]*ndiv_buff[1]*ndiv_buff[0]];
		
		int ntmp1=0, ntmp2=0, ntmp3=0;
		int nbase=0;
		// Repeats each fastest-axis row n3 times; a row abcd with n3 = 2 becomes abcdabcd.
		for(int i=0; i<ndiv_buff[0]*ndiv_buff[1]; i++){
			for(int j=0; j<ndiv_buff[2]; j++){
				int nold = i*ndiv_buff[2]+j;
				for(int k=0; k<n3; k++){
					int tmp = k*ndiv_buff[2];
					int nnew = i*ndiv[2]+j+tmp;
					density_tmp[nnew] = density_buff[nold];
				}
			}
		}
		
		// For each outer-axis slab, repeats the block of already widened rows n2 times along the
		// middle axis.
		float[] density_tmp2 = new float[ndiv[2]*ndiv[1]*ndiv_buff[0]];
		for(int i=0; i<ndiv_buff[0]; i++){
			for(int j=0; j<n3*ndiv_buff[2]*ndiv_buff[1]; j++){
				int nold =
					i*n3*ndiv_buff[2]*ndiv_buff[1]+ j;
				for(int k=0; k<n2; k++){
					int tmp = k*ndiv_buff[1]*ndiv[2];
					int nnew = i*ndiv[1]*ndiv[2]+j+tmp;
					density_tmp2[nnew] = density_tmp[nold];
				}
			}
		}
		
		// The whole slab set is then tiled n1 times along the outermost axis, which is the
		// slowest-varying in the flat layout.
		if(!pbc){
			density = new float[Ntot];
			for(int i=0; i<density_tmp2.length; i++){
				for(int j=0; j<n1; j++){
					int nnew = j*density_tmp2.length + i;
					density[nnew] = density_tmp2[i];
				}
			}
		}else{
			float[] den = new float[Ntot];
			int[] ndi = new int[3];
			ndi[0] = ndiv[0];
			ndi[1] = ndiv[1];  
			ndi[2] = ndiv[2];
			for(int i=0; i<density_tmp2.length; i++){
				for(int j=0; j<n1; j++){
					int nnew = j*density_tmp2.length + i;
					den[nnew] = density_tmp2[i];
				}
			}
			// Pads the tiled grid and sets ndiv, Ntot and density from it.
			doPBC(den, ndi);
		}
		}catch(Exception exc){
			exc.printStackTrace();
		}
	}
	
	public void setInterpolationScheme(int interpolationScheme){
		this.interpolationScheme = interpolationScheme;
	}
	
	/**
	 * Sorts sortedDensity in place on every call before searching.
	 */
	public int binarySearch(float value){
		java.util.Arrays.sort(sortedDensity);
		
		int ret =Arrays.binarySearch(sortedDensity, value);
		// Arrays.binarySearch returns -(insertion point)-1 on a miss, so negating gives insertion
		// point plus one; for {1,2,3} and 2.5 the result is 3, while a hit on 2 returns 1.
		if(ret < 0) ret *= -1;

		return ret;
	}
	
	public float[] getOrigDensity(){
		return density_buff;
	}
	
	public float[] getOrigin(){
		return origin;
	}
	
	public void createBuffer(float[] den, int[] ndi){
		init(den, ndi);
	}
	
	/**
	 * minVal and maxVal are not reset, so a later call through createBuffer can only widen the
	 * range.
	 */
	private void init(float[] den, int[] ndi){
		if(den != null){
		for(int i=0; i<den.length; i++){
			if(den[i] == meaninglessValue) continue;
			if(den[i] < minVal)
				minVal = den[i];
			if (den[i] > maxVal)
				maxVal = den[i];
		}
		sortedDensity = new float[den.length];
		density_buff = new float[den.length];
		for(int i=0; i<sortedDensity.length; i++){
			sortedDensity[i] = den[i];
			density_buff[i] = den[i];
		}
		// The constructor runs this while interpolationScheme still holds its LOG default.
		if(interpolationScheme==LOG){
			midVal = (float)BaseColorMap.
			getValueFromLogScaledValue(minVal, maxVal, 0.5);
		}else if(interpolationScheme==LINEAR){
			midVal = (float)BaseColorMap.
			getValueFromLinearScaledValue(minVal, maxVal, 0.5);
		}
		}//den!=null
		// The field ndiv is checked, but the values copied come from the argument ndi.
		if(ndiv != null){
			ndiv_buff = new int[ndi.length];
			for(int i=0; i<ndiv_buff.length; i++)
				ndiv_buff[i] = ndi[i];
		}
		if(delta != null){
			delta_buff = new float[3][3];
			for(int i=0; i<delta.length; i++){
				for(int j=0; j<delta[i].length; j++){
					delta_buff[i][j] = delta[i][j];
				}
			}
		}
	}
	
	public float getMinVal(){
		return minVal;
	}
	
	public float getMaxVal(){
		return maxVal;
	}
	
	public int[] getNumDiv(){
		return ndiv;
	}
	
	/**
	 * Derived from ndiv on every call rather than read from Ntot.
	 */
	public int getNtot(){
		if( ndiv == null || ndiv.length < 3 )
			return -1;
		else
			return ndiv[0]*ndiv[1]*ndiv[2];
	}
	
	public float getMidVal(){
		return midVal;
	}
	
	/**
	 * Strips the padding, rolls each value from (k,j,i) to (k+nshift0, j+nshift1, i+nshift2) with
	 * wrap-around, then re-pads both the field and the shifted copy.
	 */
	private float[] getShiftedDensity(){
		stripPBC();
		//At this point, density has pbc removed
		float[] den_tmp = new float[density.length];
		for(int i=0; i<den_tmp.length; i++){
			den_tmp[i] = density[i];
		}
		for(int i=0; i<ndiv[2]; i++){
			for(int j=0; j<ndiv[1]; j++){
				for(int k=0; k<ndiv[0]; k++){
					// Java's % keeps the sign of the left operand, so a negative shift yields a
					// value in (-n, n) and one correction is enough; with ndiv[2] = 4, nshift2 =
					// -1 and i = 0, -1 becomes 3.
					int itmp = (i + nshift2) % ndiv[2];
					int jtmp = (j + nshift1) % ndiv[1];
					int ktmp = (k + nshift0) % ndiv[0];
					if(itmp>=ndiv[2]) itmp -= ndiv[2];
					else if(itmp<0) itmp += ndiv[2];
					if(jtmp>=ndiv[1]) jtmp -= ndiv[1];
					else if(jtmp<0) jtmp += ndiv[1];
					if(ktmp>=ndiv[0]) ktmp -= ndiv[0];
					else if(ktmp<0) ktmp += ndiv[0];
					int ind1 = i + j*ndiv[2] + k*ndiv[2]*ndiv[1];
					int ind2 = itmp+jtmp*ndiv[2]+ktmp*ndiv[2]*ndiv[1];
					den_tmp[ind2] = density[ind1];
				}
			}
		}
		// Re-padding the field first restores ndiv to the padded size, which the private doPBC on
		// the next line reads.
		doPBC(density, ndiv);
		den_tmp = doPBC(den_tmp);
		return den_tmp;
	}
	
	/**
	 * With no shift the live field array is returned, so changes the caller makes to it change
	 * this grid.
	 */
	public float[] getDensity(){
		if(nshift0==0 && nshift1==0 && nshift2==0) return density;
		else return getShiftedDensity();
	}
	

	/**
	 * Array indices run [third axis][second][first], and positions are step-vector sums without
	 * the origin.
	 */
	public float[][][][] getCoordinates_explicitIndeces(){
		float[][][][] ret = new float[ndiv[2]][ndiv[1]][ndiv[0]][3];
		for(int i=0; i<ndiv[2]; i++){
			for(int j=0; j<ndiv[1]; j++){
				for(int k=0; k<ndiv[0]; k++){
					ret[i][j][k][0] = k*delta[0][0]
						+j*delta[1][0]+i*delta[2][0];
					ret[i][j][k][1] = k*delta[0][1]
						+j*delta[1][1]+i*delta[2][1];
					ret[i][j][k][2] = k*delta[0][2]
						+j*delta[1][2]+i*delta[2][2];
				}
			}
		}
		return ret;
	}
	
	/**
	 * Same positions, minus jusin, divided by lenmax.
	 */
	public float[][][][] getCoordinates_explicitIndeces(
			float lenmax, float[] jusin){
		float[][][][] ret = new float[ndiv[2]][ndiv[1]][ndiv[0]][3];
		for(int i=0; i<ndiv[2]; i++){
			for(int j=0; j<ndiv[1]; j++){
				for(int k=0; k<ndiv[0]; k++){
					ret[i][j][k][0] =
						(k*delta[0][0]
						 		+j*delta[1][0]+i*delta[2][0]
						 		                                       - jusin[0]) / lenmax;
					ret[i][j][k][1] = 
						(k*delta[0][1]
						 		+j*delta[1][1]+i*delta[2][1]
						 		                                       - jusin[1])/ lenmax;
					ret[i][j][k][2] = 
						(k*delta[0][2]
						 		+j*delta[1][2]+i*delta[2][2]
						 		                                       - jusin[2])/ lenmax;
				}
			}
		}
		return ret;
	}
	
	/**
	 * ret[i][j][k] holds the value at first-axis index k, second j, third i, using the shifted
	 * values when a shift is set.
	 */
	public float[][][] getValue_explicitIndeces(){
		float[][][] ret = new float[ndiv[2]][ndiv[1]][ndiv[0]];
		if(nshift0==0 && nshift1==0 && nshift2==0){
			for(int i=0; i<ndiv[2]; i++){
				for(int j=0; j<ndiv[1]; j++){
					for(int k=0; k<ndiv[0]; k++){
						int n = i+j*ndiv[2]+k*ndiv[2]*ndiv[1];
						ret[i][j][k] = density[n];
					}
				}
			}
		}else{
			float[] den = getShiftedDensity();
			for(int i=0; i<ndiv[2]; i++){
				for(int j=0; j<ndiv[1]; j++){
					for(int k=0; k<ndiv[0]; k++){
						int n = i+j*ndiv[2]+k*ndiv[2]*ndiv[1];
						ret[i][j][k] = den[n];
					}
				}
			}
		}
		return ret;
	}
	
	
	/**
	 * Get the coordinates at every voxel.
	 */
	public float[][] getCoordinates(){
		// Entry n matches density's flat layout; this needs Ntot to agree with ndiv, and the
		// origin is not added.
		float[][] ret = new float[3][Ntot];
		for(int i=0; i<ndiv[2]; i++){
			for(int j=0; j<ndiv[1]; j++){
				for(int k=0; k<ndiv[0]; k++){
					int n = i+j*ndiv[2]+k*ndiv[2]*ndiv[1];
					ret[0][n] = k*delta[0][0]
					                             +j*delta[1][0]+i*delta[2][0];
					ret[1][n] = k*delta[0][1]
					                             +j*delta[1][1]+i*delta[2][1];
					ret[2][n] = k*delta[0][2]
					                             +j*delta[1][2]+i*delta[2][2];
				}
			}
		}
		return ret;
	}
	
	/**
	 * Inverse of the flat layout; with ndiv {3,3,3}, index 14 gives tmp 4, nz 2, ny 1, nx 1, and
	 * 1*9 + 1*3 + 2 = 14.
	 */
	private int[] get3DIndexFrom1DIndex(int index1d){
		//number of voxels in x, y, and z direction is ndiv
		int nz, ny, nx;
		int tmp = index1d / ndiv[2];
		nz = index1d % ndiv[2];
		ny = tmp % ndiv[1];
		nx = (tmp - ny)/ndiv[1];
		return new int[]{nx, ny, nz};
	}
	
	/**
	 * Position is the index-weighted sum of the step vectors plus the origin.
	 */
	private float[] getCoordinatesFrom(int[] index){
		float[] ret = new float[3];
		for(int i=0; i<3; i++){
			ret[i] = 0f;
			for(int j=0; j<3; j++){
				ret[i] += index[j]*delta[j][i];
			}
			ret[i] += origin[i];
		}
		return ret;
	}
	
	private float[] getCoordinatesFrom(int index){
		return getCoordinatesFrom(get3DIndexFrom1DIndex(index));
	}
	
	public int getInterpolationScheme(){
		return interpolationScheme;
	}
	
	@Override
	public String toString(){
		return "min: "+String.valueOf(minVal)+", max: "+String.valueOf(maxVal);
	}
	
	public float[][] getDelta(){
		return delta;
	}
	
	public void setDelta(float[][] delta){
		this.delta = delta;
	}
	
	/**
	 * Replaces the array without updating ndiv, Ntot, the range or the buffers.
	 */
	public void setDensity(float[] density){
		this.density = density;
	}
}
