/*
 * Stores a table entry's rows as String arrays in a Vector, kept in the column order given by the
 * column specifications that are not ignored on save. When columns are supplied,
 * createColumnIdentifiers builds that order and fitTableDatatoSpec remaps every row from the table
 * identifiers into it. Partial rows that come with their own identifiers are mapped the same way
 * through getIndexArrays before a replace or insert. An edit becomes undoable by calling
 * setWillChangeRow and then saveState before making it. undo and redo then move RowState snapshots
 * between two stacks, while lastChangedScheme and lastChangedRow report the latest replace or
 * removal.
 */
package ciss.phase_viewer.inputinterface.inputinterfacetable;

import ciss.phase_viewer.inputinterface.InputInterfaceEntry;

import java.util.Stack;
import java.util.Vector;

import org.apache.log4j.Logger;

public class InputInterfaceTable extends InputInterfaceEntry {
  private Logger logger = Logger.getLogger(InputInterfaceTable.class.getName());
  /**
   * Column order of the rows as they were given; getColumnIdentifiers and getValidColumns fall
   * back to it while columnIdentifiers is unset.
   */
  private String[] tableIdentifiers;
  /**
   * Input specifications of the columns not ignored on save, in column order; null until columns
   * are set, but empty rather than null when every column is ignored.
   */
  private String[] columnIdentifiers;
  /**
   * Each element is a String[] row, indexed by position in getColumnIdentifiers().
   */
  private Vector tableData = new Vector();

  private int numRows = 0;
  private int numColumns = 0;

  private Vector listeners = new Vector();

  private InputInterfaceTableColumns[] columns;

  /** how the last change occured. */
  public static int REPLACE = 0;
  public static int REMOVE = 1;
  /**
   * Set to REPLACE by replaceTableDataRow and to REMOVE by removeTableDataRow; inserts leave it
   * unchanged.
   */
  private int lastChangeScheme = REPLACE;
  /**
   * Indexes touched by the latest replace or removal; {-1} before any change.
   */
  private int[] lastChangeRow = { -1 };

  public InputInterfaceTable() {}

  /**
   * Without columns, columnIdentifiers stays null, so rows are kept exactly as given and the
   * identifier-based replace and insert methods return without doing anything.
   */
  public InputInterfaceTable(String name, String[] tableIdentifiers, Vector tableData) {
    super(name);
    this.tableIdentifiers = tableIdentifiers;
    this.tableData = tableData;
  }

  public InputInterfaceTable(String name, String[] tableIdentifiers, InputInterfaceTableColumns[] columns, Vector tableData) {
    super(name);
    this.tableIdentifiers = tableIdentifiers;
    this.columns = columns;
    this.tableData = tableData;
    // Must run before fitting, because fitTableDatatoSpec returns early while columnIdentifiers is
    // null.
    createColumnIdentifiers();
    fitTableDatatoSpec(tableIdentifiers);
  }

  public int lastChangedScheme() {
    return lastChangeScheme;
  }

  public int[] lastChangedRow() {
    return lastChangeRow;
  }

  /**
   * Case-insensitive search; returns the first match, or -1 when there is no match or there are no
   * identifiers.
   */
  public int getIndexFor(String identName) {
    String[] idents = getColumnIdentifiers();
    if (idents == null) {
      return -1;
    }
    for (int i = 0; i < idents.length; i++) {
      if (idents[i].equalsIgnoreCase(identName)) {
        return i;
      }
    }
    return -1;
  }

  public void setInputInterfaceTableColumns(InputInterfaceTableColumns[] columns) {
    this.columns = columns;
    createColumnIdentifiers();
    fitTableDatatoSpec(tableIdentifiers);
  }

  public InputInterfaceTableColumns[] getInputInterfaceTableColumns() {
    return columns;
  }

  /**
   * Rebuilds every row in column order. Example: idents {"a","b"}, columnIdentifiers {"b","c","a"}
   * and row {"1","2"} give map {1,-1,0} and the new row {"2","","1"}.
   */
  private void fitTableDatatoSpec(String[] idents) {
    if (columnIdentifiers == null || idents == null) {
      return;
    }
    int[] map = getIndexArrays(idents);
    int row = tableData.size();
    Vector tmpVec = new Vector();

    for (int j = 0; j < columnIdentifiers.length; j++) {
      logger.debug(" " + columnIdentifiers[j]);
    }

    for (int i = 0; i < row; i++) {
      String[] tmpString = (String[]) tableData.elementAt(i);
      String[] fullString = new String[columnIdentifiers.length];
      for (int j = 0; j < columnIdentifiers.length; j++) {
        if (map[j] == -1) {
          fullString[j] = "";
        }
        else {
          fullString[j] = tmpString[map[j]];
        }
        logger.debug(" " + fullString[j] + " ");
      }
      tmpVec.addElement(fullString);
    }
    tableData = tmpVec;
  }

