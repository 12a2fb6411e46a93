package ciss.phase_viewer.file;

/**
 * One value of a ChaseFile entry (its identifier or default name). When hasRegExp() is true the
 * value is a regular expression that file names must fully match.
 */
public class ChaseFileValue {
    private String value;
    private boolean regExp;

    /**
     * When regExp is true, value is a pattern that a file name must match in full.
     */
    public ChaseFileValue(String value, boolean regExp) {
        this.value = value;
        this.regExp = regExp;
    }

    public String getValue() {
        return value;
    }

    public boolean hasRegExp() {
        return regExp;
    }
}
