package ciss.phase_viewer.graph.dataset;

import org.apache.log4j.Logger;

/**
 * One row of a DataSet: its cells, the identifier of the row, and the set it belongs to.
 */
public class DataSetElement {

	private Logger logger = Logger.getLogger( DataSetElement.class.getName() );

	private String[] data;
	private String identifier;
	private DataSet parent;

	public DataSetElement(String[] data, String identifier, DataSet parent) {
		this.data = data;
		this.identifier = identifier;
		this.parent = parent;
	}

	/**
	 * Returns the row's own array; changes to it show in the DataSet.
	 */
	public String[] getData() {
		return data;
	}

}
