package ciss.phase_viewer.common;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * Ctrl-C copies the selected cells of a table to the clipboard as tab-separated lines; Ctrl-V
 * pastes such lines (or lines of blank-separated values, as a text editor gives) from the
 * selected cell on.
 */
public class ExcelAdapter implements ActionListener {
    private static Logger logger = Logger.getLogger(ExcelAdapter.class.getName());

    private JTable table;

    public ExcelAdapter(JTable table) {
        this.table = table;
        // false makes the keys act on press.
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false);
        // Only while the table itself has focus.
        table.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
        table.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);
    }

    public void actionPerformed(ActionEvent e) {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        if (e.getActionCommand().equals("Copy")) {
            clipboard.setContents(new StringSelection(copy()), null);
        } else if (e.getActionCommand().equals("Paste")) {
            try {
                // Clipboard content that isn't text is logged and ignored.
                paste((String) clipboard.getData(DataFlavor.stringFlavor));
            } catch (Exception ex) {
                logger.error("failed to paste: " + ex);
            }
        }
    }

    /**
     * The selected cells, tab between columns and a newline after each row.
     */
    public String copy() {
        // The cells copied are where selected rows cross selected columns, in view order.
        int[] rows = table.getSelectedRows();
        int[] cols = table.getSelectedColumns();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < cols.length; j++) {
                Object obj = table.getValueAt(rows[i], cols[j]);
                buf.append(obj == null ? "" : obj.toString());
                // No tab after the last column.
                if (j < cols.length - 1) buf.append("\t");
            }
            buf.append("\n");
        }
        return buf.toString();
    }

    /**
     * Writes the lines of text into the table from the first selected cell (or the top left);
     * cells past the last row or column are dropped.
     */
    public void paste(String text) {
        // The lowest selected row and column, or 0 when nothing is selected.
        int startRow = table.getSelectedRow() < 0 ? 0 : table.getSelectedRow();
        int startCol = table.getSelectedColumn() < 0 ? 0 : table.getSelectedColumn();
        // Handles both \n and \r\n; split drops trailing empty strings, so a final newline adds no
        // row.
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // A tab anywhere means tab splitting, which keeps empty cells between tabs. Otherwise
            // runs of blanks split: "1.0  2.0 3.0" gives three cells.
            String[] cells = line.indexOf('\t') >= 0 ? line.split("\t") : line.trim().split("\\s+");
            for (int j = 0; j < cells.length; j++) {
                int row = startRow + i;
                int col = startCol + j;
                // Rows and columns are never added; the extra cells are lost.
                if (row < table.getRowCount() && col < table.getColumnCount()) {
                    // Cells are always written as strings; the table model decides any conversion.
                    table.setValueAt(cells[j], row, col);
                }
            }
        }
    }
}
