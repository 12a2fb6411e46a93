/*
 * Keeps a Swing table model in step with one table entry of an InputInterface, the entry named by
 * inputSpecifications[0]. Loading copies each stored row into the model by matching model column
 * names to the stored column identifiers without regard to case. execute takes a TableModelEvent
 * and writes the changed row range back as replacement rows, then passes the table to
 * replaceEntry. While the model is filled from the input, updateInputInterface and the input's
 * undo-stack flag are switched off, so execute does not write those fills back. Bulk edits detach
 * the table model listeners and restore them afterwards.
 */
package ciss.phase_viewer.primitiveguis.tableforinputinterface;

import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.InputInterfaceEntry;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeEvent;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableColumns;

import java.text.DecimalFormat;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

public class TableModelForTabularData extends TableModelForInputInterface {

  private static Logger logger = Logger.getLogger(TableModelForTabularData.class.getName());

  /**
   * Rows from the InputInterfaceTable, each a String[] indexed the same way as idents;
   * extractInputFile and inputInterfaceEntryChanged replace it as a whole.
   */
  private Vector tableData = new Vector();

  /**
   * Column identifiers of the stored table, matched by name against this model's column names when
   * loading.
   */
  private String[] idents;

  public TableModelForTabularData(String[] inputSpecifications,InputInterface input,
                                  int[] mapSpecCol, EventListener listener) {
    super(inputSpecifications, input, mapSpecCol, listener);
    super.init();
  }

  public TableModelForTabularData(String[] inputSpecifications,InputInterface input,
                                  int[] mapSpecCol, EventListener listener, int columnIndex) {

    super(inputSpecifications, input, mapSpecCol, listener, columnIndex);
    super.init();
  }

  /**
   * For columns whose spec has format() set, a Double, or a String that parses as a double, is
   * stored in the form produced by the column's DecimalFormat. For example, "3.14159" with pattern
   * "0.00" is stored as "3.14". Strings that do not parse, and other types, are stored unchanged.
   */
  public void setValueAt(Object data, int row, int col) {

    // An out-of-range row is only logged; the call still goes on to the superclass.
    if (row >= this.getRowCount()) {
      logger.error("tried to set " + data + " at " + row + ", " + col);
    }

    if (col >= mapSpecCol.length) {
      super.setValueAt(data, row, col);
      return;
    }

    // mapSpecCol maps a model column index to its index in columns.
    if (!(columns[mapSpecCol[col]].format())) {
      super.setValueAt(data, row, col);
    }
    else {
      DecimalFormat formatter =
          columns[mapSpecCol[col]].getFormatter();
      Object formatedData;

      if (data instanceof Double) {
        formatedData = formatter.format(((Double) data).doubleValue());
      }
      else if (data instanceof String) {
        try {
          Double d = Double.valueOf((String)data);
          formatedData = formatter.format(d.doubleValue());
        }
        catch(NumberFormatException nfe) {
          formatedData = data;
        }
      }
      else {
        formatedData = data;
      }

      super.setValueAt(formatedData, row, col);

    }

  }

  /**
   * Adds one model column per mapSpecCol entry, named after its spec column, then sizes the rows
   * from the table spec. A row count of zero or less leaves the current row count as it is.
   */
  protected void createTableColumns() {
    if (columns == null) return;

    for (int i = 0; i < mapSpecCol.length; i++) {
      addColumn(columns[mapSpecCol[i]].getName());
    }

    int numRows = manager.getTableSpec(inputSpecifications[0]).getNumRows();

    if (numRows > 0) {
      setRowCount(numRows);
    }

  }


  protected void extractInputFile () {
    InputInterfaceTable iitable= input.getInputInterfaceTable(inputSpecifications[0]);

    idents = iitable.getColumnIdentifiers();
    tableData = iitable.getTableData();

    setInputToModel();

  }

