/*
 * Built from one table element together with one of its column sets. The constructor first reads
 * the optional table-level settings, and a missing tag keeps the field's default. It then builds
 * one InputInterfaceTableColumns per column element and passes this spec to each one. After that
 * the object only answers getters.
 */
package ciss.phase_viewer.inputinterface.inputinterfacetable;

import java.util.List;

import org.jdom.Element;

/**
 * One column set of a table spec, with the table's settings: rows, undo per column,
 * non-tabular layout and right-click items.
 */
public class InputInterfaceTableSpec {

    private InputInterfaceTableSpecManager manager;
    private InputInterfaceTableColumns[] columns;
    private boolean undoEachColumns = true;
    private boolean nonTabular = false;
    private boolean rowOriented = false;
    private String[] nonTabularColumnNames;
    private RightClickItems[] rightClickItems;
    private int numRows = 0;

    InputInterfaceTableSpec(InputInterfaceTableSpecManager manager, Element table, Element cols) {
        this.manager = manager;
        // Text other than "true" in any case, such as "yes", gives false, while a missing tag
        // keeps the default.
        undoEachColumns = bool(table, "undo_each_columns", undoEachColumns);
        nonTabular = bool(table, "non_tabular", nonTabular);
        rowOriented = bool(table, "row_oriented", rowOriented);
        String str = table.getChildTextTrim("non_tabular_column_names");
        if (str != null) {
            // The limit of -1 keeps trailing empty names: "a,b," gives three names, the last one
            // empty.
            nonTabularColumnNames = str.split(",", -1);
        }
        str = table.getChildTextTrim("num_rows");
        if (str != null) {
            // Text that is not an integer throws NumberFormatException out of the constructor,
            // while a missing tag leaves the count at 0.
            numRows = Integer.parseInt(str);
        }
        Element items = table.getChild("right_click_items");
        if (items != null) {
            List list = items.getChildren("item");
            // The array has one slot per item element, and an item without a name, text or tooltip
            // tag gets null there.
            rightClickItems = new RightClickItems[list.size()];
            for (int i = 0; i < list.size(); i++) {
                Element it = (Element) list.get(i);
                rightClickItems[i] = new RightClickItems(it.getChildTextTrim("name"),
                        it.getChildTextTrim("text"), it.getChildTextTrim("tooltip"));
            }
        }
        List list = cols.getChildren("column");
        columns = new InputInterfaceTableColumns[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // The columns are built last, so the table-level settings are already set if a column
            // reads them through this spec.
            columns[i] = new InputInterfaceTableColumns((Element) list.get(i), this);
        }
    }

    private static boolean bool(Element table, String tag, boolean def) {
        String str = table.getChildTextTrim(tag);
        // getChildTextTrim returns null when the tag is absent, which is what separates "use the
        // default" from an explicit value.
        return str == null ? def : str.equalsIgnoreCase("true");
    }

    public InputInterfaceTableSpecManager getInputInterfaceTableSpecManager() {
        return manager;
    }

    public InputInterfaceTableColumns[] getTableColumns() {
        return columns;
    }

    public boolean undoEachColumns() {
        return undoEachColumns;
    }

    public boolean nonTabular() {
        return nonTabular;
    }

    public boolean isRowOriented() {
        return rowOriented;
    }

    public String[] getColumnNamesForNonTabularData() {
        return nonTabularColumnNames;
    }

    /** null when the table has no right-click menu */
    public RightClickItems[] getRightClickItems() {
        return rightClickItems;
    }

    public int getNumRows() {
        return numRows;
    }
}
