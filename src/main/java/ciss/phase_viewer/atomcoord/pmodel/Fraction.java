package ciss.phase_viewer.atomcoord.pmodel;

/**
 * A rational number num/den in lowest terms, used for translations (kept modulo 1 by
 * FractionVector).
 */
class Fraction {
	int num;
	int den;

	Fraction(int num, int den) {
		// The sign moves to the numerator, so den stays positive, which reduce relies on.
		if (den < 0) {
			num = -num;
			den = -den;
		}
		// For example 4/-6 becomes -2/3, and 0/5 becomes 0/1.
		int g = gcd(Math.abs(num), den);
		this.num = num / g;
		this.den = den / g;
	}

	private static int gcd(int a, int b) {
		while (b != 0) {
			int t = a % b;
			a = b;
			b = t;
		}
		// Gives 1 only when both are zero.
		return a == 0 ? 1 : a;
	}

	Fraction add(Fraction f) {
		return new Fraction(num * f.den + f.num * den, den * f.den);
	}

	Fraction multiply(int n) {
		return new Fraction(num * n, den);
	}

	/** the same value moved into [0,1) */
	Fraction reduce() {
		// Java's % keeps the dividend's sign: -1/3 gives n = -1, so 2/3.
		int n = num % den;
		if (n < 0) {
			n += den;
		}
		return new Fraction(n, den);
	}

	double doubleValue() {
		return (double) num / den;
	}

	public String toString() {
		return den == 1 ? String.valueOf(num) : num + "/" + den;
	}
}
