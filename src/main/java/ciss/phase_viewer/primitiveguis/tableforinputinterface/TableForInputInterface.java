package ciss.phase_viewer.primitiveguis.tableforinputinterface;

import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.common.CheckBoxTableCellRenderer;
import ciss.phase_viewer.common.Command;
import ciss.phase_viewer.common.ConstParameters;
import ciss.phase_viewer.common.ExcelAdapter;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeListener;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableColumns;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableSpec;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableSpecManager;
import ciss.phase_viewer.inputinterface.inputinterfacetable.RightClickItems;
import ciss.phase_viewer.primitiveguis.ToolTippedCombo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.DecimalFormat;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * <code>TableForInputInterface</code> is responsible for providing an
 * interface with which the user can enter
 * data. The data is tabular, and
 * is controlled through an {@link InputInterface} class and the table may
 * have 1 listener as specified in the constructor, as well as
 * additional listeners added through the {@link #addTableRightClickListener}
 * function.
 */

public class TableForInputInterface extends JTable 
implements ItemListener, ActionListener, CaretListener, PopupMenuListener
{
    
    private static Logger logger = Logger.getLogger(TableForInputInterface.class.getName());

    private String[] idents;
    private Vector tableData;
    private String[] inputSpecifications;
    private InputInterface inputInterface;
    private InputInterfaceTableSpecManager manager;
    private InputInterfaceTableSpec tableSpec;
    private InputInterfaceTableColumns[] tableCols;
    /**
     * Entry i is the spec column index shown at table column i.
     */
    private int[] mapSpecCol;
    private EventListener eventListener;
    private JPanel panel;
    private CheckBoxTable cbtable;
    private DecimalFormat formater = ConstParameters.formater;
    private boolean non_tabular = false;
    private boolean row_oriented = false;
    private String[] row_oriented_columns;
    private int columnIndex = 0;
    private AtomCoords coords;
    /**
     * Used only by the renderers of non-tabular tables. A null value keeps the default font.
     */
    private Font cellFont;

    /**
     * Listeners saved by removeListeners for restoreListeners.
     */
    private TableModelListener[] tlisteners;

    private Vector tableRightClickListeners;
    

    /**
     * Creates a {@link TableForInputInterface} out of the parameters
     * @param inputSpecifications specification names; the first selects the table spec
     * @param inputInterface data and specification interface
     * @param mapSpecCol mapping from table columns to specification columns
     * @param eventListener listener for events from the table
     */
    public TableForInputInterface(String[] inputSpecifications,
            InputInterface inputInterface,
            int[] mapSpecCol,
            EventListener eventListener)
    {
        this.inputSpecifications = inputSpecifications;
        this.inputInterface = inputInterface;
        this.mapSpecCol = mapSpecCol;
        this.eventListener = eventListener;
        columnIndex = 0;
        init();
        createAll();
    }

    /**
     * Creates a {@link TableForInputInterface} out of the parameters
     * @param coords coordinates for the atoms of the molecule
     * @param inputSpecifications specification names; the first selects the table spec
     * @param inputInterface data and specification interface
     * @param mapSpecCol mapping from table columns to specification columns
     * @param eventListener listener for events from the table
     */
    public TableForInputInterface(AtomCoords coords,
            String[] inputSpecifications,
            InputInterface inputInterface,
            int[] mapSpecCol,
            EventListener eventListener)
    {
        // Models for this table come from the coords-based factory.
        this.coords = coords;
        this.inputSpecifications = inputSpecifications;
        this.inputInterface = inputInterface;
        this.mapSpecCol = mapSpecCol;
        this.eventListener = eventListener;
        columnIndex = 0;
        init();
        createAll();
    }
    
    /**
     * Creates a {@link TableForInputInterface} out of the parameters. Use
     * this constructor if you want to use a default mapping of columns
     * @param inputSpecifications specification names; the first selects the table spec
     * @param inputInterface data and specification interface
     * @param eventListener listener for events from the table
     */
    public TableForInputInterface(String[] inputSpecifications,
            InputInterface inputInterface,            
            EventListener eventListener) {
        // mapSpecCol stays null here, so init builds the identity mapping.
        this.inputSpecifications = inputSpecifications;
        this.inputInterface = inputInterface;
        this.eventListener = eventListener;
        columnIndex = 0;
        init();
        createAll();
    }
    
    /**
     * Creates a {@link TableForInputInterface} out of the parameters. Use
     * this constructor when you want to use a index of columns which differ from
     * the default mapping and when you want to explicitly specify the columnIndex
     * @param inputSpecifications specification names; the first selects the table spec
     * @param inputInterface data and specification interface
     * @param mapSpecCol mapping from table columns to specification columns
     * @param eventListener listener for events from the table
     * @param columnIndex used for {@link InputInterfaceTableColumns} if there are multiple
     * table definitions per spec.
     */
    public TableForInputInterface(String[] inputSpecifications,
            InputInterface inputInterface,
            int[] mapSpecCol,
            EventListener eventListener,
            int columnIndex) {
        this.inputSpecifications = inputSpecifications;
        this.inputInterface = inputInterface;
        this.mapSpecCol = mapSpecCol;
        this.eventListener = eventListener;
        this.columnIndex = columnIndex;
        init();
        createAll();
    }
    
	/**
	 * Creates a {@link TableForInputInterface} out of the parameters. Use
	 * this constructor when you want to use a index of columns which differ from
	 * the default mapping and when you want to explicitly specify the columnIndex
	 * @param inputSpecifications specification names; the first selects the table spec
	 * @param inputInterface data and specification interface
	 * @param mapSpecCol mapping from table columns to specification columns
	 * @param eventListener listener for events from the table
	 * @param columnIndex used for {@link InputInterfaceTableColumns} if there are multiple
	 * table definitions per spec.
	 * @param cellFont the font which will be used in the cells
	 */
	public TableForInputInterface(String[] inputSpecifications,
			InputInterface inputInterface,
			int[] mapSpecCol,
			EventListener eventListener,
			int columnIndex,
			Font cellFont) {
		this.inputSpecifications = inputSpecifications;
		this.inputInterface = inputInterface;
		this.mapSpecCol = mapSpecCol;
		this.eventListener = eventListener;
		this.columnIndex = columnIndex;
		this.cellFont = cellFont;
		init();
		createAll();
	}
    
    /**
     * Creates a {@link TableForInputInterface} out of the parameters 
     * @param inputSpecifications specification names; the first selects the table spec
     * @param inputInterface data and specification interface
     * @param eventListener listener for events from the table
     * @param columnIndex index of the table definition within the spec
     */
    public TableForInputInterface(String[] inputSpecifications,
            InputInterface inputInterface,            
            EventListener eventListener, int columnIndex) {
        this.inputSpecifications = inputSpecifications;
        this.inputInterface = inputInterface;
        this.eventListener = eventListener;
        this.columnIndex = columnIndex;
        init();
        createAll();
    }
    
    /**
     * Handler for changes causing an event of {@link java.awt.event.ItemEvent}.
     */
    public void itemStateChanged(ItemEvent e)
    {
        // The event source must implement Command. The apply-to-all editors register this table as
        // their listener and get their own execute called back.
        Command command = (Command)e.getSource();
        command.execute(e);
    }

    /**
     * Handler for changes causing an event of {@link java.awt.event.ActionEvent}.
     */
    public void actionPerformed(ActionEvent e)
    {
        Command command = (Command)e.getSource();
        command.execute(e);
    }
    
    /**
     * Caret update handler. See {@link javax.swing.event.CaretEvent}.
     */
    public void caretUpdate(CaretEvent e)
    {
        Command command = (Command)e.getSource();
        command.execute(e);
    }

	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// Only the popup closing is forwarded. Opening and cancelling do nothing here.
		Command command = (Command) e.getSource();
		command.execute(e);		
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

    /**
     * Removes the TableModelListeners from the model, keeping them so
     * that {@link #restoreListeners()} can add them back.
     *
     */
    public void removeListeners() {
    	// Only the listeners found at the latest call are kept, so each call must be paired with
    	// restoreListeners before the next removal.
    	tlisteners = (((DefaultTableModel) getModel()).getTableModelListeners());
    	if (tlisteners != null) {
    		for (int i = 0; i < tlisteners.length; i++) {
    			((DefaultTableModel) getModel()).removeTableModelListener(tlisteners[i]);
    		}
    	}
    }
    
    /**
     * Restores the listeners.
     *
     */
    public void restoreListeners() {
    	// Listeners are added to the model current at this call, so if the model was replaced
    	// since removeListeners they go to the new one. Nothing happens if removeListeners was
    	// never called.
    	if (tlisteners != null) {
    		for (int i = 0; i < tlisteners.length; i++) {
    			((DefaultTableModel) getModel()).addTableModelListener(tlisteners[i]);
    		}
    	}
    }
    
    /**
     * Returns the panel for the {@link TableForInputInterface}
     * @return the panel holding the header and the table
     */
    public JPanel getPanel() {
    	// Rebuilds the panel on each call.
    	createPanel();
    	return panel;
    }
    
    /**
     * Determines if the table contains any data 
     * @param ignore Boolean array, mapping to columns of the table to ignore (will not be checked for content)
     * @return true if any non-ignored cell holds non-blank text
     */
    public boolean hasData(boolean[] ignore) {
    	boolean hasdata = false;
    	TableModel model = getModel();
    	int icol = model.getColumnCount();
    	int irow = model.getRowCount();
    	for (int i = 0; i < irow; i++) {
    		for (int j = 0; j < icol; j++) {
    			// ignore is indexed by model column and, when given, needs at least one entry per
    			// column. Every cell checked must hold a String or null, since it is cast.
    			if (ignore == null || !ignore[j]) {
    				String data = (String)(model.getValueAt(i, j));  
    				if (data != null && data.trim().length() != 0) {
    					hasdata = true;
    				}
    			}
    		}
    	}
    	return hasdata;
    }
    
    private void init() {
		logger.debug("at init(): " + inputSpecifications[0]);
		// The adapter is created only for its effect on this table, and no reference to it is
		// kept.
		new ExcelAdapter(this);
		
		      
        manager = inputInterface.getInputInterfaceTableSpecManager();
        if (manager != null) {
	        // The spec is selected by the first name and columnIndex, so inputSpecifications must
	        // have at least one entry.
	        tableSpec = manager.getTableSpec(inputSpecifications[0], columnIndex);
	        if (tableSpec == null) {
	        	// Returning here skips setting a model from getTableModel, and the row and column
	        	// flags keep their initial false values.
	        	return;
	        }
	        tableCols = tableSpec.getTableColumns();
        }
        
    	// With no mapping given, table column i shows spec column i. For a spec with three columns
    	// the mapping is {0, 1, 2}. This must come before getTableModel, which receives
    	// mapSpecCol.
    	if (mapSpecCol == null && tableCols != null) {
    		int len = tableCols.length;
            mapSpecCol = new int[len];
            for (int i = 0; i < len; i++) {
            	mapSpecCol[i] = i;
            }
        }
            
        // non_tabular has to be known before the model is built, because getTableModel passes it
        // on.
        non_tabular = tableSpec != null && tableSpec.nonTabular();
        if (non_tabular) {
        	row_oriented = tableSpec.isRowOriented();
        	row_oriented_columns = tableSpec.getColumnNamesForNonTabularData();
        }
        
        // put a container box for the table and the column names
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
        
        // set the table model; without a spec manager the table stays empty
        if (tableSpec != null) setModel(getTableModel());
        
        revalidate();
        repaint();
        // A listener that also handles selection events is registered on the selection model as
        // well.
        if (eventListener instanceof ListSelectionListener) {
        	getSelectionModel().addListSelectionListener((ListSelectionListener) eventListener);
        	}
    }

	private boolean isRowEmpty(int rowIndex) {
	    for (int j=1; j<ConstParameters.COLNAME_ATOM.length; j++) {
	        String value = (String) this.getModel().getValueAt(rowIndex, j);
	        if (value == null  ||  value.trim().length() != 0) {
	            return false;
	        }
	    }
	    return true;
	}

    /**
     * Creates the table and adds to the panel created in the
     * {@link #init()} method
     *
     */
    private void createAll() {
        int[] inds;
        // Without a spec manager, a table spec or an input interface nothing is built beyond what
        // init did.
        if ((manager != null)  && (tableSpec != null) && (inputInterface != null))  {
        	cbtable = null;
        	inds = getApplyToAllIndices();
        	if (inds != null && inds.length != 0) {    
        		logger.debug("creating checkbox table...");
        		logger.debug("column count... " + getColumnCount());
        		logger.debug("indices...");
        		for (int i = 0; i < inds.length; i++) {
        			logger.debug(new Integer(inds[i]));
        		}    		
                // The checkbox row is built before createTable because the apply-to-all editors
                // made there keep a reference to cbtable. It has one cell per model column, so its
                // column positions line up with the data table's.
                cbtable = new CheckBoxTable(inds, getModel().getColumnCount());
        	}    
        	createTable();
        	createPanel();
        }
    }
    
    /**
     * Creates the panel in which the table is placed
     *
     */
    private void createPanel() {
    	// The panel is emptied and refilled on every call, so it always holds the current header,
    	// checkbox row and table.
    	panel.removeAll();    	
    	int row = getRowCount();
    	// A single-row non-tabular model gets a two-cell grid, giving the header and the one row
    	// equal height. Otherwise the components stack vertically.
    	if (row == 1 && getModel() instanceof TableModelForNonTabularData) {
        	panel.setLayout(new GridLayout(2,1));
    	} else  {
            panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));    		
    	}
    	panel.add(this.getTableHeader());
    	if (cbtable != null) 
    		panel.add(cbtable);
    	panel.add(this);
        logger.debug("tableheader..." + this.getTableHeader());
        logger.debug("inputspec: " + inputSpecifications[0]);
    }
    
    private int[] getApplyToAllIndices() {
        Vector indvec = new Vector();
        // Returns table column positions, not spec indices. Example: mapSpecCol {2, 0, 5} where
        // only spec column 5 allows apply-to-all gives {2}. Returns null rather than an empty
        // array when none qualify.
        for (int i = 0; i < mapSpecCol.length; i++) {
        	logger.debug("cols: " + tableCols[mapSpecCol[i]]);
            if (tableCols[mapSpecCol[i]].hasApplytoAll()) {            	
                indvec.addElement(new Integer(i));
            }
        }
        
        if (indvec == null || indvec.size() == 0) return null;
        int[] ret = new int[indvec.size()];
        for (int i = 0; i < indvec.size(); i++) {
            ret[i] = ((Integer)indvec.elementAt(i)).intValue();
        }
        return ret;
    }

    /**
     * Update the cell editors of a column in the table
     * @param col index of the column
     */
    public void updateCellEditor(int col) {
    	// Non-tabular tables keep the editors from setEditorsAndRenderers. A col outside the
    	// current columns is ignored.
    	if (non_tabular) return;
    	
        if (col < getColumnCount()) {
            TableColumn colu = getColumnModel().getColumn(col);
            setCellEditor(colu, tableCols[mapSpecCol[col]], col);
        }
    }
    
    /**
     * Creates the table.  Sets models, event listeners
     * for respective columns.
     *
     */
    private void createTable() {
        
        int numCols = getColumnCount();

        // set editor for each
        ColumnHeaderToolTips toolTips = new ColumnHeaderToolTips();
        for (int i=0; i < numCols; i++) {
            TableColumn col = getColumnModel().getColumn(i);
            if (!non_tabular) {
            	setCellEditor(col, tableCols[mapSpecCol[i]], i);
            	setToolTip(toolTips, col, tableCols[mapSpecCol[i]]);
            } else {
            	setEditorsAndRenderers();
            }
        }
        
        addMouseListener(new RowMouseListener());
        // set tooltips on the column headers
        setTableHeader(new TableHeader(this, tableCols, mapSpecCol));
        getTableHeader().addMouseMotionListener(toolTips);
        logger.debug("done creating table for: " + inputSpecifications[0]);
    }

    class MyTableCellRenderer extends DefaultTableCellRenderer {
    	public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
    		Component cell = 
	           super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    		// A null cellFont keeps the default font.
    		if (cellFont != null) cell.setFont(cellFont);
    		return cell;
    	}
    }
    
    private void setEditorsAndRenderers() {
    	DefaultTableCellRenderer dtcr = new MyTableCellRenderer();
    	dtcr.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
    	DefaultTableCellRenderer dtcr2 = new MyTableCellRenderer();
    	JTextField tf = new JTextField();
    	tf.setEditable(false);
    	JTextField tf2 = new JTextField();
    	tf2.setEditable(true);
    	DefaultCellEditor dce = new DefaultCellEditor(tf);
    	DefaultCellEditor dce2 = new DefaultCellEditor(tf2);
    	int icol = this.getModel().getColumnCount();
    	// Column 0 holds read-only, centered cells and every other column is editable. cellFont
    	// applies to both through MyTableCellRenderer.
    	this.columnModel.getColumn(0).setCellRenderer(dtcr);
        this.columnModel.getColumn(0).setCellEditor(dce);
        int rowStart = 1;
        
    	for (int i = rowStart; i < icol; i++) {
    		columnModel.getColumn(i).setCellRenderer(dtcr2);    	
    		columnModel.getColumn(i).setCellEditor(dce2);
    	}
    	
    }
    
    private void setToolTip(ColumnHeaderToolTips toolTips, TableColumn col, InputInterfaceTableColumns tableCol) {
        String toolTip = tableCol.getToolTip();
        if (toolTip != null && toolTip.trim().length() != 0) 
            toolTips.setToolTip(col, tableCol.getToolTip());
    }
    
    private void setCellEditor(TableColumn col, InputInterfaceTableColumns tableCol, int colnum) {
        String type = tableCol.getCellEditor();
        String defaultValue = tableCol.getDefaultValue();
        logger.debug("default value: " + defaultValue);
        boolean editable = tableCol.isEditable();
        
        // type must not be null. A type matching none of the three kinds leaves the column's
        // default editor in place.
        if (type.equals(InputInterfaceTableColumns.TEXT_FIELD)) {
            JTextField textField = null;
            if (tableCol.hasApplytoAll()) {
                textField = new TextFieldApplyToAll(defaultValue,
                        cbtable, this, colnum, this);                
            } else {
                textField = new JTextField(defaultValue);
            }

            // A non-editable column still gets an editor, but its field is disabled.
            textField.setEnabled(editable);
            col.setCellEditor(new DefaultCellEditor(textField));
        }
        
        else if (type.equals(InputInterfaceTableColumns.COMBO_BOX)) {
            ToolTippedCombo combo = null;
            // A combo column without usable choices falls back to a text field. The apply-to-all
            // variant keeps the default value, while the plain one starts empty.
            if (!validChoices(tableCol.getChoices())) {
                if (tableCol.hasApplytoAll()) {
                    col.setCellEditor(new DefaultCellEditor(new TextFieldApplyToAll(defaultValue, cbtable, this, colnum, this)));                   
                } else {
                	col.setCellEditor(new DefaultCellEditor(new JTextField()));                    
                }
                return;
            }            
            if (tableCol.hasApplytoAll()) {
                combo = new ComboBoxApplyToAll(tableCol.getChoices(), cbtable, this, colnum, this);                
            }
            else {
                combo = new ToolTippedCombo(tableCol.getChoices());
                // Tooltip i goes with choice i.
                String[] tips = new String[tableCol.getChoices().length];
                for (int i = 0; i < tableCol.getChoices().length; i++) {
                	tips[i] = tableCol.getToolTipAssociatedWithChoice(i);
                }
                combo.setToolTips(tips);                
            }          
            
            combo.setEditable(editable);
            col.setCellEditor(new DefaultCellEditor(combo));
        }
        
        else if (type.equals(InputInterfaceTableColumns.CHECK_BOX)) {
	            JCheckBox checkBox = null;
	            if (tableCol.hasApplytoAll()) {
	                // The apply-to-all checkbox always starts unchecked. The default value is used
	                // only for the plain checkbox.
	                checkBox = new CheckBoxApplyToAll(false,cbtable, this, colnum, this);
	            } else {
	                // new Boolean(String) gives true only for "true" in any case. Null or any
	                // other text gives false.
	                checkBox = new JCheckBox("",new Boolean(defaultValue).booleanValue());
	            }
	            checkBox.setEnabled(editable);
	            checkBox.setHorizontalAlignment(JCheckBox.CENTER);
	            col.setCellEditor(new DefaultCellEditor(checkBox));
	            col.setCellRenderer(new CheckBoxTableCellRenderer());
        }
    }
    
    private boolean validChoices (String[] test) {
    	// Null, an empty array, or a single blank entry count as no choices.
    	if (test == null || test.length == 0) return false;
    	if (test.length == 1 && test[0].trim().length() == 0) return false;
    	return true;
    }
    

    
    protected void doApplyToAll(Object selectedItem, int colInd) {
        int numRow = getRowCount();
        int numCols = getColumnCount();
        DefaultTableModel mod = (DefaultTableModel)getModel(); 
        ((TableModelForInputInterface)mod).notifyInputInterfaceChangeListeners(false);
        for (int i = 0; i < numRow; i++) {
        	
        	int nullCount = 0;
        	for (int j = 0; j < numCols; j++) {
        		Object obj = this.getModel().getValueAt(i,j);
        		if (obj == null) {
        			nullCount++;
        		}
        		else if (obj.toString().trim().length() == 0) {        			
        			++nullCount;
        		}
        	}
        	// A row whose every cell is null or blank ends the fill, and that row and all rows
        	// after it are left unchanged. Example: rows 0 and 1 hold data, row 2 is blank and row
        	// 3 holds data, so only rows 0 and 1 receive the value.
        	if (nullCount == numCols) {
        		((TableModelForInputInterface)mod).notifyInputInterfaceChangeListeners(true);
        		// Notification is switched back on, and cell (0,0) is written with its own value
        		// so listeners get one change event for the whole fill.
        		mod.setValueAt(mod.getValueAt(0, 0), 0,0);        		
        		logger.debug("done 'apply_to_all'");
        		return;
        	}
        	logger.debug("setting " + selectedItem + " at " + i + ", " + colInd);
            // colInd is a table column position, the same position used in the apply-to-all row.
            mod.setValueAt(selectedItem,i,colInd);
        }
        ((TableModelForInputInterface)mod).notifyInputInterfaceChangeListeners(true);
        // Same re-enable and self-write of cell (0,0) as the early exit above. The cell's value
        // does not change.
        mod.setValueAt(mod.getValueAt(0, 0), 0,0); 
    }
    
    public void updateAll() {
        // Rebuilds model, editors, header and panel from the current mapping and spec.
        setModel(getTableModel());
        revalidate();
        repaint();
        createAll();
    }
    
    
    /**
     *
     * <p>Title: TableForInputInterface.java</p>
     * <p>Description: adds a {@link TableRightClickListener} to the
     * table. </p>
     * @param listener the listener to add
     */
    public void addTableRightClickListener(TableRightClickListener listener) {
        if (tableRightClickListeners == null) {
            tableRightClickListeners = new Vector();
        }
        tableRightClickListeners.addElement(listener);
    }
    
    protected void deleteColumn(int col) {
        int[] tmp = new int[mapSpecCol.length  - 1];
        int icount = 0;
        // col must be a valid position, otherwise every entry is copied and tmp overflows.
        // Example: mapSpecCol {0, 1, 2, 3} with col 1 becomes {0, 2, 3}.
        for (int i = 0; i < mapSpecCol.length; i++) {
            if (i != col) {
                tmp[icount] = mapSpecCol[i];
                icount++;
            }
        }
        mapSpecCol = new int[tmp.length];
        for (int i = 0; i < mapSpecCol.length; i++) mapSpecCol[i] = tmp[i];
        
        // Model, editors, header and panel are all rebuilt from the new mapping.
        setModel(getTableModel());
        revalidate();
        repaint();
        createAll();
    }
    
    
    
    protected void addColumn(String name) {
        int addInd = -1;
        // name must equal a spec column name exactly. When none matches, -1 is appended to the
        // mapping.
        for (int i = 0; i < tableCols.length; i++) {
            if (tableCols[i].getName().equals(name)) {
                addInd = i;
                break;
            }                
        }
        
        // The new column always goes to the end. Example: {0, 2} with spec column 1 added gives
        // {0, 2, 1}.
        int[] tmp = new int[mapSpecCol.length + 1];
        for (int i = 0; i < mapSpecCol.length; i++) {
            tmp[i] = mapSpecCol[i];
        }
        tmp[mapSpecCol.length] = addInd;
        
        mapSpecCol = new int[mapSpecCol.length + 1];
        for (int i = 0; i < mapSpecCol.length; i++) {
            mapSpecCol[i] = tmp[i];
        }
        
        // The outgoing model is detached from the input interface before it is replaced, so it
        // stops receiving entry changes.
        inputInterface.removeInputInterfaceEntryChangeListener((InputInterfaceEntryChangeListener)getModel());
        
        setModel(getTableModel());
        revalidate();
        repaint();
        createAll();
        
    
    }
    
    /**
     * Factory method to create a table model for the table.  The
     * table does not need to know about the type of {@link TableModel}
     * that it contains.  Most of the information for unique table models
     * can be controlled with in the {@link InputInterface} that 
     * the {@link TableForInputInterface} class contains. 
     * @return the model, with this table set as its parent
     */
    private TableModelForInputInterface getTableModel() {
        TableModelForInputInterface tmfi = null;
        // With atom coordinates the coords-based factory is used, and columnIndex and non_tabular
        // are not passed.
        if (coords == null) {
        	tmfi = TableModelForInputInterface.getInstance(inputSpecifications,  inputInterface, mapSpecCol, eventListener, non_tabular, columnIndex);
        } else {
        	tmfi = TableModelForInputInterface.getInstance(
        			coords, inputSpecifications,
            		inputInterface.getInputInterfaceTableSpecManager(),
            		mapSpecCol, eventListener, this);
        }
        // The model keeps a back reference to this table.
        tmfi.setParentTable(this);
        return tmfi;
    }
    

    class RowMouseListener extends MouseAdapter {
        JPopupMenu popup;
        protected RowMouseListener()  { 
            
            super(); 
        }
        
        public void mousePressed(MouseEvent e)  {
            // The spec is looked up by name alone, without columnIndex. No popup is offered when
            // it defines no right-click items.
            if (inputInterface.getInputInterfaceTableSpecManager().getTableSpec(inputSpecifications[0]).getRightClickItems() == null) {
                return;
            }
            processClick(e);
        }
        
        private void processClick(MouseEvent e) {
            // Only the right button opens the menu, and an empty item list shows nothing.
            if ((e.getButton()) == MouseEvent.BUTTON3) {
                popup = new JPopupMenu();
                RightClickItems[] items = inputInterface.getInputInterfaceTableSpecManager().getTableSpec(inputSpecifications[0]).getRightClickItems();
                createMenu(e, items);
                if (popup.getComponentCount() > 0)
                    popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
        
        private void createMenu(MouseEvent e, RightClickItems[] items) {
            for (int i = 0; i < items.length; i++) {
                popup.add(new RightClickMenu(e, items[i]));                
            }
        }
        
  
    }
    
    class RightClickMenu extends JMenuItem {
        
        private MouseEvent me;
        private String name;
        
        protected RightClickMenu(MouseEvent me, RightClickItems item) {
            super(item.getText());
            this.setToolTipText(item.getToolTip());
            // The press event is kept so listeners get the point where the menu was opened, not
            // where the item was clicked.
            this.me = me;
            name = item.getName();
            init();
        }
        
        private void init() {
            this.addActionListener(new ActionListener () {
                public void actionPerformed(ActionEvent e) {
                    doRightClickItem(me, name);
                }
            });
        }
        
        private void doRightClickItem(MouseEvent e, String name) {
            logger.debug("clicked item");
            logger.debug("you're at row: " + rowAtPoint(e.getPoint()));
            // Listeners are notified in the order they were added.
            if (tableRightClickListeners == null) return;
            for (int i = 0; i < tableRightClickListeners.size(); i++) {
                ((TableRightClickListener)tableRightClickListeners.elementAt(i)).tableRightClicked(e.getPoint(),name);
            }
            
                
        }
        
   
        
    
    }

    class TableHeader extends JTableHeader implements Command {
        
        private Logger logger = Logger.getLogger(TableHeader.class.getName());
        
        private TableColumnModel model;
        private InputInterfaceTableColumns[] columns;
        private TableForInputInterface table;
        int[] map;
        
        protected TableHeader(TableForInputInterface table, InputInterfaceTableColumns[] columns, int[] map) {
            super(table.getColumnModel());
            this.table = table;
            model = table.getColumnModel();
            this.columns = columns;
            this.map = map;
            addMouseListener(new ColumnHeaderMouseListener());
        }
        
        public void execute(EventObject e) {
            if (e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent)e;
                logger.debug("at: tableheader...");
                if ((me.getButton()) == MouseEvent.BUTTON3) {
                    logger.debug("right-clicked table header...");
                    showMenu((MouseEvent)e);
                }
            }
        }
        
        private void showMenu(MouseEvent e) {
            
            JPopupMenu popup = new JPopupMenu();
            
            int numCol = model.getColumnCount();
            
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].isHideable()) {
                    ColumnHeaderCheckBox item = new ColumnHeaderCheckBox(table,columns[i].getName(),true);
                    boolean vis = false;
                    for (int j = 0; j < numCol; j++) {
                        // A hideable column counts as shown when some header matches its trimmed
                        // name ignoring case, and its menu item is ticked to match.
                        if (((String)(model.getColumn(j).getHeaderValue())).equalsIgnoreCase((columns[i].getName().trim()))) {
                            vis = true;
                            break;
                        }
                    }                    
                    item.setState(vis);                    
                    popup.add(item);
                }
            }
            if (popup.getComponentCount() > 0)
                popup.show(e.getComponent(), e.getX(), e.getY());
                            
            
        }
    }
    
    class ColumnHeaderCheckBox extends JCheckBoxMenuItem {
        
        private boolean column_visible = true;
        private TableForInputInterface table;
        
        protected ColumnHeaderCheckBox(TableForInputInterface table, String title,
        boolean column_visible) {
            
            super(title);
            this.column_visible = column_visible;
            this.table = table;
            addActionListener(new ColumnHeaderCheckBoxListener(title));
            
        }
        
        class ColumnHeaderCheckBoxListener implements ActionListener {
            
            private String name;
            
            protected ColumnHeaderCheckBoxListener(String name) {
                this.name = name;
            }
            
            public void actionPerformed(ActionEvent e) {
                int col = table.getColumnCount();
                // getState already holds the new state. Unticked removes the first column whose
                // name equals name exactly, case included, and ticked appends it again.
                if (!getState()) {
                    for (int i = 0; i < col; i++) {
                        if (table.getColumnName(i).equals(name)) {
                            table.deleteColumn(i);
                            break;
                        }
                    }
                } else {
                    table.addColumn(name);
                }
                    
            }
            
            
            
        }
        
    }
    
    
    
    
    class ColumnHeaderMouseListener extends MouseAdapter {
        
        protected ColumnHeaderMouseListener()  { 
          
            super(); 
        }
        
        public void mousePressed(MouseEvent e)  {
            // The source is the TableHeader, whose execute opens the column menu on a right click.
            Command command = (Command)e.getSource();
            command.execute(e);
        }
    } 
    
    class ColumnHeaderToolTips extends MouseMotionAdapter {
        // Current column whose tooltip is being displayed.
        // This variable is used to minimize the calls to setToolTipText().
        TableColumn curCol;
      
        // Maps TableColumn objects to tooltips
        Map tips = new HashMap();
      
        // If tooltip is null, removes any tooltip text.
        public void setToolTip(TableColumn col, String tooltip) {
          if (tooltip == null) {
            tips.remove(col);
          } else {
            tips.put(col, tooltip);
          }
        }
      
        public void mouseMoved(MouseEvent evt) {
          TableColumn col = null;
          JTableHeader header = (JTableHeader)evt.getSource();
          JTable table = header.getTable();
          TableColumnModel colModel = table.getColumnModel();
          int vColIndex = colModel.getColumnIndexAtX(evt.getX());
      
          // col stays null if the pointer is not over any column header
          if (vColIndex >= 0) {
            col = colModel.getColumn(vColIndex);
          }
      
          // The tooltip is set only when the pointer moves to another column. Outside any header
          // col is null, tips has no entry for null, and the tooltip is cleared.
          if (col != curCol) {
            header.setToolTipText((String)tips.get(col));
            curCol = col;
          }
        }
      }
    
  
    
    class CheckBoxTable extends JTable {
        
        private int[] indeces;
        private int numcols = 0;
        private Vector listeners;
        private JCheckBox[] checkBoxes;
        
        public CheckBoxTable(int[] indeces, int numcols) {
            this.indeces = indeces;
            this.numcols = numcols;
            init();
        }
        
        void addListener (CheckBoxTableListener listener) {
            if (listeners == null) listeners = new Vector();
            listeners.add(listener);
        }
        
        boolean isSelected(int colind) {
            // Reads the shared editor checkbox rather than the model value. Returns false when the
            // column's editor is not a checkbox.
            Component comp = ((DefaultCellEditor) getColumnModel().getColumn(colind).getCellEditor()).getComponent();
            if (!(comp instanceof JCheckBox)) return false;
            return ((JCheckBox)comp).isSelected();
        }
        
        private void init() {            
            // A selected cell in the one-row checkbox strip is drawn in white instead of the
            // default highlight colors.
            setSelectionForeground(Color.white);
            setSelectionBackground(Color.white);
            setAutoResizeMode(AUTO_RESIZE_OFF);           
            // One row with one column per data column. Apply-to-all flags are read from row 0 at
            // the data column's position.
            setModel(new DefaultTableModel(1, numcols));
            revalidate();
            repaint();
            
            JCheckBox checkBox = new JCheckBox("apply to all");
            checkBox.setHorizontalAlignment(JCheckBox.CENTER);
            checkBox.setSelected(false);
            // A single checkbox editor is shared by every apply-to-all column, and listeners
            // receive the selected column to tell them apart.
            DefaultCellEditor editorCB = new DefaultCellEditor(checkBox);
            checkBoxes = new JCheckBox[indeces.length];            
            for (int i = 0; i < indeces.length && i < getColumnCount(); i++) {
                checkBoxes[i] = new CheckBoxTableCellRenderer("apply to all");
                getColumnModel().getColumn(indeces[i]).setCellRenderer(new CheckBoxTableCellRenderer("apply to all"));
                getColumnModel().getColumn(indeces[i]).setCellEditor(editorCB);
                checkBox.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent arg0) {
                            if (listeners != null) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    ((CheckBoxTableListener)listeners.get(i)).checkBoxChecked(getSelectedColumn());
                                }
                            }
                        }
                    }
                    );
            }            
            JTextField tf = new JTextField("");
            tf.setEnabled(false);
            DefaultCellEditor editorTF = new DefaultCellEditor(tf);
            // Columns without apply-to-all get a disabled text field so they cannot be edited.
            for (int i = 0; i < numcols; i++) {
                getColumnModel().getColumn(i);
                
                boolean is_cb = false;
                for (int j = 0; j < indeces.length; j++) {
                    if (indeces[j] == i) {
                        is_cb = true;
                        break;
                    }
                }
                if (!is_cb) {
                    getColumnModel().getColumn(i).setCellEditor(editorTF);
                }
            }
        }
    }
    
    class ComboBoxApplyToAll extends ToolTippedCombo implements Command {
        private Logger logger = Logger.getLogger(ComboBoxApplyToAll.class.getName());
        private JTable cbTable;
        private TableForInputInterface dataTable;
        private int lookAt;
        
        public ComboBoxApplyToAll(String[] list, JTable cbTable, TableForInputInterface dataTable, int lookAt, EventListener listener) {
            super(list);
            // listener must be a PopupMenuListener. Here it is the enclosing table, which routes
            // the event back to execute.
            super.addPopupMenuListener((PopupMenuListener)listener);
            this.cbTable = cbTable;
            this.dataTable = dataTable;
            this.lookAt = lookAt;
        }
        
        public void execute(EventObject e) {
            logger.debug("cbtable: " + cbTable);
            logger.debug("cbtable.getModel(): " + cbTable.getModel());
            logger.debug("cbtable.getModel.getValueAt(0,lookAt): " + cbTable.getModel().getValueAt(0, lookAt));
            try {
                // The flag in row 0 of the checkbox table decides whether the value is copied down
                // the column. A cell never edited there is null and does nothing. A non-Boolean
                // value throws and is only printed.
                Object obj = cbTable.getModel().getValueAt(0, lookAt);
                if (obj == null) {
                    logger.debug("obj is null at " + lookAt);
                    return;
                }
                if (((Boolean)obj).booleanValue()) {
                	// The enclosing table calls execute when the popup is about to close, and the
                	// copy is made only if the popup still counts as visible at that point.
                	if (this.isPopupVisible())
                		dataTable.doApplyToAll(this.getSelectedItem(), lookAt);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    class CheckBoxApplyToAll extends JCheckBox implements Command, CheckBoxTableListener {
        private Logger logger = Logger.getLogger(CheckBoxApplyToAll.class.getName());
        private JTable cbTable;
        private TableForInputInterface dataTable;
        private int lookAt;
        
        public CheckBoxApplyToAll(boolean onoff, JTable cbTable, TableForInputInterface dataTable, int lookAt, EventListener listener) {
            // cbTable must be a CheckBoxTable, because this box registers itself as its listener.
            super.setSelected(onoff);
            // Action events go to the table and back to execute, which does nothing. The copy is
            // driven by the checkbox row instead, through checkBoxChecked.
            super.addActionListener((ActionListener)listener); 
            this.cbTable = cbTable;
            this.dataTable = dataTable;
            this.lookAt = lookAt;
            ((CheckBoxTable)cbTable).addListener(this);
        }
        
        public void execute(EventObject e) {
        }
        
        public void checkBoxChecked(int index) {
            // Only the box for the clicked column reacts, and the whole column receives the header
            // checkbox's Boolean state.
            if (this.lookAt == index)
                dataTable.doApplyToAll(((CheckBoxTable)cbTable).isSelected(this.lookAt), lookAt);
        }
    }
    
    class TextFieldApplyToAll extends JTextField implements Command {
        private Logger logger = Logger.getLogger(CheckBoxApplyToAll.class.getName());
        private JTable cbTable;
        private TableForInputInterface dataTable;
        private int lookAt;
        
        public TextFieldApplyToAll(String text, JTable cbTable, TableForInputInterface dataTable, int lookAt, EventListener listener) {
            super(text);
            // Every caret move, including each keystroke, re-applies the current text to the whole
            // column while the flag is set.
            super.addCaretListener((CaretListener)listener); 
            this.cbTable = cbTable;
            this.dataTable = dataTable;
            this.lookAt = lookAt;
        }
        
        public void execute(EventObject e) {
            try {
                Object obj = cbTable.getModel().getValueAt(0, lookAt); 
                if (obj == null) {
                    logger.debug("obj is null at " + lookAt);
                    return;
                }
                if (((Boolean)obj).booleanValue()) {
                    String tmp = this.getText();
                    if (tmp != null) {
                        dataTable.doApplyToAll(tmp,lookAt);
                    }
                }                   
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    // used for the on/off checkbox
    interface CheckBoxTableListener {
        void checkBoxChecked(int index);
    }

}
