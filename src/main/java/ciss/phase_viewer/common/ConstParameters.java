package ciss.phase_viewer.common;

import java.text.DecimalFormat;

/**
 * Constants shared by the whole program.
 */
public class ConstParameters {

    /**
     * Platform-dependent: "/" on Unix, "\" on Windows.
     */
    public static String FS = System.getProperty("file.separator");

    /**
     * Six decimals, e.g. 1.5 gives "1.500000".
     */
    public static DecimalFormat formater = new DecimalFormat("0.000000");

    /**
     * Three decimals, e.g. 1.5 gives "1.500".
     */
    public static DecimalFormat formater_smaller_digits = new DecimalFormat("0.000");

    /** Column names of the atom table: the row number, then the columns of structure.atom_list.atoms. */
    public static String[] COLNAME_ATOM = {"no.", "element", "rx", "ry", "rz", "mobile", "weight"};
}
