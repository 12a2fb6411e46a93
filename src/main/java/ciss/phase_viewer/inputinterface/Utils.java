package ciss.phase_viewer.inputinterface;

/**
 * String helpers of the parser (DataManager, EntryTokenizer).
 */
class Utils {

    private Utils() {
    }

    /**
     * Trims the string and drops one pair of surrounding double quotes.
     */
    static String stripDQ(String str) {
        if (str == null) {
            // Null becomes "", so callers never get null back.
            return "";
        }
        String ret = str.trim();
        if (isDoubleQuoted(ret)) {
            // Only the outer pair is removed: "\"\"a\"\"" becomes "\"a\"". A lone "\"" is left as
            // it is, since at least two characters are required.
            ret = ret.substring(1, ret.length() - 1);
        }
        return ret;
    }

    /**
     * True when the trimmed string starts and ends with a double quote.
     */
    static boolean isDoubleQuoted(String str) {
        if (str == null) {
            return false;
        }
        String tmp = str.trim();
        return tmp.length() >= 2 && tmp.startsWith("\"") && tmp.endsWith("\"");
    }
}
