/*
 * Recognises triclinic cells, which need three different edges. isThisForMe also rejects any angle
 * of 90. tryToCreateBravaisLattice reads this object's own parameters rather than the vectors,
 * rejects any two equal angles, and otherwise returns itself.
 */
package ciss.phase_viewer.atomcoord.symmetry;

import org.apache.log4j.Logger;

public class Triclinic extends BravaisLattice {

	private Logger logger= Logger.getLogger(Triclinic.class.getName());
	
	@Override
	public String getName() {
		return "triclinic";
	}

	@Override
	public double[][] getPrimitiveLatticeVector() {
		return getGenericPrimitiveVector();
	}

	@Override
	protected boolean isThisForMe(double a, double b, double c,
			double alpha, double beta, double gamma) {
		// A single match, such as a=b or beta=90, rejects the cell, while (3, 4, 5, 80°, 85°,
		// 100°) passes.
		if(!(
				this.epsilonEquals(a, b) || this.epsilonEquals(a, c) || this.epsilonEquals(b, c) || 
				this.epsilonEquals(alpha, 90) || this.epsilonEquals(beta, 90) || this.epsilonEquals(gamma, 90) 
				)){
			return true;
		}
		return false;
	}

	@Override
	public String[] getLatticeSystemCandidate() {
		return new String[]{"primitive"};
	}

	@Override
	protected BravaisLattice tryToCreateBravaisLattice(
			double[] avec, double[] bvec, double[] cvec) {
		// Here the angles are compared with each other rather than with 90, so 80°, 80°, 100°
		// returns null.
		if(
				!(this.epsilonEquals(a, b) || this.epsilonEquals(a, c) || this.epsilonEquals(b, c) ||
				  this.epsilonEquals(alpha, beta) || this.epsilonEquals(alpha, gamma) || this.epsilonEquals(beta, gamma) 
				)){
			return this;
		}
		return null;
	}

	@Override
	public String getCrystalSystem() {
		return "triclinic";
	}


}