  /**
   * Copies tableData into cells through setValueAt, so column formatting and first-letter
   * capitalisation apply to loaded values.
   */
  protected void setInputToModel () {

    // Both flags stay off until the end of the method, so cell changes made here are not pushed
    // back by execute.
    input.setUpdateUndoStack(false);
    updateInputInterface = false;
    int icol = this.getColumnCount();
    int irow = this.getRowCount();

    logger.debug("at setInputToModel(): dump tableData, whose size is " + (tableData == null ? 0 : tableData.size()));
    logger.debug("at setInputToModel(): icol, irow: " + icol + " " + irow);
    for (int i = 0; tableData != null && i < tableData.size(); i++) {
      String [] tmp = (String []) tableData.elementAt(i);
      for (int j = 0; j < tmp.length; j++) {
        logger.debug("tableData at " + i + " " + j + " : " +tmp[j]);
      }
    }

    String [] columnNames = new String[icol];
    Vector map = new Vector();

    // Only the last column flagged isFirstLetterCaps is remembered; -1 means no column is
    // capitalised.
    int firstLetterCapsCol = -1;

    if (idents != null && tableData != null) {
      for (int i = 0; i < icol; i++) {
        columnNames[i] = getColumnName(i);
        if (columns[mapSpecCol[i]].isFirstLetterCaps()) {
          firstLetterCapsCol = i;
        }
      }

      // Builds (model column, identifier index) pairs. For example, model column 0 named "Name"
      // with idents {"id","name"} gives the pair {0,1}. A model column that matches two
      // identifiers produces two pairs, and the later one wins when written.
      for (int i = 0; i < icol; i++) {
        for (int j = 0; j < idents.length; j++) {
          if (columnNames[i].equalsIgnoreCase(idents[j])) {
            Integer[] it = {new Integer(i), new Integer(j)};
            map.addElement(it);
          }
        }
      }

      Vector itable = new Vector();
      Vector iinput = new Vector();

      for (int i = 0; i < map.size(); i++) {
        Integer[] it = (Integer[])map.get(i);
        itable.addElement(it[0]);
        iinput.addElement(it[1]);
      }

      int dataSize = tableData.size();
      Vector dummy = new Vector();

      // Appends blank rows so every data row has a model row. For example, 3 model rows and 5 data
      // rows adds rows 3 and 4, each holding icol empty strings.
      if (dataSize > irow) {
        for (int i = irow; i < dataSize; i++) {
          for (int j = 0; j < icol; j++) {
            dummy.addElement("");
          }
          addRow(dummy);
          dummy = new Vector();
        }
      }

      for (int i = 0; i < tableData.size(); i++) {
        String[] rowData = (String[])tableData.get(i);
        for (int j = 0; j < map.size(); j++) {
          int it = ((Integer)itable.get(j)).intValue();
          int ii = ((Integer)iinput.get(j)).intValue();
          String dat = rowData[ii];
          if (it == firstLetterCapsCol) {
            dat = Utils.firstLetterCaps(dat);
          }
          logger.debug("setting value : " + dat +
                       " at row: " + i + " and column: " + it);
          setValueAt(dat, i, it);
        }
      }
    }
    else {
      logger.debug("ident or tableData was null.");
    }
    updateInputInterface = true;
    input.setUpdateUndoStack(true);
  }

  /**
   * With listeners detached, blanks the cells row by row and stops after the first row whose old
   * values were all whitespace strings. Unlike getEffectiveRowCount, a null cell does not count as
   * blank here.
   */
  public void inputInterfaceInitializing() {
    logger.debug("intializing TableModel: " + inputSpecifications[0]);

    TableModelListener [] listeners = getTableModelListeners();

    for (int i = 0; i < listeners.length; i++) {
      removeTableModelListener(listeners[i]);
    }

    int row = this.getRowCount();
    int col = this.getColumnCount();
    int nullCount = 0;

    for (int i = 0; i < row; i++) {
      for (int j = 0; j < col; j++) {
        Object obj = this.getValueAt(i, j);
        if (obj != null &&obj instanceof String &&
            ((String)obj).trim().length()==0) {
          nullCount++;
        }
        setValueAt("", i, j);
      }

      if (nullCount == col) {
        break;
      }
      else {
        nullCount = 0;
      }
    }

    for (int i = 0; i < listeners.length; i++) {
      addTableModelListener(listeners[i]);
    }
  }

