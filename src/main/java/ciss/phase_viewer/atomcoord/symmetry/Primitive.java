/*
 * Lattice that is not a Bravais lattice: the constructor marks the instance through
 * isBravais(false). It accepts every parameter set and vector triple, tryToCreateBravaisLattice
 * returns the same object, and its vectors come from the base-class generic method.
 */
package ciss.phase_viewer.atomcoord.symmetry;

import org.apache.log4j.Logger;

public class Primitive extends BravaisLattice {

	private Logger logger= Logger.getLogger(Primitive.class.getName());
	
	public Primitive() {
		this.isBravais(false);
	}
	
	@Override
	public String getCrystalSystem() {
		return "primitive";
	}

	@Override
	public String[] getLatticeSystemCandidate() {
		return new String[]{"----"};
	}

	@Override
	public String getName() {
		return "primitive";
	}

	@Override
	public double[][] getPrimitiveLatticeVector() {
		return getGenericPrimitiveVector();
	}

	@Override
	protected boolean isThisForMe(double a, double b, double c,
			double alpha, double beta, double gamma) {
		return true;
	}

	@Override
	protected BravaisLattice tryToCreateBravaisLattice(double[] avec, double[] bvec,
			double[] cvec) {
		return this;
	}

}
