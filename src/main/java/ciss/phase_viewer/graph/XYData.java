package ciss.phase_viewer.graph;

import org.apache.log4j.Logger;
import org.jfree.data.xy.XYSeries;

/**
 * One named x/y series of a graph (e.g. the monitor graph of a running job), held as a JFreeChart
 * XYSeries in the order the points were added.
 */
public class XYData {

	private Logger logger = Logger.getLogger( XYData.class.getName() );

	private XYSeries series;

	public XYData(String name) {
		// No sorting and repeated x allowed: the points stay in the order they were added, and the
		// same x may occur more than once.
		series = new XYSeries( name, false, true );
	}

	public void add(double x, double y) {
		series.add( x, y );
	}

	public XYSeries getSeries() {
		return series;
	}

}
