/*
 * Runs an energy-type Output000Parser on the file named by the first argument, with the total
 * energy and edeltb columns chosen. It prints the header, then a "#! " line of column names, then
 * each data row with values separated by spaces.
 */
package ciss.phase_viewer.common;

import java.util.Vector;

/**
 *
 * Testing the function of OutputParser class and its subclasses
 *
 */

public class OutputParserTest{
  
  public static void main(String args[]){
    // args[0] is the file to parse.
    Output000Parser outputParser = new Output000Parser(args[0],Output000Parser.TYPE_ENERGY);
    outputParser.setTotalEnergy(true);
    outputParser.setEdeltb(true);
    // Must come after the setters because it reads their flags: 2 iteration columns + total +
    // edeltb gives 4 columns here.
    outputParser.calculateNumColumns();
    outputParser.readFile();
    int numColumns = outputParser.getNumColumns();
    int numRows = outputParser.getNumRows();
    Vector col = outputParser.getColumnName();
    System.out.print(outputParser.getHeader());
    System.out.print("#! ");
    int i, j;
    for (i = 0; i < numColumns; i++){
      System.out.print(col.get(i) + " ");
    }
    System.out.print(OldOutputParser.CR);
    for (i = 0; i < numRows; i++){
      // Each row is a Vector read by index up to numColumns.
      Vector vector = (Vector) outputParser.getDataRow().get(i);
      for (j = 0; j < numColumns; j++){
	System.out.print(vector.get(j) + " ");
      }
      System.out.print(OldOutputParser.CR);
    }
  }
}
