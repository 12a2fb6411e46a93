/*
 * Fallback lattice that accepts any cell parameters and any vectors, returns itself unchanged from
 * tryToCreateBravaisLattice, and reuses the base-class generic primitive vectors.
 */
package ciss.phase_viewer.atomcoord.symmetry;

import org.apache.log4j.Logger;

public class Generic extends BravaisLattice {

	private Logger logger= Logger.getLogger(Generic.class.getName());
	
	@Override
	public String getCrystalSystem() {
		return "generic";
	}

	@Override
	public String[] getLatticeSystemCandidate() {
		return new String[]{"primitive"};
	}

	@Override
	public String getName() {
		return "generic";
	}

	@Override
	public double[][] getPrimitiveLatticeVector() {
		return getGenericPrimitiveVector();
	}

	@Override
	protected boolean isThisForMe(double a, double b, double c,
			double alpha, double beta, double gamma) {
		// Because every parameter set is accepted, this class matches cells that the stricter
		// lattices reject.
		return true;
	}

	@Override
	protected BravaisLattice tryToCreateBravaisLattice(
			double[] avec, double[] bvec, double[] cvec) {
		return this;
	}

}
