/*
 * Holds the unit names of a block's units line, storing null as an empty array. toString joins
 * them after "#units" with single spaces, and equals compares these texts.
 */
package ciss.phase_viewer.inputinterface;

/**
 * The "#units angstrom ..." line of a block.
 */
public class InputInterfaceUnits extends InputInterfaceEntry {

    private String[] units;

    public InputInterfaceUnits(String blockName, String[] units) {
        super(blockName);
        this.units = units == null ? new String[0] : units;
    }

    public String[] getUnits() {
        return units;
    }

    public int getEntryType() {
        return UNITS;
    }

    public boolean equals(InputInterfaceEntry entry) {
        return entry instanceof InputInterfaceUnits && toString().equals(entry.toString());
    }

    public String toString() {
        // With no units the text is just "#units".
        String ret = "#units";
        for (int i = 0; i < units.length; i++) {
            ret += " " + units[i];
        }
        return ret;
    }
}
