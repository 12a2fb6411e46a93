/*
 * Shows the primitive entries of one block as table cells and writes edits back entry by entry.
 * The constructor runs init(), which builds the columns and then fills the cells through
 * setInputToModel with writing disabled. After that, execute() turns each cell edit into
 * replaceEntry with this model as the source. Changes from other sources whose tag lies under the
 * block refill the cells.
 */
package ciss.phase_viewer.primitiveguis.tableforinputinterface;

import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeEvent;
import ciss.phase_viewer.inputinterface.InputInterfacePrimitiveEntry;

import java.util.EventListener;
import java.util.EventObject;

import javax.swing.event.TableModelEvent;

import org.apache.log4j.Logger;

/**
 * Shows the primitive entries of one block (inputSpecifications[0]), one per spec column, with
 * read-only names in column 0. Column-oriented (the default): one row, the entries side by side;
 * row-oriented (spec row_oriented): one row per entry, name and value.
 */
public class TableModelForNonTabularData extends TableModelForInputInterface {

    private static Logger logger = Logger.getLogger(TableModelForNonTabularData.class.getName());

    private boolean rowOriented = false;

    public TableModelForNonTabularData(String[] inputSpecifications, InputInterface input,
            int[] mapSpecCol, EventListener listener, int columnIndex) {
        super(inputSpecifications, input, mapSpecCol, listener, columnIndex);
        super.init();
    }

    protected void createTableColumns() {
        // Row-oriented layout: one row per mapped spec column, with its name in column 0; without
        // spec names the headers are name and value.
        rowOriented = manager.getTableSpec(inputSpecifications[0], columnIndex).isRowOriented();
        String[] names = manager.getTableSpec(inputSpecifications[0], columnIndex).getColumnNamesForNonTabularData();
        if (rowOriented) {
            if (names == null) names = new String[] {"name", "value"};
            for (int i = 0; i < names.length; i++) addColumn(names[i]);
            setRowCount(mapSpecCol.length);
            for (int i = 0; i < mapSpecCol.length; i++) {
                super.setValueAt(columns[mapSpecCol[i]].getName(), i, 0);
            }
        } else {
            // Column-oriented headers: names[0] heads the label column and names[i+1] heads entry
            // i when given, else the spec column name. The single row is labelled with the last
            // part of the block name, so accuracy.ksampling.mesh gives mesh.
            addColumn(names != null && names.length > 0 ? names[0] : "");
            for (int i = 0; i < mapSpecCol.length; i++) {
                addColumn(names != null && names.length > i + 1 ? names[i + 1] : columns[mapSpecCol[i]].getName());
            }
            setRowCount(1);
            String block = inputSpecifications[0];
            super.setValueAt(block.substring(block.lastIndexOf(".") + 1), 0, 0);
        }
    }

    public boolean isCellEditable(int row, int col) {
        return col != 0;
    }

    /**
     * Block accuracy.ksampling.mesh and spec input name nx give accuracy.ksampling.mesh.nx.
     */
    private String fullName(int specInd) {
        return inputSpecifications[0] + "." + columns[mapSpecCol[specInd]].getInputSpecifications();
    }

    protected void extractInputFile() {
        setInputToModel();
    }

    protected void setInputToModel() {
        // The flag is off during the fill, so execute ignores the resulting events.
        updateInputInterface = false;
        for (int i = 0; i < mapSpecCol.length; i++) {
            String val = input.getInputInterfacePrimitiveEntry(fullName(i)).getValue();
            if (rowOriented) {
                setValueAt(val, i, 1);
            } else {
                setValueAt(val, 0, i + 1);
            }
        }
        updateInputInterface = true;
    }

    /**
     * Writes the edited cell back as the entry's value.
     */
    public void execute(EventObject e) {
        if (!updateInputInterface || !(e instanceof TableModelEvent)) return;
        TableModelEvent te = (TableModelEvent) e;
        // A column below 1 covers the name column and whole-row events (-1), and rows outside the
        // model are ignored. Row-oriented edits use the row as the entry index, column-oriented
        // ones the column minus one, so column 2 is entry 1. Values are trimmed, and null becomes
        // empty.
        if (te.getFirstRow() < 0 || te.getLastRow() >= getRowCount() || te.getColumn() < 1) return;
        for (int row = te.getFirstRow(); row <= te.getLastRow(); row++) {
            int ind = rowOriented ? row : te.getColumn() - 1;
            Object val = rowOriented ? getValueAt(row, 1) : getValueAt(row, te.getColumn());
            InputInterfacePrimitiveEntry entry = input.getInputInterfacePrimitiveEntry(fullName(ind));
            entry.setValue(val == null ? "" : val.toString().trim());
            input.replaceEntry(entry, this, callListener);
        }
    }

    public void inputInterfaceInitializing() {
    }

    public void inputInterfaceEntryChanged(InputInterfaceEntryChangeEvent e) {
        if (e.getSource() == this || e.getTag() == null) return;
        // This model's own changes are skipped. Case is ignored, and the trailing dot keeps a tag
        // under accuracy.ksampling.mesh2 from matching block accuracy.ksampling.mesh.
        if (e.getTag().toLowerCase().startsWith(inputSpecifications[0].toLowerCase() + ".")) {
            setInputToModel();
            if (getParentTable() != null) getParentTable().repaint();
        }
    }

    /**
     * Blanks the entries of the block.
     */
    public void clearInputInterfaceTableData() {
        // Writes with notify off, so other listeners are not told, and the cells keep their values
        // until the next refill.
        for (int i = 0; i < mapSpecCol.length; i++) {
            InputInterfacePrimitiveEntry entry = input.getInputInterfacePrimitiveEntry(fullName(i));
            entry.setValue("");
            input.replaceEntry(entry, this, false);
        }
    }
}
