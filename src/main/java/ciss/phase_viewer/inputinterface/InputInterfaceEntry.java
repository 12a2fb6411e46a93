package ciss.phase_viewer.inputinterface;

/**
 * An entry within a block of the input: a primitive entry, a table, defaults or units.
 */
public abstract class InputInterfaceEntry implements InputInterfaceData {

    /**
     * Type codes returned by getEntryType; InputInterfaceBlock.getEntry compares against them.
     */
    public static final int PRIMITIVE = 0;
    public static final int TABLE = 1;
    public static final int DEFAULTS = 2;
    public static final int UNITS = 3;

    private String name;
    /**
     * Null until setFullName is called; the constructors don't set it.
     */
    private String fullName;

    public InputInterfaceEntry() {
    }

    public InputInterfaceEntry(String name) {
        this.name = name;
    }

    public boolean isBlock() {
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Dotted name: the block's full name plus the entry name for a primitive entry, the block's
     * full name for a table, defaults or units.
     */
    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * PRIMITIVE, TABLE, DEFAULTS or UNITS.
     */
    public abstract int getEntryType();

    /**
     * This overloads Object.equals rather than overriding it. Vector and HashMap lookups therefore
     * compare these entries by identity.
     */
    public abstract boolean equals(InputInterfaceEntry entry);
}
