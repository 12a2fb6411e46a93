package ciss.phase_viewer.acviewer.measure;

/**
 * to react when measurement was finished
 */
public interface MeasureListener {

	/**
	 * Called once a measure is complete; measureUpdated covers later changes to it.
	 */
	public void measured(Measure m);
	
	public void measureUpdated(Measure m);
}
