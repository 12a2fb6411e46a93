/*
 * Maps atomic numbers to element symbols and back through one fixed table, where SYMBOLS[Z-1]
 * holds element Z. A single instance is created on first use. Symbol lookup tries an exact match
 * ignoring case, then retries with up to two leading letters of a label.
 */
package ciss.phase_viewer.common;

/**
 * Element symbols and atomic numbers (Z = 1..118).
 */
public class ElementInfo {

    private static ElementInfo elementInfo;

    private static final String[] SYMBOLS = {
        "H", "He", "Li", "Be", "B", "C", "N", "O", "F", "Ne",
        "Na", "Mg", "Al", "Si", "P", "S", "Cl", "Ar", "K", "Ca",
        "Sc", "Ti", "V", "Cr", "Mn", "Fe", "Co", "Ni", "Cu", "Zn",
        "Ga", "Ge", "As", "Se", "Br", "Kr", "Rb", "Sr", "Y", "Zr",
        "Nb", "Mo", "Tc", "Ru", "Rh", "Pd", "Ag", "Cd", "In", "Sn",
        "Sb", "Te", "I", "Xe", "Cs", "Ba", "La", "Ce", "Pr", "Nd",
        "Pm", "Sm", "Eu", "Gd", "Tb", "Dy", "Ho", "Er", "Tm", "Yb",
        "Lu", "Hf", "Ta", "W", "Re", "Os", "Ir", "Pt", "Au", "Hg",
        "Tl", "Pb", "Bi", "Po", "At", "Rn", "Fr", "Ra", "Ac", "Th",
        "Pa", "U", "Np", "Pu", "Am", "Cm", "Bk", "Cf", "Es", "Fm",
        "Md", "No", "Lr", "Rf", "Db", "Sg", "Bh", "Hs", "Mt", "Ds",
        "Rg", "Cn", "Nh", "Fl", "Mc", "Lv", "Ts", "Og"};

    private ElementInfo() {
    }

    /**
     * The first call creates the instance; later calls return the same one.
     */
    public static ElementInfo getElementInfo() {
        if (elementInfo == null) {
            elementInfo = new ElementInfo();
        }
        return elementInfo;
    }

    /** null when Z is out of the table */
    public String getSymbolFromNumber(int z) {
        // Only Z from 1 to 118 is valid; 0 or 119 gives null.
        if (z < 1 || z > SYMBOLS.length) {
            return null;
        }
        return SYMBOLS[z - 1];
    }

    /**
     * Z of a symbol, case ignored; a name like "Si2" or "O(1)" counts by its leading letters.
     * 0 when unknown.
     */
    public int getNumberFromSymbol(String symbol) {
        if (symbol == null) {
            return 0;
        }
        String s = symbol.trim();
        for (int i = 0; i < SYMBOLS.length; i++) {
            if (SYMBOLS[i].equalsIgnoreCase(s)) {
                return i + 1;
            }
        }
        int n = 0;
        // Counts at most two leading letters and retries only if other characters follow them.
        // "Si2" retries "Si" and gets 14, "O(1)" retries "O" and gets 8. A two-letter prefix such
        // as "Ox" in "Ox1" is not cut to one letter, so it gives 0; "12" has no letters and gives
        // 0.
        while (n < s.length() && n < 2 && Character.isLetter(s.charAt(n))) {
            n++;
        }
        if (n < s.length() && n > 0) {
            return getNumberFromSymbol(s.substring(0, n));
        }
        return 0;
    }
}
