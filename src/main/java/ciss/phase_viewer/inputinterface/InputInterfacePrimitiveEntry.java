/*
 * Holds one "name = value unit" line, storing a null value or unit as an empty string. toString
 * rebuilds the line as it is written to the file. copy carries the full name and the quote flag
 * along with the name, value and unit.
 */
package ciss.phase_viewer.inputinterface;

/**
 * An entry "name = value [unit]".
 */
public class InputInterfacePrimitiveEntry extends InputInterfaceEntry {

    private String value;
    private String unit;
    /**
     * The value is stored without its quotes, and this flag only decides whether toString puts
     * them back.
     */
    private boolean doubleQuoted = false;

    public InputInterfacePrimitiveEntry(String name, String value, String unit) {
        super(name);
        // The empty-string substitution lets equals and toString call methods on value and unit
        // without null checks.
        this.value = value == null ? "" : value;
        this.unit = unit == null ? "" : unit;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
    }

    public boolean isDoubleQuoted() {
        return doubleQuoted;
    }

    public void setDoubleQuoted(boolean doubleQuoted) {
        this.doubleQuoted = doubleQuoted;
    }

    public int getEntryType() {
        return PRIMITIVE;
    }

    public boolean equals(InputInterfaceEntry entry) {
        if (!(entry instanceof InputInterfacePrimitiveEntry)) {
            return false;
        }
        InputInterfacePrimitiveEntry e = (InputInterfacePrimitiveEntry) entry;
        // The full name and the quote flag are not compared, so a plain x and a quoted "x" with
        // the same name and unit are equal.
        return getName().equals(e.getName()) && value.equals(e.value) && unit.equals(e.unit);
    }

    public InputInterfacePrimitiveEntry copy() {
        InputInterfacePrimitiveEntry ret = new InputInterfacePrimitiveEntry(getName(), value, unit);
        ret.setFullName(getFullName());
        ret.setDoubleQuoted(doubleQuoted);
        return ret;
    }

    /**
     * The line as written to the file: "name = value unit", the value re-quoted when it was
     * quoted.
     */
    public String toString() {
        String val = doubleQuoted ? "\"" + value + "\"" : value;
        String ret = getName() + " = " + val;
        // A unit made only of spaces is left out; name ecut, value 25 and unit rydberg give "ecut
        // = 25 rydberg".
        if (unit.trim().length() != 0) {
            ret += " " + unit;
        }
        return ret;
    }
}
