package ciss.phase_viewer.atomcoord.pmodel;

/**
 * A translation of a symmetry operation in fractions of the cell vectors, kept in [0,1).
 */
class FractionVector {
	Fraction[] element = new Fraction[3];

	FractionVector() {
		for (int i = 0; i < 3; i++) {
			element[i] = new Fraction(0, 1);
		}
	}

	FractionVector(Fraction x, Fraction y, Fraction z) {
		// Reducing here keeps every rotate and add result in [0,1).
		element[0] = x.reduce();
		element[1] = y.reduce();
		element[2] = z.reduce();
	}

	/** M t */
	FractionVector rotate(int[][] m) {
		Fraction[] r = new Fraction[3];
		for (int i = 0; i < 3; i++) {
			r[i] = new Fraction(0, 1);
			for (int j = 0; j < 3; j++) {
				// Row i of m times the vector: r[i] is the sum over j of m[i][j] * t[j].
				r[i] = r[i].add(element[j].multiply(m[i][j]));
			}
		}
		return new FractionVector(r[0], r[1], r[2]);
	}

	FractionVector add(FractionVector v) {
		return new FractionVector(element[0].add(v.element[0]), element[1].add(v.element[1]),
				element[2].add(v.element[2]));
	}

	/** a copy of the atom moved by this vector, wrapped into [0,1) */
	Atom shift(Atom atom) {
		Atom ret = atom.copy();
		for (int i = 0; i < 3; i++) {
			double p = atom.position[i] + element[i].doubleValue();
			// Wraps negatives too: -0.25 becomes 0.75.
			p -= Math.floor(p);
			// For a tiny negative p such as -1e-20, p - floor(p) rounds to 1.0; this keeps it
			// below 1.
			if (p >= 1.0) {
				p -= 1.0;
			}
			ret.position[i] = p;
		}
		return ret;
	}

	public String toString() {
		return "(" + element[0] + ", " + element[1] + ", " + element[2] + ")";
	}
}
