/*
 * Recognises cubic lattices: isThisForMe accepts cell parameters with a=b=c and all angles 90, and
 * tryToCreateBravaisLattice sorts three cell vectors into primitive, face-centred or body-centred
 * by the pattern of their components. getPrimitiveLatticeVector rebuilds primitive vectors from
 * the edge a and the latticeSystem string, which also feeds getName. latticeSystem must therefore
 * be set before getPrimitiveLatticeVector is called, since a null value makes its equals calls
 * throw.
 */
package ciss.phase_viewer.atomcoord.symmetry;

import org.apache.log4j.Logger;

public class Cubic extends BravaisLattice {

	private Logger logger= Logger.getLogger(Cubic.class.getName());
	
	@Override
	public String getName() {
		return this.latticeSystem + " cubic";
		
	}

	@Override
	public double[][] getPrimitiveLatticeVector() {
		
		// Body-centred vectors point from a corner to a body centre, so a=4 gives a first vector
		// of (-2, 2, 2).
		if(this.latticeSystem.equals("bodycentered")){
			return new double[][]{
			{-0.5*a, 0.5*a, 0.5*a},
			{0.5*a, -0.5*a, 0.5*a},
			{0.5*a, 0.5*a, -0.5*a},
		};
			
		}else if(this.latticeSystem.equals("facecentered")){
			// Face-centred vectors run to face centres, half an edge along two axes, so a=4 gives
			// (0, 2, 2).
			return new double[][]{
			{0, 0.5*a, 0.5*a},
			{0.5*a, 0, 0.5*a},
			{0.5*a, 0.5*a, 0},
				};
		}else{
			// Any other latticeSystem, including "primitive", yields the conventional cubic edge
			// vectors.
			return new double[][]{
				{a, 0, 0},
				{0, a, 0},
				{0, 0, a},
					};
		}
		
		
	}

	@Override
	protected boolean isThisForMe(double a, double b, double c,
			double alpha, double beta, double gamma) {
		
		// epsilonEquals lets values that are slightly off, such as 89.9999, count as 90 within
		// that method's tolerance.
		if( 
				this.epsilonEquals(a, b) && this.epsilonEquals(a, c) && 
				this.epsilonEquals(alpha, 90) && this.epsilonEquals(beta, 90) && 
				this.epsilonEquals(gamma, 90) 
				){
			return true;
		}
		return false;
	}

	@Override
	protected BravaisLattice tryToCreateBravaisLattice(
			double[] avec, double[] bvec, double[] cvec) {
		BravaisLattice blat= null;
		String lat = null;
		
		//possible cubic Bravais Lattice: primitive, bodycentered, and facecentered
		logger.debug("avec: "+avec[0] +" "+avec[1] +" "+avec[2]);

		// To be primitive
		boolean scba= (avec[0] != 0) && this.epsilonEquals(avec[1], 0) && this.epsilonEquals(avec[2], 0);
		// For a primitive cell, avec must lie along x, bvec along y and cvec along z, all with the
		// same length; avec[0] is tested against 0 exactly rather than within tolerance.
		boolean scbb= this.epsilonEquals(avec[0], bvec[1]) && this.epsilonEquals(bvec[0], 0) &&	this.epsilonEquals(bvec[2], 0);
		boolean scbc= this.epsilonEquals(avec[0], cvec[2]) && this.epsilonEquals(cvec[0], 0) &&	this.epsilonEquals(cvec[1], 0);
		if (scba && scbb && scbc) {
			lat = "primitive";
			blat = new Cubic();
			// All three edges take avec[0], so (3,0,0), (0,3,0), (0,0,3) give a=b=c=3.
			blat.a= avec[0];
			blat.b= avec[0];
			blat.c= avec[0];
			blat.alpha = 90;
			blat.beta  = 90;
			blat.gamma = 90;
			blat.latticeSystem = lat;
			return blat;
		}
		
		// To be face centered
		boolean fcca= this.epsilonEquals(avec[0], 0) && !this.epsilonEquals(avec[1], 0) && this.epsilonEquals(avec[1], avec[2]);
		// Face-centred vectors have a zero diagonal and equal nonzero off-diagonal parts; (0,2,2),
		// (2,0,2), (2,2,0) give an edge of 2*2=4.
		boolean fccb= this.epsilonEquals(bvec[1], 0) && !this.epsilonEquals(bvec[0], 0) && this.epsilonEquals(bvec[0], bvec[2]);
		boolean fccc= this.epsilonEquals(cvec[2], 0) && !this.epsilonEquals(cvec[0], 0) && this.epsilonEquals(cvec[0], cvec[1]);
		if (fcca && fccb && fccc) {
			lat = "facecentered";
			blat = new Cubic();
			this.a= avec[1]*2;
			this.b= avec[1]*2;
			this.c= avec[1]*2;
			alpha = 90;
			beta  = 90;
			gamma = 90;
			latticeSystem = lat;
			return this;			
		}
		
		// To be body centered
		boolean bcca= this.epsilonEquals(-avec[0], avec[1]) && this.epsilonEquals(avec[1], avec[2]);
		// Body-centred vectors have components of equal size with the sign flipped on the
		// diagonal; (-2,2,2) gives an edge of |2*-2|=4.
		boolean bccb= this.epsilonEquals( bvec[0],-bvec[1]) && this.epsilonEquals(bvec[0], bvec[2]);
		boolean bccc= this.epsilonEquals( cvec[0],-cvec[2]) && this.epsilonEquals(cvec[0], cvec[1]);
		if (bcca && bccb && bccc) {
			lat = "bodycentered";
			blat = new Cubic();
			blat.a= Math.abs(avec[0]*2);
			blat.b= Math.abs(avec[0]*2);
			blat.c= Math.abs(avec[0]*2);
			blat.alpha = 90;
			blat.beta  = 90;
			blat.gamma = 90;
			blat.latticeSystem = lat;
			return blat;
		}
		
		// null means none of the three cubic patterns matched.
		return null;
	}

	@Override
	public String[] getLatticeSystemCandidate() {
		return new String[]{"primitive", "facecentered", "bodycentered"};
	}

	@Override
	public String getCrystalSystem() {
		return "cubic";
	}


}
