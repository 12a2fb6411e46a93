/*
 * A Measure that draws and updates nothing and whose result is always 0.0, shown in lists as a
 * dashed line.
 */
package ciss.phase_viewer.acviewer.measure;

import org.apache.log4j.Logger;

public class NullMeasure extends Measure{

	@SuppressWarnings("unused")
	private Logger logger = Logger.getLogger(NullMeasure.class.getName());
	
	public NullMeasure(Measurable parent) {
		super(parent);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getNumberOfNecessaryAtoms() {
		// -1 is a value that no real, non-negative atom count can equal.
		return -1;
	}
	
	@Override
	public void draw() {		
	}

	@Override
	public void calculate() {
		result = 0.0;	
	}

	@Override
	public void redraw(int start, boolean redrawText) {		
	}

	@Override
	protected void initUpdate() {}

	@Override
	protected void finalizeUpdate() {}

	@Override
	public String toString() {
		return "-------";
	}

}
