/*
 * Named, ordered collection of DataSetElement objects held in a Vector, with an optional file
 * name. Elements built from a string array and an identifier are given this set as their owner.
 */
package ciss.phase_viewer.graph.dataset;

import java.util.Vector;

import org.apache.log4j.Logger;

public class DataSet {
	 
		private Logger logger = Logger.getLogger( DataSet.class.getName() );
	 
	    private String name="";
	    private Vector dataSet;
	    private int domain_index=0;
	    private String fileName;

	    public DataSet(String name) {
	        this.dataSet = new Vector();
	        this.name = name;
	    }

	    public void setFileName(String fileName){
	        this.fileName = fileName;
	    }
	    
	    public String getFileName(){
	        return fileName;
	    }
	    
	    public void addData(String[] data,String identifier) {
	        DataSetElement d = new DataSetElement(data,identifier,this);
	        dataSet.addElement(d);
	    }

	    public void addData(DataSetElement dse) {
	        dataSet.addElement(dse);
	    }
	    
	    /**
	     * Returns a new array with the elements in insertion order, or null instead of an empty
	     * array when the set holds none.
	     */
	    public DataSetElement[] getData() {
	        if( dataSet == null || dataSet.size()==0 ) {
	            return null;
	        }
	        DataSetElement[] dse = new DataSetElement[dataSet.size()];
	        dataSet.copyInto(dse);
	        return dse;
	    }

	    public String getName() {
	        return this.name;
	    }
	    
	    public String toString() {
	        return getName();
	    }

}
