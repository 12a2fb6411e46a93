/*
 * Loads an input file through a DataManager built with the bundled table spec, then shows it as a
 * tree of blocks beside a panel for the selected block. Selecting a block node calls showBlock,
 * which rebuilds the right panel with an editable name/value/unit grid and, when the block has a
 * table spec, a TableForInputInterface; otherwise it shows a read-only copy of the block's table
 * rows. Grid edits and the tool-bar actions write entries back with replaceEntry. The panel
 * listens to the InputInterface for entry changes, undo/redo changes and re-reads, and refreshes
 * the grid, tree and tool-bar state on the event thread. The field selected holds the block being
 * shown, and the grid listener, fillEntries and refresh all rely on it.
 */
package ciss.phase_viewer.primitiveguis;

import ciss.phase_viewer.common.PhaseUtils;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.InputInterfaceBlock;
import ciss.phase_viewer.inputinterface.InputInterfaceEntry;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeEvent;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeListener;
import ciss.phase_viewer.inputinterface.InputInterfacePrimitiveEntry;
import ciss.phase_viewer.inputinterface.UndoRedoEvent;
import ciss.phase_viewer.inputinterface.UndoRedoListener;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;
import ciss.phase_viewer.primitiveguis.tableforinputinterface.TableForInputInterface;
import ciss.phase_viewer.primitiveguis.tableforinputinterface.TableRightClickListener;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * Editor of a calculation input file: the block tree on the left; on the right the entries of
 * the selected block and its table (TableForInputInterface for tables with a spec). Save, undo,
 * redo, the default k-mesh and the band-count check are in the tool bar. The file is read again
 * when it changes on disk.
 */