  /**
   * Columns ignored on save are skipped, so an index into columnIdentifiers can differ from the
   * index of the same column in columns.
   */
  private void createColumnIdentifiers() {
    if (columns == null) {
      return;
    }
    Vector tmpVec = new Vector();
    for (int i = 0; i < columns.length; i++) {
      if (!columns[i].ignoreOnSave()) {
        tmpVec.addElement(columns[i].getInputSpecifications());
      }
    }

    columnIdentifiers = new String[tmpVec.size()];
    for (int i = 0; i < tmpVec.size(); i++) {
      columnIdentifiers[i] = (String) tmpVec.elementAt(i);
    }
  }

  public String[] getColumnIdentifiers() {
    if (columnIdentifiers == null) {
      return tableIdentifiers;
    }
    else {
      return columnIdentifiers;
    }
  }

  /**
   * For each column identifier, records the index of the first case-insensitive match in ident, or
   * -1 when there is none; a duplicated name in ident maps to its first occurrence.
   */
  private int[] getIndexArrays(String[] ident) {
    int[] map = new int[columnIdentifiers.length];
    for (int i = 0; i < columnIdentifiers.length; i++) {
      map[i] = -1;
      for (int j = 0; j < ident.length; j++) {
        if (columnIdentifiers[i].equalsIgnoreCase(ident[j])) {
          map[i] = j;
          break;
        }
      }
    }
    return map;
  }

  public int getEntryType() {
    return TABLE;
  }

  /**
   * A null argument is ignored; otherwise numColumns follows the new identifier count.
   */
  public void setTableIdentifiers(String[] tableIdentifiers) {
    if (tableIdentifiers == null) {
      return;
    }
    this.tableIdentifiers = tableIdentifiers;
    setNumColumns(tableIdentifiers.length);
  }

  /**
   * Removes the inclusive range by removing at indexfrom repeatedly, because later rows shift
   * down. Example: 2..4 removes the rows first at 2, 3 and 4 and records {2,3,4}. Indexes past the
   * end throw inside Vector.remove and are swallowed, leaving 0 in their lastChangeRow slots.
   */
  public void removeTableDataRow(int indexfrom, int indexto) {
    if (indexto < indexfrom) {
      return;
    }
    lastChangeRow = new int[indexto - indexfrom + 1];
    for (int i = indexfrom; i < indexto + 1; i++) {
      try {
        // later rows shift down after each removal
        tableData.remove(indexfrom);
        tableData.trimToSize();
        lastChangeRow[i - indexfrom] = i;
        lastChangeScheme = REMOVE;
      }
      catch (ArrayIndexOutOfBoundsException oe) {
      }
    }
  }

  public void removeAll() {
    tableData = new Vector();
  }

  /**
   * Columns missing from idents keep their value from the row now at rowIndex, or get "" when
   * rowIndex is past the end. Example: columns {"x","y"}, idents {"y"}, rowData {"5"}, existing
   * {"1","2"} give {"1","5"}.
   */
  public void replaceTableDataRow(String[] idents, String[] rowData, int rowIndex) {
    if (columnIdentifiers == null || idents == null || rowData == null) {
      return;
    }

    int[] map = getIndexArrays(idents);
    String[] fulldat = new String[columnIdentifiers.length];
    String[] orig = null;
    if (rowIndex < tableData.size()) {
      orig = (String[]) tableData.elementAt(rowIndex);
    }

    for (int j = 0; j < columnIdentifiers.length; j++) {
      if (map[j] == -1) {
        if (orig == null) {
          fulldat[j] = "";
        }
        else {
          fulldat[j] = orig[j];
        }
      }
      else {
        fulldat[j] = rowData[map[j]];
      }
    }
    replaceTableDataRow(fulldat, rowIndex);
  }

  public void replaceTableDataRow(String[] rowData, int rowIndex) {
    logger.debug("at replaceTableDataRow");
    logger.debug("size of tableData: " + tableData.size());
    // An index at or past the size appends, so the row lands at index size() rather than at
    // rowIndex; lastChangeRow still records rowIndex. Example: size 3 with rowIndex 7 stores the
    // row at index 3.
    if (rowIndex + 1 > tableData.size()) {
      tableData.add(rowData);
    }
    else {
      tableData.set(rowIndex, rowData);
    }
    lastChangeRow = new int[1];
    lastChangeRow[0] = rowIndex;
    lastChangeScheme = REPLACE;
    logger.debug("last changed row is: " + tableData.size());
  }

