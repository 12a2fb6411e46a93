package ciss.phase_viewer.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Small helpers for files, paths, strings and vectors.
 */
public class Utils {

    private static Logger logger = Logger.getLogger(Utils.class.getName());

    private static String FS = ConstParameters.FS;

    /** Number of directories below dir, dir itself not counted. */
    public static int getTotalNumDir(File dir) {
        int num = 0;
        File[] files = dir.listFiles();
        // listFiles gives null for a file or for an unreadable directory, and both count as zero.
        if (files == null) {
            return 0;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                // Counts the subdirectory plus everything under it. For example, a holding b and
                // c, with c holding d, gives 3 for a.
                num += 1 + getTotalNumDir(files[i]);
            }
        }
        return num;
    }

    /** Copies the directory src into destParent, as destParent/(name of src). */
    public static boolean copyDir(File src, File destParent) {
        return copyDir(src, destParent, src.getName());
    }

    /** Copies the directory src into destParent under the name newName. */
    public static boolean copyDir(File src, File destParent, String newName) {
        return copyTree(src, new File(destParent, newName), true);
    }

    /**
     * Copies the directory src into destParent, as destParent/(name of src).
     * @param overwrite whether files that already stand at the target are replaced
     */
    public static boolean copyDir(File src, File destParent, boolean overwrite) {
        return copyTree(src, new File(destParent, src.getName()), overwrite);
    }

    private static boolean copyTree(File src, File dest, boolean overwrite) {
        if (src.isDirectory()) {
            // An existing target directory is merged into, not replaced.
            if (!dest.isDirectory() && !dest.mkdirs()) {
                logger.error("could not create " + dest);
                return false;
            }
            File[] files = src.listFiles();
            for (int i = 0; i < files.length; i++) {
                // Copying stops at the first failure, and files copied before it stay.
                if (!copyTree(files[i], new File(dest, files[i].getName()), overwrite)) {
                    return false;
                }
            }
            return true;
        }
        // When overwrite is false, a file already at the target counts as copied.
        if (dest.exists() && !overwrite) {
            return true;
        }
        try {
            ExternalProgramExecuter.copyBinary(src.getPath(), dest.getPath());
            return true;
        } catch (IOException e) {
            logger.error("could not copy " + src + " to " + dest, e);
            return false;
        }
    }

    /** The path of to relative to the directory from, such as ".." or "../b/c". */
    public static String getRelativePath(String from, String to) {
        // Both paths are made absolute and normalized, so "." and ".." parts don't spoil the
        // prefix comparison. \Q...\E quotes the separator, since a backslash means something in a
        // regex.
        String[] f = new File(from).getAbsoluteFile().toPath().normalize().toString().split("\\Q" + FS + "\\E");
        String[] t = new File(to).getAbsoluteFile().toPath().normalize().toString().split("\\Q" + FS + "\\E");
        int common = 0;
        while (common < f.length && common < t.length && f[common].equals(t[common])) {
            common++;
        }
        StringBuffer ret = new StringBuffer();
        for (int i = common; i < f.length; i++) {
            ret.append(ret.length() == 0 ? ".." : FS + "..");
        }
        for (int i = common; i < t.length; i++) {
            ret.append(ret.length() == 0 ? t[i] : FS + t[i]);
        }
        // From /a/b/c to /a/d this gives ../../d, and equal paths give ".".
        return ret.length() == 0 ? "." : ret.toString();
    }

    /** The path in double quotes, for a command line. */
    public static String getPathDQ(String path) {
        return "\"" + path + "\"";
    }

    /** The directory holding the pseudopotential files: pp under the installation directory. */
    public static String getDefaultPPDir() {
        return System.getProperty("pviewer.home") + FS + "pp";
    }

    /** The elements of vec in their first order, each once; null for a null or empty vec. */
    public static Vector removeDupli(Vector vec) {
        if (vec == null || vec.size() == 0) {
            return null;
        }
        Vector ret = new Vector();
        for (int i = 0; i < vec.size(); i++) {
            // contains compares with equals, and the scan grows with the square of the size of
            // vec.
            if (!ret.contains(vec.get(i))) {
                ret.add(vec.get(i));
            }
        }
        return ret;
    }

    public static Vector removeDupli(Object[] array) {
        // The Vector is built from a copy of the list, so the array itself is not changed.
        return array == null ? null : removeDupli(new Vector(java.util.Arrays.asList(array)));
    }

    /** True for a string of digits only. */
    public static boolean isNumber(String str) {
        // Needs at least one ASCII digit and allows no sign, point or blank, so "" and "-1" are
        // false.
        return str != null && str.matches("[0-9]+");
    }

    public static PrintWriter getPrintWriter(String path, boolean append) {
        try {
            // FileWriter uses the default charset, and with append false an existing file is
            // truncated.
            return new PrintWriter(new FileWriter(path, append));
        } catch (IOException e) {
            logger.error("could not write " + path, e);
            // On failure callers get null and must check for it.
            return null;
        }
    }

    /** A reader of the file, or null if it can't be opened. */
    public static BufferedReader getReader(String path) {
        try {
            return new BufferedReader(new FileReader(path));
        } catch (IOException e) {
            // Only logged, so a missing file yields null rather than an exception.
            logger.error("could not read " + path);
            return null;
        }
    }

    /** A new temporary file, deleted when the JVM ends. */
    public static File getTmpFile() {
        try {
            File tmp = File.createTempFile("pviewer", ".tmp");
            // Deleted only at a normal JVM exit.
            tmp.deleteOnExit();
            return tmp;
        } catch (IOException e) {
            logger.error("could not create a temporary file", e);
            return null;
        }
    }

    public static boolean isWindows() {
        // Matches os.name values such as "Windows 10" in any case.
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    public static double getNorm(double[] vec) {
        return VectorOperations.norm(vec);
    }

    /** Scales vec to unit length in place. */
    public static double[] normalize(double[] vec) {
        double norm = getNorm(vec);
        for (int i = 0; i < vec.length; i++) {
            // The caller's array is changed in place and also returned.
            vec[i] /= norm;
        }
        return vec;
    }

    /** "si" becomes "Si". */
    public static String firstLetterCaps(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        // Only the first character changes, so "SI" stays "SI". toUpperCase uses the default
        // locale.
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }
}