public class InputEditorPanel extends JPanel
        implements InputInterfaceEntryChangeListener, UndoRedoListener, TableRightClickListener {

    private static Logger logger = Logger.getLogger(InputEditorPanel.class.getName());

    /**
     * Classpath resource of the table spec, resolved against this class and handed to DataManager
     * as a URL.
     */
    public static final String SPEC =
            "/ciss/phase_viewer/inputinterface/inputinterfacetable/DefaultInputInterfaceTableSpec.xml";

    private File file;
    private DataManager dataManager;
    private InputInterface input;

    private JTree tree;
    private DefaultTreeModel treeModel;
    private JPanel blockPanel = new JPanel(new BorderLayout());
    private JLabel status = new JLabel();
    private DefaultTableModel entryModel;
    private TableForInputInterface tableForInput;
    /**
     * Block whose entries the right panel shows; the grid listener builds entry names from it, and
     * refresh reselects it by full name.
     */
    private InputInterfaceBlock selected;
    /**
     * True while fillEntries rebuilds the grid, so the row events that the rebuild fires are not
     * written back to the input.
     */
    private boolean filling = false;

    private Action saveAction, undoAction, redoAction, kmeshAction, bandsAction;

    public InputEditorPanel(File file) {
        super(new BorderLayout());
        this.file = file;
        URL url = InputEditorPanel.class.getResource(SPEC);
        dataManager = new DataManager(file.getAbsolutePath(), url);
        dataManager.parse();
        input = dataManager.getInputInterface();
        input.addInputInterfaceEntryChangeListener(this);
        input.addUndoRedoListener(this);
        // init() comes last because fillTree and updateState read the parsed input and its
        // listeners are already in place.
        init();
    }

    public InputInterface getInputInterface() {
        return input;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    private void init() {
        // Each tool-bar action only forwards to the input or to a method below; updateState
        // enables or disables undo and redo.
        saveAction = new AbstractAction("Save") {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        };
        undoAction = new AbstractAction("Undo") {
            public void actionPerformed(ActionEvent e) {
                input.undo();
            }
        };
        redoAction = new AbstractAction("Redo") {
            public void actionPerformed(ActionEvent e) {
                input.redo();
            }
        };
        kmeshAction = new AbstractAction("Default k-mesh") {
            public void actionPerformed(ActionEvent e) {
                setDefaultKmesh();
            }
        };
        bandsAction = new AbstractAction("Check bands") {
            public void actionPerformed(ActionEvent e) {
                checkBands();
            }
        };
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.add(saveAction);
        bar.add(undoAction);
        bar.add(redoAction);
        bar.addSeparator();
        bar.add(kmeshAction);
        bar.add(bandsAction);
        bar.addSeparator();
        bar.add(status);
        add(bar, BorderLayout.NORTH);

        treeModel = new DefaultTreeModel(new DefaultMutableTreeNode());
        tree = new JTree(treeModel);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                TreePath path = e.getNewLeadSelectionPath();
                // A null lead path comes from a cleared selection; only block nodes are shown, so
                // the file-name root node does nothing.
                if (path == null) return;
                Object obj = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                if (obj instanceof InputInterfaceBlock) showBlock((InputInterfaceBlock) obj);
            }
        });
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                new JScrollPane(tree), blockPanel);
        split.setDividerLocation(200);
        add(split, BorderLayout.CENTER);
        // Selects the first top-level block, whose tree selection event calls showBlock;
        // updateState follows and needs the actions created above.
        fillTree(null);
        updateState();
    }

    /**
     * Rebuilds the block tree and selects the block of that full name (or the first block).
     */
    private void fillTree(String select) {
        // A fresh node tree is built on each call. Expanding row i adds rows after it and
        // getRowCount is read again each pass, so nested levels get expanded too.
        InputInterfaceBlock root = input.getRootList();
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(file.getName());
        addNodes(rootNode, root);
        treeModel.setRoot(rootNode);
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        DefaultMutableTreeNode sel = null;
        // The search is case-insensitive over a post-order walk and keeps scanning after a hit, so
        // if two blocks share a full name the last one visited wins; with select null the loop is
        // skipped.
        java.util.Enumeration en = rootNode.depthFirstEnumeration();
        while (select != null && en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            Object obj = node.getUserObject();
            if (obj instanceof InputInterfaceBlock
                    && ((InputInterfaceBlock) obj).getFullName().equalsIgnoreCase(select)) {
                sel = node;
            }
        }
        // Falls back to the first top-level block; only when the file has no blocks is the root
        // block shown directly, since there is no node to select.
        if (sel == null && rootNode.getChildCount() > 0) {
            sel = (DefaultMutableTreeNode) rootNode.getChildAt(0);
        }
        if (sel != null) {
            tree.setSelectionPath(new TreePath(sel.getPath()));
        } else {
            showBlock(root);
        }
    }

    private void addNodes(DefaultMutableTreeNode node, InputInterfaceBlock blk) {
        // Only block children become nodes; primitive entries and tables appear in the right panel
        // instead. Recursion follows the nesting depth.
        Vector ch = blk.getChildren();
        for (int i = 0; i < ch.size(); i++) {
            if (ch.get(i) instanceof InputInterfaceBlock) {
                DefaultMutableTreeNode child = new DefaultMutableTreeNode(ch.get(i));
                node.add(child);
                addNodes(child, (InputInterfaceBlock) ch.get(i));
            }
        }
    }

    /**
     * Shows the entries of the block (name, value, unit; value and unit editable) and its table.
     */
    private void showBlock(InputInterfaceBlock blk) {
        // The previous spec table's model is unregistered from the input first, so a replaced
        // table no longer reacts to entry changes.
        selected = blk;
        if (tableForInput != null) {
            input.removeInputInterfaceEntryChangeListener(
                    (InputInterfaceEntryChangeListener) tableForInput.getModel());
            tableForInput = null;
        }
        blockPanel.removeAll();
        JPanel inner = new JPanel();
        inner.setLayout(new BoxLayout(inner, BoxLayout.Y_AXIS));
        inner.add(new JLabel(blk.getFullName()));

        // Column 0 holds the name used to look the entry up again, so it is read-only.
        entryModel = new DefaultTableModel(new String[] {"name", "value", "unit"}, 0) {
            public boolean isCellEditable(int row, int col) {
                return col != 0;
            }
        };
        fillEntries();
        // The listener is attached after the first fill. Only UPDATE events for a real row are
        // written back, and none while filling. Each edited row is found by the block's full name
        // plus the row name: block accuracy and row num_bands give accuracy.num_bands. Passing
        // this as the source makes inputInterfaceEntryChanged skip refilling the grid being
        // edited.
        entryModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (filling || e.getFirstRow() < 0 || e.getType() != TableModelEvent.UPDATE) return;
                for (int r = e.getFirstRow(); r <= e.getLastRow() && r < entryModel.getRowCount(); r++) {
                    InputInterfacePrimitiveEntry entry = input.getInputInterfacePrimitiveEntry(
                            selected.getFullName() + "." + entryModel.getValueAt(r, 0));
                    entry.setValue(String.valueOf(entryModel.getValueAt(r, 1)).trim());
                    entry.setUnit(String.valueOf(entryModel.getValueAt(r, 2)).trim());
                    input.replaceEntry(entry, InputEditorPanel.this, true);
                }
            }
        });
        // A block with no primitive entries gets no grid.
        if (entryModel.getRowCount() > 0) {
            JTable entries = new JTable(entryModel);
            inner.add(entries.getTableHeader());
            inner.add(entries);
        }

        InputInterfaceEntry table = blk.getEntry(InputInterfaceEntry.TABLE);
        // A table spec takes precedence over the block's own table entry. Without a spec, a table
        // entry is shown read-only, with its String[] rows copied into Vectors for
        // DefaultTableModel.
        boolean hasSpec = input.getInputInterfaceTableSpecManager() != null
                && input.getInputInterfaceTableSpecManager().getTableSpec(blk.getFullName()) != null;
        if (hasSpec) {
            tableForInput = new TableForInputInterface(new String[] {blk.getFullName()}, input, null);
            tableForInput.addTableRightClickListener(this);
            inner.add(tableForInput.getPanel());
        } else if (table != null) {
            InputInterfaceTable iitable = (InputInterfaceTable) table;
            Vector rows = new Vector();
            for (int i = 0; i < iitable.getTableData().size(); i++) {
                rows.add(new Vector(java.util.Arrays.asList((String[]) iitable.getTableData().get(i))));
            }
            JTable plain = new JTable(new DefaultTableModel(rows,
                    new Vector(java.util.Arrays.asList(iitable.getColumnIdentifiers()))) {
                public boolean isCellEditable(int row, int col) {
                    return false;
                }
            });
            inner.add(plain.getTableHeader());
            inner.add(plain);
        }
        JPanel north = new JPanel(new BorderLayout());
        // Placing the content in the NORTH of a BorderLayout keeps it at its preferred height at
        // the top of the scroll pane instead of stretched.
        north.add(inner, BorderLayout.NORTH);
        blockPanel.add(new JScrollPane(north), BorderLayout.CENTER);
        // Components were swapped in a panel that is already displayed, so layout and painting
        // must be redone.
        blockPanel.revalidate();
        blockPanel.repaint();
    }

    private void fillEntries() {
        // Rows are rebuilt from the current children of selected. The flag surrounds the rebuild
        // so the grid listener ignores its removal and insertion events.
        filling = true;
        entryModel.setRowCount(0);
        Vector ch = selected.getChildren();
        for (int i = 0; i < ch.size(); i++) {
            if (ch.get(i) instanceof InputInterfacePrimitiveEntry) {
                InputInterfacePrimitiveEntry e = (InputInterfacePrimitiveEntry) ch.get(i);
                entryModel.addRow(new Object[] {e.getName().trim(), e.getValue(), e.getUnit()});
            }
        }
        filling = false;
    }

    public void save() {
        // updateState then redraws the status so the modified mark follows input.getState().
        input.save();
        updateState();
    }

    /**
     * Offers the default k-point mesh of the cell and writes it to accuracy.ksampling.mesh.
     */
    public void setDefaultKmesh() {
        // mesh holds the three divisions; for example, 4, 4, 2 is written as nx=4, ny=4, nz=2
        // under accuracy.ksampling.mesh. Any answer other than OK leaves the input unchanged.
        int[] mesh = PhaseUtils.getDefaultKmesh(PhaseUtils.getCellFrom(input), false);
        int ret = JOptionPane.showConfirmDialog(this, "Default k-point mesh: " + mesh[0] + " x "
                + mesh[1] + " x " + mesh[2] + ". Use it?", "k-point mesh", JOptionPane.OK_CANCEL_OPTION);
        if (ret != JOptionPane.OK_OPTION) return;
        String[] names = {"nx", "ny", "nz"};
        for (int i = 0; i < 3; i++) {
            InputInterfacePrimitiveEntry entry =
                    input.getInputInterfacePrimitiveEntry("accuracy.ksampling.mesh." + names[i]);
            entry.setValue(String.valueOf(mesh[i]));
            // With a null source this panel is notified like any other listener, so its grid is
            // refilled later on the event thread.
            input.replaceEntry(entry, null, true);
        }
        // refresh rebuilds the tree and reselects the block being shown.
        refresh();
    }

    /**
     * Checks accuracy.num_bands against the electrons of the atoms and sets the recommended count
     * when the user agrees.
     */
    public void checkBands() {
        InputInterfacePrimitiveEntry entry = input.getInputInterfacePrimitiveEntry("accuracy.num_bands");
        int cur = 0;
        try {
            // A blank or non-numeric value counts as 0 for the check.
            cur = Integer.parseInt(entry.getValue().trim());
        } catch (NumberFormatException nfe) {
        }
        // A positive result is the count to write; zero or less leaves the entry as it is.
        int ret = PhaseUtils.checkNumBands(this, cur, input);
        if (ret > 0) {
            entry.setValue(String.valueOf(ret));
            input.replaceEntry(entry, null, true);
            refresh();
        }
    }

    private void refresh() {
        fillTree(selected == null ? null : selected.getFullName());
        updateState();
    }

    private void updateState() {
        undoAction.setEnabled(input.canUndo());
        redoAction.setEnabled(input.canRedo());
        // The status is the absolute path, with " (modified)" appended when input.getState() is
        // true.
        status.setText(" " + file.getAbsolutePath() + (input.getState() ? " (modified)" : ""));
    }

    /** "delete_row" of the table's right-click menu removes that row. */
    public void tableRightClicked(Point pos, String tag) {
        if (tableForInput == null) return;
        // rowAtPoint gives -1 outside any row; tags other than delete_row are ignored.
        int row = tableForInput.rowAtPoint(pos);
        if (tag.equals("delete_row") && row >= 0) {
            ((DefaultTableModel) tableForInput.getModel()).removeRow(row);
            updateState();
        }
    }

    public void inputInterfaceInitializing() {
    }

    /** The file was read again. */
    public void inputInterfaceInitialized() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Runs on the event thread. The block is looked up again by full name in the
                // re-read input; if it is gone, selected becomes null and refresh falls back to
                // the first block.
                selected = selected == null ? null : input.findBlock(selected.getFullName());
                refresh();
            }
        });
    }

    public void inputInterfaceEntryChanged(InputInterfaceEntryChangeEvent evt) {
        // Changes made through this panel's own grid only need the tool-bar state. Other changes
        // refill the grid of the shown block on the event thread and leave the tree and the
        // right-hand table as they are.
        if (evt.getSource() == this) {
            updateState();
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (selected != null) fillEntries();
                updateState();
            }
        });
    }

    public void undoRedoStateChanged(UndoRedoEvent evt) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateState();
            }
        });
    }
}
