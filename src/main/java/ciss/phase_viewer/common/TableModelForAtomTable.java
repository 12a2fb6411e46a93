/*
 * A table model whose column types come from the values in row 0, so the Boolean columns 1, 5 and
 * 6 render as check boxes.
 */
package ciss.phase_viewer.common;

import javax.swing.table.DefaultTableModel;

public class TableModelForAtomTable extends DefaultTableModel{
    /**
     * The caller must ask for at least one row and seven columns, because row 0 is filled in here.
     */
    public TableModelForAtomTable(String[] columnName, int row){
	super(columnName, row);
	setValueAt("", 0, 0);
	setValueAt(new Boolean(false), 0, 1);
	setValueAt("", 0, 2);
	setValueAt("", 0, 3);
	setValueAt("", 0, 4);
	setValueAt(new Boolean(false), 0, 5);
	setValueAt(new Boolean(false), 0, 6);
    }

    /**
     * The class is taken from the value at row 0. A null value or a missing cell falls back to
     * Object.
     */
    public Class getColumnClass(int c){
	Class returnClass = new Object().getClass();
	try{
	    returnClass = getValueAt(0, c).getClass();
	}catch(Exception e){
	}
	return returnClass;
    }
}
