package ciss.phase_viewer.common;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
   class that acts as an array with strings as its indeces.
   default value is returned when value corresponding to requested
   index is not filled yet.
 */
public class StringIndexArray{
    private Logger logger = Logger.getLogger(StringIndexArray.class.getName());
    private Object defaultValue;
    private Vector indeces;
    private Vector values;
    public StringIndexArray(Object defaultValue){
	this.defaultValue = defaultValue;
	indeces = new Vector();
	values = new Vector();
    }
    
    /**
     * Linear search: an existing index has its value replaced in place, so each index is stored at
     * most once.
     */
    public void set(String index, Object val){
	for(int i = 0; i < indeces.size(); i++){
	    if(((String)indeces.elementAt(i)).equals(index)){
		values.set(i, val);
		return;
	    }
	}
	indeces.addElement(index);
	values.addElement(val);
    }

    /**
     * Returns the default only for an absent index. A stored null comes back as null.
     */
    public Object get(String index){
	for(int i = 0; i < indeces.size(); i++){
	    if(((String)indeces.elementAt(i)).equals(index)){
		return values.elementAt(i);
	    }
	}
	return defaultValue;
    }
}
