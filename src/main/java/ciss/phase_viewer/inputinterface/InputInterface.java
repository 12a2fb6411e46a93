package ciss.phase_viewer.inputinterface;

import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableSpec;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableSpecManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The parsed input file: a tree of blocks and entries with a cursor (the current block), look-up
 * by full or relative name, change events and an undo/redo stack. toString() gives the file text.
 */
public class InputInterface implements Input {

    private static Logger logger = Logger.getLogger(InputInterface.class.getName());

    public static final String TYPE = "phase";

    /** While true, DataManager does not re-read the file when it changes on disk. */
    public boolean block = false;
    /** Set by save(); the next change of the file on disk is then this program's own. */
    public boolean iSavedIt = false;

    /**
     * root is always the top of the tree. current is the cursor, and after selectBlock of an
     * absent name it may be a block outside the tree.
     */
    private InputInterfaceBlock root;
    private InputInterfaceBlock current;
    private InputInterfaceTableSpecManager manager;
    private String fileName;

    private Vector entryListeners = new Vector();
    private Vector undoRedoListeners = new Vector();

    /**
     * While false, replaceEntry neither records undo nor marks the input modified.
     */
    private boolean updateUndoStack = true;
    private Stack undoStack = new Stack();
    private Stack redoStack = new Stack();

    private boolean writeNull = false;
    private boolean modified = false;

    public InputInterface() {
        root = new InputInterfaceBlock();
        current = root;
    }

    public InputInterfaceTableSpecManager getInputInterfaceTableSpecManager() {
        return manager;
    }

