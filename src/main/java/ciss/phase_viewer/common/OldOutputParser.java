package ciss.phase_viewer.common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 *
 * base class of the output parsers: reads a file line by line, hands each line to
 * parseString, and keeps the table the subclass builds (header, column names, rows).
 *
 */

public abstract class OldOutputParser {
  private static Logger logger = Logger.getLogger(OldOutputParser.class.getName());

  public static String CR = System.getProperty("line.separator");

  private String filename;
  private String header     = "";
  private Vector columnName = new Vector();
  private int    numColumns = 0;
  private int    numRows    = 0;
  private Vector dataRow    = new Vector();  // a Vector of row Vectors
  private Vector dataColumn = new Vector();  // the row being filled

  public OldOutputParser(String filename){
    this.filename = filename;
  }

  /**
   * reads the file and passes each line to parseString
   */
  public void readFile(){
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(filename));
      String line;
      while ((line = reader.readLine()) != null){
	// Every line goes to the subclass in file order, blank ones included.
	parseString(line);
      }
    } catch (IOException e){
      // A read error is only logged, and the rows parsed before it are kept.
      logger.error("failed to read " + filename + ": " + e.getMessage());
    } finally {
      if (reader != null){
	try { reader.close(); } catch (IOException e){}
      }
    }
  }

  public abstract void parseString(String str);

  protected void addHeader(String str){
    // Parts are joined without a separator, so callers add CR or blanks themselves.
    header += str;
  }

  public String getHeader(){
    return header;
  }

  protected void addColumnName(String name){
    columnName.addElement(name);
  }

  public Vector getColumnName(){
    // The live Vector is returned, not a copy, so a caller's changes show in the parser.
    return columnName;
  }

  protected void setNumColumns(int numColumns){
    // Set by the subclass and never checked against the length of the rows.
    this.numColumns = numColumns;
  }

  public int getNumColumns(){
    return numColumns;
  }

  public int getNumRows(){
    return numRows;
  }

  /**
   * appends a cell to the current row
   */
  protected void addDataColumn(String str){
    dataColumn.addElement(str);
  }

  /**
   * the row being filled
   */
  protected Vector getDataColumn(){
    return dataColumn;
  }

  /**
   * commits the current row and starts a new one
   */
  protected void addDataRow(){
    // The row is stored by reference and a fresh Vector takes its place, so later cells never
    // reach a committed row. A row still open at end of file is neither stored nor counted.
    dataRow.addElement(dataColumn);
    dataColumn = new Vector();
    numRows++;
  }

  public Vector getDataRow(){
    return dataRow;
  }
}
