package ciss.phase_viewer.inputinterface;

/**
 * Sent by InputInterface when an entry is replaced; the tag is the entry's full name (for a table
 * the full name of its block).
 */
public class InputInterfaceEntryChangeEvent {

    /**
     * For a table this is the block's full name, so all tables of one block share a tag.
     */
    private String tag;
    private InputInterfaceEntry entry;
    /**
     * A listener can compare getSource() with itself to tell its own changes from other listeners'
     * changes.
     */
    private InputInterfaceEntryChangeListener source;

    public InputInterfaceEntryChangeEvent(String tag, InputInterfaceEntry entry,
            InputInterfaceEntryChangeListener source) {
        this.tag = tag;
        this.entry = entry;
        this.source = source;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The listener that made the change, or null.
     */
    public InputInterfaceEntryChangeListener getSource() {
        return source;
    }

    public InputInterfaceEntry getEntry() {
        return entry;
    }
}