    public void setInputInterfaceTableSpecManager(InputInterfaceTableSpecManager manager) {
        this.manager = manager;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getType() {
        return TYPE;
    }

    /**
     * Writes the input back to its file; the change on disk this causes is not read again.
     */
    public void save() {
        // Set before writing, because the write itself changes the file on disk. It is reset if
        // the save fails.
        iSavedIt = true;
        if (saveTo(new File(fileName))) {
            // The input is marked unmodified only when the write succeeded.
            setState(false);
        } else {
            iSavedIt = false;
        }
    }

    public boolean saveTo(File file) {
        FileWriter writer = null;
        try {
            // FileWriter writes in the platform's default encoding.
            writer = new FileWriter(file);
            writer.write(toString());
            return true;
        } catch (IOException ioe) {
            logger.error("failed to save: " + file);
            return false;
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * Empties the tree (the table spec manager is kept) and tells the listeners.
     */
    public void initialize() {
        // The listeners are copied first, so one may add or remove listeners while being notified.
        Object[] ls = entryListeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((InputInterfaceEntryChangeListener) ls[i]).inputInterfaceInitializing();
        }
        root = new InputInterfaceBlock();
        // The root is named after the file name without its directory. The undo and redo stacks
        // are not cleared here.
        root.setName(fileName == null ? "" : new File(fileName).getName());
        current = root;
    }

    /** Sent once the tree is complete (the name is spelled as the callers spell it). */
    public void initialized() {
        Object[] ls = entryListeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((InputInterfaceEntryChangeListener) ls[i]).inputInterfaceInitialized();
        }
    }

    public InputInterfaceBlock getRootList() {
        return root;
    }

    /**
     * Adds the block under the current block (or re-enters a block of that name) and makes it
     * current.
     */
    public void addBlock(InputInterfaceBlock blk) {
        // Re-entering a block of the same name makes the existing block current; blk itself is
        // then dropped.
        InputInterfaceBlock existing = current.getBlock(blk.getName());
        if (existing != null) {
            current = existing;
            return;
        }
        current.addChild(blk);
        current = blk;
    }

    public void selectParentBlock() {
        // The root has no parent, and neither has a block made by selectBlock; both cases go back
        // to the root.
        if (current.getParent() != null) {
            current = current.getParent();
        } else {
            current = root;
        }
    }

    public InputInterfaceBlock getCurrentBlock() {
        return current;
    }

    public void selectRoot() {
        current = root;
    }

    /**
     * Makes the block of that dotted full name current; an absent block selects an empty block
     * outside the tree, so look-ups there give blank entries.
     */
    public void selectBlock(String fullName) {
        InputInterfaceBlock blk = findBlock(fullName);
        if (blk == null) {
            blk = new InputInterfaceBlock(lastName(fullName), fullName);
        }
        current = blk;
    }

    /**
     * The block of that dotted full name (ignoring case), or null. "" is the root.
     */
    public InputInterfaceBlock findBlock(String fullName) {
        // Null or blank names the root.
        if (fullName == null || fullName.trim().length() == 0) {
            return root;
        }
        return findBlock(root, fullName.trim());
    }

    private InputInterfaceBlock findBlock(InputInterfaceBlock blk, String fullName) {
        Vector ch = blk.getChildren();
        for (int i = 0; i < ch.size(); i++) {
            if (ch.get(i) instanceof InputInterfaceBlock) {
                InputInterfaceBlock b = (InputInterfaceBlock) ch.get(i);
                if (b.getFullName().equalsIgnoreCase(fullName)) {
                    return b;
                }
                // Descends only into a block whose full name, followed by ".", starts the name
                // sought. For example, "control.cond" is searched for inside "control", ignoring
                // case.
                if (fullName.toLowerCase().startsWith(b.getFullName().toLowerCase() + ".")) {
                    InputInterfaceBlock ret = findBlock(b, fullName);
                    if (ret != null) return ret;
                }
            }
        }
        return null;
    }

    private InputInterfaceBlock ensureBlock(String fullName) {
        InputInterfaceBlock blk = findBlock(fullName);
        if (blk != null) {
            return blk;
        }
        // Missing ancestors are created top down. For "a.b.c" when only "a" exists, "a.b" is made,
        // then "a.b.c". The recursion ends at "", which findBlock gives as the root.
        InputInterfaceBlock parent = ensureBlock(parentName(fullName));
        blk = new InputInterfaceBlock(lastName(fullName), fullName);
        parent.addChild(blk);
        return blk;
    }

    private static String parentName(String fullName) {
        int ind = fullName.lastIndexOf(".");
        // "a.b.c" gives "a.b". A name without a dot gives "", the root.
        return ind < 0 ? "" : fullName.substring(0, ind);
    }

    private static String lastName(String fullName) {
        // "a.b.c" gives "c". A name without a dot is returned whole.
        return fullName.substring(fullName.lastIndexOf(".") + 1);
    }

    private static String join(String blockName, String name) {
        // The root's full name is empty, so names directly under it get no leading dot.
        if (blockName == null || blockName.length() == 0) {
            return name;
        }
        return blockName + "." + name;
    }

    /**
     * Adds the entry, or replaces the entry of the same name and kind, in the block named by its
     * full name (blocks are created as needed) or, without a full name, in the current block.
     * A table gets the columns of its table spec. Records the change for undo while undo
     * recording is on, and sends an InputInterfaceEntryChangeEvent when fireEvent is set.
     */
    public void replaceEntry(InputInterfaceEntry entry, InputInterfaceEntryChangeListener source,
            boolean fireEvent) {
        InputInterfaceBlock blk;
        String tag;
        int type = entry.getEntryType();
        // A primitive's full name is its own, and its block is the parent. For the other kinds,
        // the full name is that of the block holding them.
        if (type == InputInterfaceEntry.PRIMITIVE) {
            if (entry.getFullName() == null) {
                blk = current;
                entry.setFullName(join(current.getFullName(), entry.getName().trim()));
            } else {
                blk = ensureBlock(parentName(entry.getFullName()));
            }
            // The event tag is the entry's full name for a primitive and the block's full name for
            // the other kinds.
            tag = entry.getFullName();
        } else {
            if (entry.getFullName() == null) {
                blk = current;
                entry.setFullName(current.getFullName());
            } else {
                blk = ensureBlock(entry.getFullName());
            }
            tag = blk.getFullName();
        }
        // Columns come from the table spec only if the table has none yet.
        if (type == InputInterfaceEntry.TABLE && manager != null) {
            InputInterfaceTable table = (InputInterfaceTable) entry;
            if (table.getInputInterfaceTableColumns() == null) {
                InputInterfaceTableSpec spec = manager.getTableSpec(blk.getFullName());
                if (spec != null) {
                    table.setInputInterfaceTableColumns(spec.getTableColumns());
                }
            }
        }
        // A primitive is found by name and kind. The other kinds are found by kind alone, so each
        // block holds at most one of each.
        InputInterfaceEntry old = type == InputInterfaceEntry.PRIMITIVE
                ? blk.getEntry(entry.getName(), type) : blk.getEntry(type);
        putEntry(blk, old, entry);

        if (updateUndoStack) {
            if (type == InputInterfaceEntry.TABLE) {
                // A table is recorded as its own before and after; apply undoes it through the
                // table's undo and redo.
                undoStack.push(new Change(blk, entry, entry));
            } else if (type == InputInterfaceEntry.PRIMITIVE) {
                // Copies are recorded, so later edits to the live entry do not change the record.
                undoStack.push(new Change(blk,
                        old == null ? null : ((InputInterfacePrimitiveEntry) old).copy(),
                        ((InputInterfacePrimitiveEntry) entry).copy()));
            } else {
                undoStack.push(new Change(blk, old, entry));
            }
            // Any new change makes the redo stack invalid.
            redoStack.clear();
            modified = true;
            fireUndoRedoStateChanged();
        }
        if (fireEvent) {
            fireEntryChanged(new InputInterfaceEntryChangeEvent(tag, entry, source));
        }
    }

    private void putEntry(InputInterfaceBlock blk, InputInterfaceEntry old, InputInterfaceEntry entry) {
        // Putting back the same object does nothing, so the entry never appears twice among the
        // block's children.
        if (old == entry) {
            return;
        }
        if (old != null) {
            // Replaced at the same position, so the order of entries in the file is kept.
            blk.getChildren().set(blk.getChildren().indexOf(old), entry);
        } else {
            blk.addChild(entry);
        }
    }

    /**
     * One recorded change: the entry before (null if there was none) and after. A table records
     * itself and is undone through its own row states.
     */
    private static class Change {
        InputInterfaceBlock blk;
        InputInterfaceEntry before;
        InputInterfaceEntry after;

        Change(InputInterfaceBlock blk, InputInterfaceEntry before, InputInterfaceEntry after) {
            this.blk = blk;
            this.before = before;
            this.after = after;
        }
    }

    public void setUpdateUndoStack(boolean updateUndoStack) {
        this.updateUndoStack = updateUndoStack;
    }

    public void clearUndoRedo() {
        undoStack.clear();
        redoStack.clear();
        fireUndoRedoStateChanged();
    }

    public boolean canUndo() {
        return !undoStack.empty();
    }

    public boolean canRedo() {
        return !redoStack.empty();
    }

    public void undo() {
        if (undoStack.empty()) return;
        Change ch = (Change) undoStack.pop();
        // The change moves to the redo stack whether or not apply finds the entry; apply itself
        // never touches the stacks.
        redoStack.push(ch);
        apply(ch, true);
    }

    public void redo() {
        if (redoStack.empty()) return;
        Change ch = (Change) redoStack.pop();
        undoStack.push(ch);
        apply(ch, false);
    }

    private void apply(Change ch, boolean undo) {
        InputInterfaceEntry entry;
        // after is never null; only before can be.
        int type = ch.after.getEntryType();
        if (type == InputInterfaceEntry.TABLE) {
            InputInterfaceTable table = (InputInterfaceTable) ch.after;
            if (undo) table.undo(); else table.redo();
            entry = table;
        } else {
            InputInterfaceEntry old = type == InputInterfaceEntry.PRIMITIVE
                    ? ch.blk.getEntry(ch.after.getName(), type) : ch.blk.getEntry(type);
            InputInterfaceEntry to = undo ? ch.before : ch.after;
            // Undoing an addition removes the live entry. The event then carries ch.after, which
            // is no longer in the tree.
            if (to == null) {
                ch.blk.removeChild(old);
                entry = ch.after;
            } else {
                // A copy goes into the tree, so the recorded entry stays unchanged for the next
                // undo or redo.
                entry = type == InputInterfaceEntry.PRIMITIVE
                        ? ((InputInterfacePrimitiveEntry) to).copy() : to;
                putEntry(ch.blk, old, entry);
            }
        }
        // Marked modified even when an undo returns to the state last saved.
        modified = true;
        String tag = type == InputInterfaceEntry.PRIMITIVE ? entry.getFullName() : ch.blk.getFullName();
        // The source is null: the change comes from undo or redo, not from an editor.
        fireEntryChanged(new InputInterfaceEntryChangeEvent(tag, entry, null));
        fireUndoRedoStateChanged();
    }

    public void addUndoRedoListener(UndoRedoListener l) {
        // A listener added twice is notified only once.
        if (!undoRedoListeners.contains(l)) undoRedoListeners.add(l);
    }

    private void fireUndoRedoStateChanged() {
        UndoRedoEvent ev = new UndoRedoEvent();
        Object[] ls = undoRedoListeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((UndoRedoListener) ls[i]).undoRedoStateChanged(ev);
        }
    }

