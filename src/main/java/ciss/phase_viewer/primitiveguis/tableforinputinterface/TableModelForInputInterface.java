/*
 * Keeps a Swing table model and a block of an InputInterface in step in both directions. init()
 * reads the block's table spec, builds an identity column map when none is given, lets the
 * subclass build its columns, and hooks execute() to the model's own change events before the
 * first fill; subclasses clear updateInputInterface while filling so those events are not written
 * back. The model also registers as an entry-change listener on the input and refills itself when
 * the input is re-read. Two factories pick the non-tabular or tabular subclass, or build a tabular
 * model of an atom table from atom coordinates.
 */
package ciss.phase_viewer.primitiveguis.tableforinputinterface;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.common.Command;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeListener;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableColumns;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableSpec;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableSpecManager;

import java.util.EventListener;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * Base of the table models that show a block of an InputInterface, as described by its table
 * spec. Subclasses call init() once their constructor has run; edits reach execute() through a
 * TableModelListener.
 */
public abstract class TableModelForInputInterface extends DefaultTableModel
        implements InputInterfaceEntryChangeListener, Command {

    private static Logger logger = Logger.getLogger(TableModelForInputInterface.class.getName());

    protected String[] inputSpecifications;
    protected InputInterface input;
    /**
     * Model column i shows spec column mapSpecCol[i]; null means every spec column in order.
     */
    protected int[] mapSpecCol;
    protected InputInterfaceTableColumns[] columns;
    protected InputInterfaceTableSpecManager manager;
    /** false while the model is being filled from the input, so nothing is written back */
    protected boolean updateInputInterface = true;
    /** false while apply-to-all fills a column, so only its last write sends an event */
    protected boolean callListener = true;
    /**
     * Index of the block's spec passed to getTableSpec; 0 unless given.
     */
    protected int columnIndex = 0;

    private EventListener listener;
    private TableForInputInterface parentTable;

    public TableModelForInputInterface(String[] inputSpecifications, InputInterface input,
            int[] mapSpecCol, EventListener listener) {
        this(inputSpecifications, input, mapSpecCol, listener, 0);
    }

    public TableModelForInputInterface(String[] inputSpecifications, InputInterface input,
            int[] mapSpecCol, EventListener listener, int columnIndex) {
        this.inputSpecifications = inputSpecifications;
        this.input = input;
        this.mapSpecCol = mapSpecCol;
        this.listener = listener;
        this.columnIndex = columnIndex;
    }

    protected void init() {
        manager = input.getInputInterfaceTableSpecManager();
        // inputSpecifications[0] names the block; only the first element is used here.
        InputInterfaceTableSpec spec = manager.getTableSpec(inputSpecifications[0], columnIndex);
        columns = spec.getTableColumns();
        // Identity map: a spec with three columns gives {0, 1, 2}.
        if (mapSpecCol == null) {
            mapSpecCol = new int[columns.length];
            for (int i = 0; i < columns.length; i++) {
                mapSpecCol[i] = i;
            }
        }
        // Columns are built before execute() is attached, so their setup events are not written
        // back. The fill by extractInputFile comes after, which is why subclasses guard it with
        // updateInputInterface.
        createTableColumns();
        addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                execute(e);
            }
        });
        extractInputFile();
        input.addInputInterfaceEntryChangeListener(this);
        // The caller's listener is added last, so it hears only changes made after the first fill.
        if (listener instanceof TableModelListener) {
            addTableModelListener((TableModelListener) listener);
        }
    }

    /**
     * Re-adds each given listener in array order; calling it twice with the same array registers
     * them twice.
     */
    protected void restoreListeners(TableModelListener[] listeners) {
        for (int i = 0; i < listeners.length; i++) {
            addTableModelListener(listeners[i]);
        }
    }

    public TableForInputInterface getParentTable() {
        return parentTable;
    }

    public void setParentTable(TableForInputInterface parentTable) {
        this.parentTable = parentTable;
    }

    /**
     * Only stores the flag; it stays as set until the next call.
     */
    public void notifyInputInterfaceChangeListeners(boolean callListener) {
        this.callListener = callListener;
    }

    /**
     * The input was read again: the model is filled from it anew (on the event thread).
     */
    public void inputInterfaceInitialized() {
        // Re-posts itself to the event thread when called from any other thread, so the refill and
        // repaint always run there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    inputInterfaceInitialized();
                }
            });
            return;
        }
        extractInputFile();
        if (parentTable != null) {
            parentTable.repaint();
        }
    }

    protected abstract void createTableColumns();

    protected abstract void extractInputFile();

    protected abstract void setInputToModel();

    public abstract void clearInputInterfaceTableData();

    /**
     * nonTabular picks TableModelForNonTabularData, otherwise TableModelForTabularData, both with
     * the given column index.
     */
    public static TableModelForInputInterface getInstance(String[] inputSpecifications,
            InputInterface input, int[] mapSpecCol, EventListener listener, boolean nonTabular,
            int columnIndex) {
        if (nonTabular) {
            return new TableModelForNonTabularData(inputSpecifications, input, mapSpecCol, listener, columnIndex);
        }
        return new TableModelForTabularData(inputSpecifications, input, mapSpecCol, listener, columnIndex);
    }

    /**
     * A model of the atom table filled from the atoms of coords; edits of element and position
     * go back to the atoms.
     */
    public static TableModelForInputInterface getInstance(final AtomCoords coords,
            String[] inputSpecifications, InputInterfaceTableSpecManager manager, int[] mapSpecCol,
            EventListener listener, TableForInputInterface table) {
        // The input comes from the spec manager. Its table is cleared and refilled before the
        // model is built, so the model's first fill reads the atoms.
        InputInterface input = manager.getInputInterface();
        InputInterfaceTable iitable = input.getInputInterfaceTable(inputSpecifications[0]);
        final String[] idents = iitable.getColumnIdentifiers();
        iitable.initializeData();
        // Row i comes from atom i. For each column identifier an atom property is read, except
        // element and rx, ry, rz, which come from the element name and the position. A missing
        // value becomes an empty string, and with no identifiers no rows are written.
        for (int i = 0; idents != null && i < coords.getNumAt(); i++) {
            Atom atom = coords.getAtomList().getAtomAt(i);
            String[] row = new String[idents.length];
            for (int j = 0; j < idents.length; j++) {
                String val = atom.getProperty(idents[j]);
                if (idents[j].equalsIgnoreCase("element")) val = atom.getElementName();
                else if (idents[j].equalsIgnoreCase("rx")) val = atom.getPos()[0];
                else if (idents[j].equalsIgnoreCase("ry")) val = atom.getPos()[1];
                else if (idents[j].equalsIgnoreCase("rz")) val = atom.getPos()[2];
                row[j] = val == null ? "" : val;
            }
            iitable.replaceTableDataRow(row, i);
        }
        // Stored with notify false, so the input's listeners are not told of this refill.
        input.replaceEntry(iitable, null, false);
        final TableModelForTabularData model =
                new TableModelForTabularData(inputSpecifications, input, mapSpecCol, listener);
        // Edits go back to the atoms: the model column is mapped through mapSpecCol to a spec
        // column whose input name picks the field, so a column mapped to ry sets pos[1]. Rows past
        // the atom count and null cells are skipped; any other column name only calls setPos with
        // the unchanged position.
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                int col = e.getColumn();
                if (e.getFirstRow() < 0 || col < 0 || col >= model.mapSpecCol.length) return;
                String name = model.columns[model.mapSpecCol[col]].getInputSpecifications();
                for (int i = e.getFirstRow(); i <= e.getLastRow() && i < coords.getNumAt(); i++) {
                    Atom atom = coords.getAtomList().getAtomAt(i);
                    Object val = model.getValueAt(i, col);
                    if (val == null) continue;
                    String[] pos = atom.getPos();
                    if (name.equalsIgnoreCase("element")) atom.setElementName(val.toString());
                    else if (name.equalsIgnoreCase("rx")) pos[0] = val.toString();
                    else if (name.equalsIgnoreCase("ry")) pos[1] = val.toString();
                    else if (name.equalsIgnoreCase("rz")) pos[2] = val.toString();
                    atom.setPos(pos);
                }
            }
        });
        return model;
    }
}