  /**
   * Mapped like the replace overload, but unmatched columns copy from the row currently at
   * rowIndex, which is then pushed down one place.
   */
  public void insertTableDataRow(String[] idents, String[] rowData, int rowIndex) {
    if (columnIdentifiers == null || idents == null || rowData == null) {
      return;
    }
    int[] map = getIndexArrays(idents);
    String[] fulldat = new String[columnIdentifiers.length];
    String[] orig = null;

    if (rowIndex < tableData.size()) {
      orig = (String[]) tableData.elementAt(rowIndex);
    }

    for (int j = 0; j < columnIdentifiers.length; j++) {
      if (map[j] == -1) {
        if (orig == null) {
          fulldat[j] = "";
        }
        else {
          fulldat[j] = orig[j];
        }
      }
      else {
        fulldat[j] = rowData[map[j]];
      }
    }
    insertTableDataRow(fulldat, rowIndex);
  }

  /**
   * Unlike replace, this overload does not update lastChangeRow or lastChangeScheme.
   */
  public void insertTableDataRow(String[] rowData, int rowIndex) {
    if (rowIndex + 1 > tableData.size()) {
      tableData.add(rowData);
    }
    else {
      tableData.add(rowIndex, rowData);
    }
  }

  public String[] getTableIdentifiers() {
    return tableIdentifiers;
  }

  public Vector getTableData() {
    return tableData;
  }

  private void setNumRows(int numRows) {
    this.numRows = numRows;
  }

  private void setNumColumns(int numColumns) {
    this.numColumns = numColumns;
  }

  public int getNumRows() {
    return numRows;
  }

  public int getNumColumns() {
    return numColumns;
  }

  /**
   * Marks a column true when any row holds a non-blank value there. Example: rows {"","3"} and {"
   * ",""} give {false,true}. Row cells beyond the identifier count are ignored.
   */
  public boolean[] getValidColumns() {
    String[] testidents = columnIdentifiers;
    if (columnIdentifiers == null || columnIdentifiers.length == 0) {
      testidents = tableIdentifiers;
    }
    boolean[] test = new boolean[testidents.length];
    for (int i = 0; i < testidents.length; i++) {
      test[i] = false;
    }

    for (int i = 0; i < tableData.size(); i++) {
      String[] row = (String[]) tableData.elementAt(i);

      if (row == null) {
        continue;
      }
      for (int j = 0; j < row.length; j++) {
        if (row[j] == null || row[j].trim().length() == 0) {
          continue;
        }
        if (j <= test.length - 1) {
          test[j] = true;
        }
      }
    }
    return test;
  }

  public void initializeData() {
    tableData = new Vector();
  }

  public boolean equals(InputInterfaceEntry entry) {
    return false;
  }

  /**
   * Row that the next saveState will snapshot; a negative value makes saveState do nothing.
   */
  private int chrow = -1;
  /**
   * Stored with the snapshot; REMOVE makes undo reinsert the row instead of replacing it.
   */
  private int changeState = REPLACE;

  /**
   * Call this before the edit and follow it with saveState, so the snapshot captures the row as it
   * was.
   */
  public void setWillChangeRow(int ind, int changeState) {
    chrow = ind;
    this.changeState = changeState;
  }

  /**
   * The row does not exist yet, so an all-empty row is both pushed as the snapshot and written
   * into the table, giving undo a row to restore.
   */
  private void pushDummyRow(int chrow) {
    String[] dummy = new String[columnIdentifiers.length];
    for (int i = 0; i < dummy.length; i++) {
      dummy[i] = "";
    }
    RowState rowState = new RowState(dummy, columnIdentifiers, chrow);
    undoStack.push(rowState);
    replaceTableDataRow(columnIdentifiers, dummy, chrow);
  }

  public void saveState() {
    if (chrow < 0) {
      return;
    }
    logger.debug("row no. " + chrow);
    if (chrow >= tableData.size()) {
      pushDummyRow(chrow);
      return;
    }
    String[] rowdata = (String[]) tableData.elementAt(chrow);
    if (rowdata == null) {
      pushDummyRow(chrow);
      return;
    }
    // Copies each string into a new array so the snapshot is separate from the stored row; null
    // cells stay null. The redo stack is not cleared here.
    String[] browdata = new String[rowdata.length];
    for (int j = 0; j < rowdata.length; j++) {
      logger.debug("saving state...: " + rowdata[j]);
      if (rowdata[j] != null) {
        browdata[j] = new String(rowdata[j]);
      }
    }
    RowState rowState = new RowState(browdata, columnIdentifiers, chrow, changeState);
    undoStack.push(rowState);
  }

  /**
   * Snapshot of one row with its identifiers and index; state defaults to REPLACE.
   */
  class RowState {
    private String[] row;
    private String[] idents;
    private int index;
    private int state = REPLACE;