    public void addInputInterfaceEntryChangeListener(InputInterfaceEntryChangeListener l) {
        if (!entryListeners.contains(l)) entryListeners.add(l);
    }

    public void removeInputInterfaceEntryChangeListener(InputInterfaceEntryChangeListener l) {
        entryListeners.remove(l);
    }

    private void fireEntryChanged(InputInterfaceEntryChangeEvent ev) {
        Object[] ls = entryListeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((InputInterfaceEntryChangeListener) ls[i]).inputInterfaceEntryChanged(ev);
        }
    }

    /**
     * The table of the block of that full name; an absent table comes back empty (with the
     * columns of its spec) and outside the tree until it is passed to replaceEntry.
     */
    public InputInterfaceTable getInputInterfaceTable(String blockFullName) {
        InputInterfaceBlock blk = findBlock(blockFullName);
        InputInterfaceEntry entry = blk == null ? null : blk.getEntry(InputInterfaceEntry.TABLE);
        if (entry != null) {
            return (InputInterfaceTable) entry;
        }
        // The new table stays outside the tree until it is passed to replaceEntry; changes made to
        // it before then are not saved.
        InputInterfaceTable table = new InputInterfaceTable(lastName(blockFullName), null, new Vector());
        table.setFullName(blockFullName);
        if (manager != null) {
            InputInterfaceTableSpec spec = manager.getTableSpec(blockFullName);
            if (spec != null) {
                table.setInputInterfaceTableColumns(spec.getTableColumns());
            }
        }
        return table;
    }

    /**
     * A copy of the primitive entry of that name in the current block; blank if absent.
     */
    public InputInterfacePrimitiveEntry getPrimitiveEntry(String name) {
        // The name is trimmed. The result is a copy, so changes take effect only through
        // replaceEntry.
        return getPrimitiveEntry(current, join(current.getFullName(), name.trim()));
    }

    /**
     * A copy of the primitive entry of that dotted full name; blank if absent.
     */
    public InputInterfacePrimitiveEntry getInputInterfacePrimitiveEntry(String fullName) {
        return getPrimitiveEntry(findBlock(parentName(fullName)), fullName);
    }

    private InputInterfacePrimitiveEntry getPrimitiveEntry(InputInterfaceBlock blk, String fullName) {
        InputInterfaceEntry entry = blk == null ? null
                : blk.getEntry(lastName(fullName), InputInterfaceEntry.PRIMITIVE);
        if (entry != null) {
            return ((InputInterfacePrimitiveEntry) entry).copy();
        }
        // An absent entry comes back with a blank value and unit, under the full name asked for.
        InputInterfacePrimitiveEntry ret = new InputInterfacePrimitiveEntry(lastName(fullName), "", "");
        ret.setFullName(fullName);
        return ret;
    }

    /**
     * Fills the "*" cells of each table with the block's #default value of that column, or
     * blank.
     */
    public void replaceAst() {
        replaceAst(root);
    }

    private void replaceAst(InputInterfaceBlock blk) {
        Vector ch = blk.getChildren();
        for (int i = 0; i < ch.size(); i++) {
            if (ch.get(i) instanceof InputInterfaceBlock) {
                replaceAst((InputInterfaceBlock) ch.get(i));
            } else if (ch.get(i) instanceof InputInterfaceTable) {
                InputInterfaceTable table = (InputInterfaceTable) ch.get(i);
                InputInterfaceDefaults defs =
                        (InputInterfaceDefaults) blk.getEntry(InputInterfaceEntry.DEFAULTS);
                String[] idents = table.getColumnIdentifiers();
                Vector data = table.getTableData();
                for (int r = 0; r < data.size(); r++) {
                    String[] row = (String[]) data.get(r);
                    for (int c = 0; c < row.length; c++) {
                        // Matched after trimming, so " * " counts as well.
                        if (row[c] != null && row[c].trim().equals(DataManager.AST)) {
                            String def = null;
                            if (defs != null && idents != null && c < idents.length) {
                                def = defs.getDefaultValue(idents[c]);
                            }
                            // The cells are replaced in place in the table's row arrays.
                            row[c] = def == null ? "" : def;
                        }
                    }
                }
            }
        }
    }

    /** Modified since it was read or saved. */
    public void setState(boolean modified) {
        this.modified = modified;
    }

    public boolean getState() {
        return modified;
    }

    /** Also write entries whose value is blank. */
    public void writeNullValue(boolean writeNull) {
        this.writeNull = writeNull;
    }

    /**
     * Set for the input of a script header; the entries are written as "name = value" all the
     * same, since that is what DataManager reads back.
     */
    public void writeValueDelimitedByColon(boolean delimitedByColon) {
    }

    /**
     * Prints every block and entry with its full name.
     */
    public void scanList() {
        scanList(root);
    }

    private void scanList(InputInterfaceBlock blk) {
        Vector ch = blk.getChildren();
        for (int i = 0; i < ch.size(); i++) {
            Object obj = ch.get(i);
            if (obj instanceof InputInterfaceBlock) {
                System.out.println("BLOCK " + ((InputInterfaceBlock) obj).getFullName());
                scanList((InputInterfaceBlock) obj);
            } else if (obj instanceof InputInterfaceTable) {
                InputInterfaceTable table = (InputInterfaceTable) obj;
                System.out.println("TABLE " + table.getFullName() + " " + arrayString(table.getColumnIdentifiers()));
                for (int r = 0; r < table.getTableData().size(); r++) {
                    System.out.println("  ROW " + arrayString((String[]) table.getTableData().get(r)));
                }
            } else if (obj instanceof InputInterfacePrimitiveEntry) {
                InputInterfacePrimitiveEntry e = (InputInterfacePrimitiveEntry) obj;
                System.out.println("ENTRY " + e.getFullName() + " = " + e.getValue()
                        + (e.getUnit().length() == 0 ? "" : " [" + e.getUnit() + "]"));
            } else {
                InputInterfaceEntry e = (InputInterfaceEntry) obj;
                System.out.println((e.getEntryType() == InputInterfaceEntry.UNITS ? "UNITS " : "DEFAULTS ")
                        + e.getFullName() + " " + e);
            }
        }
    }

    private static String arrayString(String[] arr) {
        if (arr == null) return "[]";
        String ret = "[";
        for (int i = 0; i < arr.length; i++) {
            ret += (i == 0 ? "" : ",") + arr[i];
        }
        return ret + "]";
    }

    /**
     * The input in the file's syntax.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        write(root, "", buf);
        return buf.toString();
    }

    private void write(InputInterfaceBlock blk, String indent, StringBuffer buf) {
        // Uses the platform line separator.
        String nl = System.getProperty("line.separator");
        Vector ch = blk.getChildren();
        for (int i = 0; i < ch.size(); i++) {
            Object obj = ch.get(i);
            if (obj instanceof InputInterfaceBlock) {
                // A block is written as its name, "{", the children indented four more spaces, and
                // "}".
                buf.append(indent + ((InputInterfaceBlock) obj).getName() + "{" + nl);
                write((InputInterfaceBlock) obj, indent + "    ", buf);
                buf.append(indent + "}" + nl);
            } else if (obj instanceof InputInterfaceTable) {
                writeTable((InputInterfaceTable) obj, indent, buf);
            } else if (obj instanceof InputInterfacePrimitiveEntry) {
                InputInterfacePrimitiveEntry e = (InputInterfacePrimitiveEntry) obj;
                // A blank value is left out unless writeNullValue(true) was set.
                if (e.getValue().trim().length() != 0 || writeNull) {
                    buf.append(indent + e.toString().trim() + nl);
                }
            } else {
                // Units and defaults are written by their own toString().
                buf.append(indent + obj.toString() + nl);
            }
        }
    }

    /**
     * "#tag" with the columns that hold data (or were in the file), then the rows that hold data;
     * a blank cell is written as "*".
     */
    private void writeTable(InputInterfaceTable table, String indent, StringBuffer buf) {
        String nl = System.getProperty("line.separator");
        String[] idents = table.getColumnIdentifiers();
        if (idents == null) return;
        boolean[] valid = table.getValidColumns();
        String[] fileIdents = table.getTableIdentifiers();
        for (int j = 0; j < idents.length; j++) {
            for (int k = 0; fileIdents != null && k < fileIdents.length; k++) {
                // A column named in the file's own #tag line is written even if it holds no data;
                // names are compared ignoring case.
                if (fileIdents[k].equalsIgnoreCase(idents[j])) valid[j] = true;
            }
        }
        String line = indent + "#tag";
        for (int j = 0; j < idents.length; j++) {
            if (valid[j]) line += " " + idents[j];
        }
        // With no column to write, the whole table is left out, rows included.
        if (line.equals(indent + "#tag")) return;
        buf.append(line + nl);
        Vector data = table.getTableData();
        for (int r = 0; r < data.size(); r++) {
            String[] row = (String[]) data.get(r);
            // Rows that InputInterfaceTable.isValidRow rejects are not written.
            if (!InputInterfaceTable.isValidRow(row)) continue;
            line = indent;
            for (int j = 0; j < idents.length; j++) {
                if (!valid[j]) continue;
                // A missing cell (short row or null) counts as blank and is written as "*". For
                // example, the row {"1", ""} under two columns becomes "1 *".
                String cell = j < row.length && row[j] != null ? row[j].trim() : "";
                // The first cell gets no leading space; it is recognised by the line still being
                // just the indent.
                line += (line.length() == indent.length() ? "" : " ") + (cell.length() == 0 ? "*" : cell);
            }
            buf.append(line + nl);
        }
    }
}
