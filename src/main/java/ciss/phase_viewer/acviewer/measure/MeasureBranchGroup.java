package ciss.phase_viewer.acviewer.measure;

import javax.media.j3d.BranchGroup;

/**
 * The detachable branch that holds the drawing of one measure.
 */
public class MeasureBranchGroup extends BranchGroup
{
	private Measure measure;

	public MeasureBranchGroup(Measure measure)
	{
		this.measure = measure;
		setCapability(BranchGroup.ALLOW_DETACH);
		setCapability(BranchGroup.ALLOW_CHILDREN_READ);
	}

	public Measure getMeasure()
	{
		return measure;
	}
}