    RowState(String[] row, String[] idents, int index) {
      this.row = row;
      this.idents = idents;
      this.index = index;
    }

    RowState(String[] row, String[] idents, int index, int state) {
      this.row = row;
      this.idents = idents;
      this.index = index;
      this.state = state;
    }

    int getIndex() {
      return index;
    }

    String[] getRowData() {
      return row;
    }

    String[] getIdentifiers() {
      return idents;
    }

    int getState() {
      return state;
    }
  }

  /**
   * Reads the setting from the table spec of the first column and returns true when there is none.
   * When it is false, undo and redo handle consecutive snapshots of the same row together.
   */
  public boolean undoEachColumns() {
    if (columns != null && columns[0] != null && columns[0].getTableSpec() != null) {
      return columns[0].getTableSpec().undoEachColumns();
    }
    else {
      return true;
    }
  }

  private Stack undoStack = new Stack();
  private Stack redoStack = new Stack();

  /**
   * Restores the newest snapshot and puts the row it replaces on the redo stack. An index past
   * the end is clamped to the last row (a removed row is inserted back at its index).
   */
  public void undo() {
    if (undoStack.empty()) {
      logger.info("stack empty.");
      return;
    }
    logger.debug("at InputInterfaceTable.undo()");
    RowState state = (RowState) undoStack.pop();

    int ind = state.getIndex();
    String[] row = state.getRowData();
    String[] iden = state.getIdentifiers();
    for (int i = 0; i < row.length; i++) {
      logger.debug("at undo: " + row[i]);
    }
    // Clamps to the last row for REPLACE snapshots, so size 5 with index 7 restores row 4. REMOVE
    // snapshots keep their index, so the insert appends when that index is past the end.
    if (ind >= tableData.size() && state.getState() != REMOVE) {
      ind = tableData.size() - 1;
    }

    // The inverse must be taken before the change so that it captures the row as it is now.
    redoStack.push(inverse(state, ind));
    if (state.getState() == REMOVE) {
      insertTableDataRow(iden, row, ind);
    }
    else {
      replaceTableDataRow(iden, row, ind);
    }

    // The recursion keeps popping while the next snapshot targets the same row.
    if (!undoStack.empty() && columns != null && !undoEachColumns()) {
      RowState st = (RowState) undoStack.peek();

      if (st.getIndex() == ind) {
        undo();
      }
    }
  }

  /**
   * Replaces the row again, or removes it again for a removal. Consecutive snapshots of the
   * same row are redone together when per-column undo is off.
   */
  public void redo() {
    if (redoStack.empty()) {
      logger.info("stack empty.");
      return;
    }
    logger.debug("at InputInterfaceTable.redo()");
    RowState state = (RowState) redoStack.pop();
    int ind = state.getIndex();
    String[] row = state.getRowData();
    String[] iden = state.getIdentifiers();
    for (int i = 0; i < row.length; i++) {
      logger.debug("at redo: " + row[i]);
    }
    // Unlike undo, the clamp here also applies to REMOVE snapshots.
    if (ind >= tableData.size()) {
      ind = tableData.size() - 1;
    }
    undoStack.push(inverse(state, ind));
    if (state.getState() == REMOVE) {
      removeTableDataRow(ind, ind);
    }
    else {
      replaceTableDataRow(iden, row, ind);
    }

    if (!redoStack.empty() && columns != null && !undoEachColumns()) {
      RowState st = (RowState) redoStack.peek();
      if (st.getIndex() == ind) {
        redo();
      }
    }
  }
  /**
   * The state that takes the row back from the one about to be restored: the row now at ind, or
   * the removal itself.
   */
  private RowState inverse(RowState state, int ind) {
    // A REMOVE snapshot serves in both directions: undo reinserts it and redo removes the row at
    // its index. An out-of-range index also returns the snapshot unchanged.
    if (state.getState() == REMOVE || ind < 0 || ind >= tableData.size()) {
      return state;
    }
    // Cloned so that later edits to the table row do not alter the saved copy; the new state is
    // REPLACE.
    return new RowState(((String[]) tableData.elementAt(ind)).clone(), columnIdentifiers, ind);
  }

  /**
   * Returns true as soon as a cell is neither blank nor "*" after trimming. Example: {"", " * ",
   * null} gives false, while {"", "a"} gives true.
   */
  public static boolean isValidRow(String[] row) {
    if (row == null) {
      return false;
    }
    for (int i = 0; i < row.length; i++) {
      if (row[i] == null || row[i].trim().length() == 0 || row[i].trim().equals("*")) {
        continue;
      }
      else {
        return true;
      }
    }
    return false;
  }
}
