package ciss.phase_viewer.atomcoord.pmodel;

/**
 * An atom of a CIF: label (symbol), type symbol (alias) and fractional position.
 */
class Atom {
	String symbol;
	String alias;
	double[] position;

	Atom(String symbol, String alias, double[] position) {
		this.symbol = symbol;
		this.alias = alias;
		this.position = position;
	}

	Atom copy() {
		// The position is cloned, so moving the copy leaves this atom unchanged.
		return new Atom(symbol, alias, position.clone());
	}

	public String toString() {
		return symbol + "\t" + alias + "\t" + position[0] + "\t" + position[1] + "\t" + position[2];
	}
}
