/*
 * One check box is reused to paint every cell: each call sets the table's selected or normal
 * colours and the tick, then returns itself. isTrue is public and static, so the same truth test
 * can be used outside the renderer.
 */
package ciss.phase_viewer.common;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a table cell as a check box: ticked for Boolean true or the strings "1", "true", "on",
 * "yes".
 */
public class CheckBoxTableCellRenderer extends JCheckBox implements TableCellRenderer {

    public CheckBoxTableCellRenderer() {
        this("");
    }

    public CheckBoxTableCellRenderer(String text) {
        super(text);
        setHorizontalAlignment(JCheckBox.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Both colours are reset on every call because the same component paints every cell;
        // otherwise a cell would keep the last painted cell's colours.
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        setSelected(isTrue(value));
        return this;
    }

    public static boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value == null) {
            return false;
        }
        // Strings are trimmed and compared ignoring case, so " Yes " ticks while "0", "no" or ""
        // do not.
        String str = value.toString().trim();
        return str.equals("1") || str.equalsIgnoreCase("true") || str.equalsIgnoreCase("on")
                || str.equalsIgnoreCase("yes");
    }
}
