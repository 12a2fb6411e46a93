/*
 * A k-point: a position copied into its own Point3f, plus a symbol that stays the empty string
 * unless one is given.
 */
package ciss.phase_viewer.acviewer.fbz;

import javax.vecmath.Point3f;

/**
 * A k-point in fractional coordinates of the reciprocal lattice, with an optional symbol.
 */
public class Kpoint {
    private Point3f point;
    private String symbol = "";

    public Kpoint(SymmetryPointBG sym) {
        // Takes the point's position in fractional lattice coordinates.
        point = new Point3f(sym.getScaledPos());
        // A null symbol from the point keeps the empty default.
        if (sym.getSymbol() != null) symbol = sym.getSymbol();
    }

    public Kpoint(float[] frac) {
        point = new Point3f(frac);
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public Point3f getPoint3f() {
        return point;
    }

    public String toString() {
        return "(" + point.x + ", " + point.y + ", " + point.z + ") " + symbol;
    }
}
