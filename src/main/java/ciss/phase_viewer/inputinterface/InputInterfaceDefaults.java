package ciss.phase_viewer.inputinterface;

/**
 * The "#default a = 1, b = off" line of a block; items are kept as "a = 1".
 */
public class InputInterfaceDefaults extends InputInterfaceEntry {

    private String[] defaults;

    public InputInterfaceDefaults(String blockName, String[] defaults) {
        super(blockName);
        this.defaults = defaults == null ? new String[0] : defaults;
    }

    /**
     * The default value of the named column, or null if none is given.
     */
    public String getDefaultValue(String ident) {
        for (int i = 0; i < defaults.length; i++) {
            // "a = 1" splits into "a " and " 1". If the value itself holds "=", only the part up
            // to the next "=" is returned. Items without "=" never match.
            String[] kv = defaults[i].split("=");
            if (kv.length >= 2 && kv[0].trim().equalsIgnoreCase(ident.trim())) {
                return kv[1].trim();
            }
        }
        return null;
    }

    public int getEntryType() {
        return DEFAULTS;
    }

    /**
     * Compares the written form, so the same items in another order are not equal.
     */
    public boolean equals(InputInterfaceEntry entry) {
        return entry instanceof InputInterfaceDefaults && toString().equals(entry.toString());
    }

    public String toString() {
        String ret = "#default ";
        for (int i = 0; i < defaults.length; i++) {
            ret += (i == 0 ? "" : ", ") + defaults[i];
        }
        return ret;
    }
}
