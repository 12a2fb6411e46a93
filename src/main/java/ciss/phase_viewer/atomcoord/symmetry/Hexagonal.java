/*
 * Recognises hexagonal and rhombohedral lattices. isThisForMe accepts a=b≠c with gamma 120.
 * tryToCreateBravaisLattice checks this object's own cell parameters, not the passed vectors, to
 * choose hexagonal, in which case it returns itself. Otherwise it may build a new rhombohedral
 * instance whose hexagonal a and c come from the first vector. latticeSystem then picks either the
 * rhombohedral primitive vectors or the generic ones.
 */
package ciss.phase_viewer.atomcoord.symmetry;

import org.apache.log4j.Logger;

public class Hexagonal extends BravaisLattice {

	private Logger logger= Logger.getLogger(Hexagonal.class.getName());
	
	@Override
	public String getName() {
		if (this.latticeSystem.equals("rhombohedral")) {
			return "rhombohedral";
		}
		return "hexagonal";
	}

	@Override
	public double[][] getPrimitiveLatticeVector() {
		
		if (this.latticeSystem.equals("rhombohedral")){
			// Each rhombohedral vector has height c/3, and the three sit 120 degrees apart at
			// distance a/sqrt(3) from the c axis.
			return new double[][]{
					{ 0.5*a, 0.5/Math.sqrt(3)*a, c/3},
					{-0.5*a, 0.5/Math.sqrt(3)*a, c/3},
					{      0,   -a/Math.sqrt(3), c/3},
			};
		}else{
			return getGenericPrimitiveVector();
		}
	}

	@Override
	protected boolean isThisForMe(double a, double b, double c,
			double alpha, double beta, double gamma) {
		boolean len = this.epsilonEquals(a, b) && !this.epsilonEquals(a, c);
		boolean ang = this.epsilonEquals(gamma, 120);
		return (len && ang);
	}

	@Override
	public String[] getLatticeSystemCandidate() {
		return new String[]{"hexagonal", "rhombohedral"};
	}

	@Override
	protected BravaisLattice tryToCreateBravaisLattice(double[] avec, double[] bvec, double[] cvec) {
		
		//possible hexagonal Bravais Lattice: hexagonal and rhombohedral
		
		// To be hexagonal
		if(this.epsilonEquals(a, b) && !this.epsilonEquals(a, c) &&
				this.epsilonEquals(gamma, 120) && 
				this.epsilonEquals(alpha, 90) && this.epsilonEquals(beta, 90)){
			latticeSystem = "hexagonal";
			return this;
		}

		// To be rhombohedral
		if(
			this.epsilonEquals(a, c) && this.epsilonEquals(b, c) &&
			this.epsilonEquals(alpha, beta)&& this.epsilonEquals(beta, gamma) &&
			!this.epsilonEquals(alpha, 90) && !this.epsilonEquals(beta, 90) && !this.epsilonEquals(gamma, 90)){
			// These lines invert the rhombohedral formulas: a is twice avec[0] and c is three
			// times avec[2], so (1.5, 0.866, 2) gives a=3 and c=6.
			Hexagonal hexa= new Hexagonal();
			hexa.a= hexa.b= avec[0]*2;
			hexa.c= avec[2]*3;
			hexa.alpha=90;
			hexa.beta =90;
			hexa.gamma=120;
			hexa.latticeSystem="rhombohedral";
			return hexa;
		}
		
		return null;
	}

	@Override
	public String getCrystalSystem() {
		return "hexagonal";
	}


}
