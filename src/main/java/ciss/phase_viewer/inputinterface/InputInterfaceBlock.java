/*
 * Holds one named block of the input as a node in a tree, with its sub-blocks and entries kept
 * together in one vector in the order they were added. Adding a child block links it back to this
 * block as its parent, so the tree can be walked both up and down. Each lookup scans only the
 * direct children, from first to last, and compares names without regard to case.
 */
package ciss.phase_viewer.inputinterface;

import java.util.Vector;

/**
 * A block "name{ ... }": its sub-blocks and entries in file order.
 */
public class InputInterfaceBlock implements InputInterfaceData {

    private String name;
    private String fullName = "";
    private InputInterfaceBlock parent;
    /**
     * Holds both InputInterfaceBlock and InputInterfaceEntry objects, so callers test each
     * element's type before they cast it.
     */
    private Vector children = new Vector();

    public InputInterfaceBlock() {
    }

    public InputInterfaceBlock(String name, String fullName) {
        this.name = name;
        this.fullName = fullName;
    }

    public boolean isBlock() {
        return true;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public InputInterfaceBlock getParent() {
        return parent;
    }

    /**
     * Sub-blocks and entries (InputInterfaceData) in file order.
     */
    public Vector getChildren() {
        // Returns the vector itself, so elements added straight to it do not get their parent set
        // the way addChild sets it.
        return children;
    }

    public void addChild(InputInterfaceData data) {
        if (data instanceof InputInterfaceBlock) {
            ((InputInterfaceBlock) data).parent = this;
        }
        children.addElement(data);
    }

    public void removeChild(InputInterfaceData data) {
        children.remove(data);
    }

    /**
     * The direct sub-block of that name (ignoring case), or null.
     */
    public InputInterfaceBlock getBlock(String blockName) {
        for (int i = 0; i < children.size(); i++) {
            Object obj = children.get(i);
            if (obj instanceof InputInterfaceBlock
                    && ((InputInterfaceBlock) obj).getName().equalsIgnoreCase(blockName.trim())) {
                return (InputInterfaceBlock) obj;
            }
        }
        return null;
    }

    /**
     * The entry of that name (ignoring case) and type, or null.
     */
    public InputInterfaceEntry getEntry(String entryName, int type) {
        for (int i = 0; i < children.size(); i++) {
            Object obj = children.get(i);
            if (obj instanceof InputInterfaceEntry) {
                InputInterfaceEntry e = (InputInterfaceEntry) obj;
                // Entries with a null name are skipped, and the type must match too, so a table
                // and a primitive entry can share a name without being confused.
                if (e.getEntryType() == type && e.getName() != null
                        && e.getName().trim().equalsIgnoreCase(entryName.trim())) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * The first entry of that type, or null.
     */
    public InputInterfaceEntry getEntry(int type) {
        for (int i = 0; i < children.size(); i++) {
            Object obj = children.get(i);
            // Returns the first match in file order, for example the single TABLE entry of a
            // block.
            if (obj instanceof InputInterfaceEntry && ((InputInterfaceEntry) obj).getEntryType() == type) {
                return (InputInterfaceEntry) obj;
            }
        }
        return null;
    }

    public String toString() {
        return name;
    }
}