  public void inputInterfaceEntryChanged(InputInterfaceEntryChangeEvent e) {
    logger.debug("entry changed: " + e.getTag());

    // Events whose source is this model return before any reload.
    if (e.getSource() == this) {
      return;
    }

    if (e != null && e.getTag() != null) {
      if (!(e.getTag().trim().equalsIgnoreCase(inputSpecifications[0]))) {
        return;
      }

      InputInterfaceEntry entry = e.getEntry();

      // Only table entries are loaded.
      if (entry.getEntryType() != InputInterfaceEntry.TABLE) {
          return;
      }
      logger.debug("e.getSource(): " + e.getSource());
      logger.debug("this: " + this);

      InputInterfaceTable iitable= input.getInputInterfaceTable(inputSpecifications[0]);

      // Keeps the earlier idents when the stored table reports none.
      if (iitable.getColumnIdentifiers() != null) {
        idents = iitable.getColumnIdentifiers();
      }
      tableData = iitable.getTableData();

      logger.debug("dump tableData, whose size is " + tableData.size());
      for (int i = 0; i < tableData.size(); i++) {
        String [] tmp = (String []) tableData.elementAt(i);
        for (int j = 0; j < tmp.length; j++) {
          logger.debug("tableData at " + i + " " + j + " : " +tmp[j]);
        }
      }

      TableModelListener[] listeners = this.getTableModelListeners();
      for (int i = 0; i < listeners.length; i++) {
        this.removeTableModelListener(listeners[i]);
      }

      // Blanks rows that hold data beyond the new data size, because setInputToModel only writes
      // rows that have data. For example, 5 filled rows and 3 data rows blanks rows 4 and 3.
      int rowCount = getEffectiveRowCount();
      int colCount = getColumnCount();

      if (rowCount > tableData.size()) {
        for (int i = rowCount - 1 ; i >= tableData.size(); i--) {
          for (int j = 0; j < colCount; j++){
            setValueAt("", i, j);
          }
        }
      }

      setInputToModel();
      restoreListeners(listeners);

      if (getParentTable() != null) {
        getParentTable().repaint();
        getParentTable().revalidate();
      }

    }

    else {
      logger.debug("something is wrong... InputInterfaceEntryChangeEvent not properly initialized.");
    }
  }


  /**
   * Counts leading rows up to the first row whose cells are all null or whitespace. For example,
   * the pattern filled, filled, blank, filled gives 2. With zero columns, the first row counts as
   * blank, so the result is 0.
   */
  private int getEffectiveRowCount() {
    int count = 0;

    for (int i = 0; i < getRowCount(); i++) {
      int nullcount = 0;

      for (int j = 0; j < getColumnCount(); j++) {
        Object obj = getValueAt(i, j);

        if (obj == null || obj.toString().trim().length()==0) {
          nullcount = nullcount + 1;
        }
      }

      if (nullcount == getColumnCount()) {
        return count;
      }
      else {
        count = count + 1;
      }
    }

    return count;
  }

