/*
 * Interface for a scene object that hosts measurements: it registers a Measure, brackets measuring
 * with start and end calls, reports size and center-of-mass values, takes drawn shapes and
 * notifies MeasureListeners.
 */
package ciss.phase_viewer.acviewer.measure;

import ciss.phase_viewer.acviewer.scenegraphelements.SceneGraphElementCreator;

import javax.media.j3d.BranchGroup;

/**
 * interface for measure functions
 */
public interface Measurable {
	
	public void registerMeasure(Measure m);
	
	public void startMeasure();
	
	public void endMeasure();
	
	public double getLenMax();
	
	public double[] getCOM();
	
	public void addShape(BranchGroup bg);
	
	public SceneGraphElementCreator getCreator();
	
	public void addMeasureListener(MeasureListener ml);
	
	public void removeMeasureListener(MeasureListener ml);
	
	/**
	 * Returns the measures already drawn, as their branch groups.
	 */
	public MeasureBranchGroup[] getExistingMeasures();
}
