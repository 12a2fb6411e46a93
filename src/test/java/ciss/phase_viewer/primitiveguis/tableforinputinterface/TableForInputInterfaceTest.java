/*
 * Drives a TableForInputInterface over the atom table of a small input file. setUp writes INPUT to
 * a temporary nfinp.data, parses it with the spec the input editor uses, and builds the table for
 * ATOMS. Tests edit cells through the Swing table and read the results back from the
 * InputInterfaceTable rows with cell, so each check crosses from the view to the model. The saved
 * file, undo and redo, apply-to-all, paste and the non-tabular mesh block are checked the same
 * way.
 */
package ciss.phase_viewer.primitiveguis.tableforinputinterface;

import static org.junit.Assert.*;

import ciss.phase_viewer.common.CheckBoxTableCellRenderer;
import ciss.phase_viewer.common.ExcelAdapter;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;
import ciss.phase_viewer.primitiveguis.InputEditorPanel;
import ciss.phase_viewer.primitiveguis.ToolTippedCombo;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TableForInputInterfaceTest {

    /**
     * Two Si atoms, with columns element, rx, ry, rz, mobile and weight as named by the # header
     * line. The mesh block is a group of single entries, used by the last test.
     */
    static final String INPUT =
          "accuracy{\n  ksampling{\n    mesh{\n      nx = 4, ny = 4, nz = 4\n    }\n  }\n}\n"
        + "structure{\n  atom_list{\n    atoms{\n"
        + "      #tag element rx ry rz mobile weight\n"
        + "      Si 0.125 0.125 0.125 1 2\n"
        + "      Si -0.125 -0.125 -0.125 1 2\n"
        + "    }\n  }\n}\n";

    static final String ATOMS = "structure.atom_list.atoms";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file;
    private InputInterface input;
    private TableForInputInterface table;

    @Before
    public void setUp() throws Exception {
        file = tmp.newFile("nfinp.data");
        FileWriter w = new FileWriter(file);
        w.write(INPUT);
        w.close();
        DataManager dm = new DataManager(file.getAbsolutePath(),
                DataManager.class.getResource(InputEditorPanel.SPEC), false);
        assertTrue(dm.parse());
        input = dm.getInputInterface();
        table = new TableForInputInterface(new String[] {ATOMS}, input, null);
    }

    /**
     * Finds a column by its header name, so tests do not depend on column order. It returns -1
     * when no column has that name.
     */
    private int col(String name) {
        for (int i = 0; i < table.getColumnCount(); i++) {
            if (table.getColumnName(i).equals(name)) return i;
        }
        return -1;
    }

    /**
     * Reads the model row as a String array indexed by the identifier's position, bypassing the
     * view's formatting and column order.
     */
    private String cell(int row, String ident) {
        InputInterfaceTable t = input.getInputInterfaceTable(ATOMS);
        return ((String[]) t.getTableData().get(row))[t.getIndexFor(ident)];
    }

    @Test
    public void editReachesSavedFile() throws Exception {
        table.setValueAt("0.25", 0, col("rx"));
        // The model stores numbers in six-decimal form, so 0.25 reads back as 0.250000.
        assertEquals("0.250000", cell(0, "rx"));
        input.save();
        String text = new String(Files.readAllBytes(file.toPath()));
        // The saved line shows every coordinate of the row in that form, including the unedited
        // 0.125 values.
        assertTrue(text, text.contains("Si 0.250000 0.125000 0.125000 1 2"));
    }

    @Test
    public void applyToAllFillsColumn() {
        table.doApplyToAll("1", col("weight"));
        assertEquals("1", cell(0, "weight"));
        assertEquals("1", cell(1, "weight"));
        // The row count guards against apply-to-all adding rows instead of filling existing ones.
        assertEquals(2, input.getInputInterfaceTable(ATOMS).getTableData().size());
    }

    @Test
    public void undoRestoresRowAndRedoRepeats() {
        table.setValueAt("Ge", 1, col("element"));
        assertEquals("Ge", cell(1, "element"));
        // undo must restore both the model row and what the table view shows.
        input.undo();
        assertEquals("Si", cell(1, "element"));
        assertEquals("Si", table.getValueAt(1, col("element")));
        input.redo();
        assertEquals("Ge", cell(1, "element"));
    }

    @Test
    public void comboAndCheckboxColumnsFollowSpec() {
        DefaultCellEditor weight = (DefaultCellEditor) table.getColumnModel().getColumn(col("weight")).getCellEditor();
        ToolTippedCombo combo = (ToolTippedCombo) weight.getComponent();
        // The weight combo offers two items, with "2" as the second one.
        assertEquals(2, combo.getItemCount());
        assertEquals("2", combo.getItemAt(1));
        DefaultCellEditor mobile = (DefaultCellEditor) table.getColumnModel().getColumn(col("mobile")).getCellEditor();
        assertTrue(mobile.getComponent() instanceof JCheckBox);
        assertTrue(table.getColumnModel().getColumn(col("mobile")).getCellRenderer() instanceof CheckBoxTableCellRenderer);
        // A Boolean from the checkbox editor is stored in the model as the text "0" or "1".
        table.setValueAt(Boolean.FALSE, 0, col("mobile"));
        assertEquals("0", cell(0, "mobile"));
    }

    @Test
    public void hidingEveryApplyToAllColumnDropsTheCheckboxRow() {
        // The panel holds three components. Hiding the two apply-to-all columns, weight and
        // mobile, must remove one of them, the row of apply-to-all checkboxes.
        assertEquals(3, table.getPanel().getComponentCount());
        table.deleteColumn(col("weight"));
        table.deleteColumn(col("mobile"));
        assertEquals(2, table.getPanel().getComponentCount());
    }

    @Test
    public void tableWithoutSpecIsEmpty() throws Exception {
        // accuracy has no table spec, so the table gets no columns.
        assertEquals(0, new TableForInputInterface(new String[] {"accuracy"}, input, null).getColumnCount());
        // this reader makes no table spec manager
        DataManager dm = new DataManager(file.getAbsolutePath(), true);
        assertTrue(dm.parse());
        TableForInputInterface none = new TableForInputInterface(new String[] {ATOMS}, dm.getInputInterface(), null);
        assertEquals(0, none.getColumnCount());
        // With no columns the panel has two components, the same count as after hiding every
        // apply-to-all column.
        assertEquals(2, none.getPanel().getComponentCount());
    }

    @Test
    public void pasteOfThreeRowsAddsAtoms() {
        // Row 2 is one past the two atoms, so the paste appends. Three pasted lines give 2 + 3 = 5
        // rows, and the last line, H, lands at index 4.
        table.changeSelection(2, col("element"), false, false);
        new ExcelAdapter(table).paste("O 0.1 0.2 0.3\nO 0.4 0.5 0.6\nH 0.7 0.8 0.9\n");
        assertEquals(5, input.getInputInterfaceTable(ATOMS).getTableData().size());
        assertEquals("H", cell(4, "element"));
        // Pasted coordinates are normalized to six decimals as well.
        assertEquals("0.900000", cell(4, "rz"));
    }

    @Test
    public void nonTabularMeshWritesEntries() {
        TableForInputInterface mesh = new TableForInputInterface(new String[] {"accuracy.ksampling.mesh"}, input, null);
        // The mesh block gets a TableModelForNonTabularData. Row 0, column 2 maps to ny, since
        // writing 6 there changes accuracy.ksampling.mesh.ny.
        assertTrue(mesh.getModel() instanceof TableModelForNonTabularData);
        assertEquals("4", mesh.getValueAt(0, 2));
        mesh.setValueAt("6", 0, 2);
        assertEquals("6", input.getInputInterfacePrimitiveEntry("accuracy.ksampling.mesh.ny").getValue());
    }
}