  /**
   * Listeners are detached so that the INCRE cell writes below do not fire further events while
   * the changed rows are written back.
   */
  public void execute(EventObject e) {

    TableModelListener[] listeners = getTableModelListeners();

    for (int i = 0; i < listeners.length; i++) {
      removeTableModelListener(listeners[i]);
    }


    TableModelEvent tmde = (TableModelEvent) e;

    int first = 0;
    int last = 0;

    if (tmde != null) {

      first = tmde.getFirstRow();
      last = tmde.getLastRow();

      logger.debug("first row that changed: " + tmde.getFirstRow());
      logger.debug("last row that changed: " + tmde.getLastRow());
      logger.debug("row count: " + this.getRowCount());
      logger.debug("type: " + tmde.getType());

      // Rejects ranges outside the model. A TableModelEvent meaning that all rows changed carries
      // Integer.MAX_VALUE as its last row, and a header change carries -1 as its first row, so
      // both return here.
      if (last >= this.getRowCount() ||
          first < 0) {
        restoreListeners(listeners);
        return;
      }

    }
    else {
      restoreListeners(listeners);
      return;
    }

    if (!(first >= 0 && last >= 0 && last < this.getRowCount() && first < getRowCount())) {
      restoreListeners(listeners);
      return;
    }

    // A column whose default is "INCRE" and which is ignored on save gets the 1-based row number
    // in the last changed row. For example, last = 4 stores 5.
    for (int i = 0; i < mapSpecCol.length; i++) {
      if ( columns[mapSpecCol[i]].getDefaultValue().trim().
          equals("INCRE")
          && columns[mapSpecCol[i]].ignoreOnSave()) {
        setValueAt(new Integer(last + 1), last, i);
      }
    }

    // During loads updateInputInterface is false, so nothing is written back.
    if (!updateInputInterface) {
      restoreListeners(listeners);
      return;
    }

    InputInterfaceTable iitable = input.getInputInterfaceTable(inputSpecifications[0]);

    Vector data = new Vector();
    logger.debug("updating table data ...");

    int nullCount = 0;

    String[] iden = new String[mapSpecCol.length];
    String[] row = new String[mapSpecCol.length];
    int rowC = getRowCount();

    for (int i = first; i < last + 1; i++) {
      for (int j = 0; j < mapSpecCol.length; j++) {

        InputInterfaceTableColumns col = columns[mapSpecCol[j]];

        // A column ignored on save only adds to nullCount; its slot in row is not written for this
        // row.
        if (!col.ignoreOnSave()) {

          iitable.setWillChangeRow(i, InputInterfaceTable.REPLACE);
          iitable.saveState();

          String nam = columns[mapSpecCol[j]].getInputSpecifications();

          // The i >= rowC branch removes stored rows from i through last and stops the write-back.
          if (i >= rowC) {
            iitable.removeTableDataRow(i, last);
            restoreListeners(listeners);
            return;
          }

          Object obj = getValueAt(i, j);

          iden[j] = nam;

          String string = "";

          // Booleans become "1" or "0". Any other non-String value, such as an Integer, becomes an
          // empty string.
          if (obj instanceof String) {
            string = (String) obj;
          }
          else if (obj instanceof Boolean) {
            boolean bool = ((Boolean) obj).booleanValue();
            string = bool ? "1" : "0";
          }

          if (string == null || string.trim().length() == 0) {
            row[j] = "";
            nullCount++;
          }
          else {
            row[j] = string;
          }

        }
        else {
          nullCount++;
        }

      }

      for (int j = 0; j < mapSpecCol.length; j++) {
        logger.debug("updating inputinterface object...");
        logger.debug("ident: " + iden[j]);
        logger.debug("value: " + row[j]);
      }
      // iden and row are shared across all rows in the range and refilled for each row before this
      // call.
      iitable.replaceTableDataRow(iden, row, i);
    }

    // Hands the whole table back to the input, with this model as source.
    input.replaceEntry(iitable, this, callListener);

    logger.debug("size of data: " + data.size());

    restoreListeners(listeners);

  }

  public void clearInputInterfaceTableData() {
    InputInterfaceTable iitable = input.getInputInterfaceTable(
        this.inputSpecifications[0]);
    iitable.initializeData();
  }

  /**
   * Lists every spec column name, not only the ones mapped by mapSpecCol.
   */
  public String toString() {
    String ret = "cols: ";

    for (int i = 0; i < columns.length; i++) {
      ret = ret + " " + columns[i].getName();
    }
    return ret;
  }


  /**
   * Removes the row from the stored table first. The model row is then removed with
   * updateInputInterface off, so an execute call caused by the removal returns before writing
   * anything back.
   */
  public void removeRow(int row) {
    logger.debug("removing row.");

    InputInterfaceTable iitable =  input.getInputInterfaceTable(this.inputSpecifications[0]);
    iitable.setWillChangeRow(row, InputInterfaceTable.REMOVE);
    iitable.saveState();
    iitable.removeTableDataRow(row, row);
    input.replaceEntry(iitable, this, callListener);
    logger.debug("removing row from table.");
    updateInputInterface = false;
    super.removeRow(row);
    updateInputInterface = true;
    logger.debug("finished removing row");
  }
}
