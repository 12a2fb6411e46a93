package ciss.phase_viewer.acviewer.measure;

import javax.media.j3d.BranchGroup;

/**
 * The detachable branch that holds the drawing of one measure.
 */
public class MeasureBranchGroup extends BranchGroup
{
	public MeasureBranchGroup()
	{
		// Detach lets one measure be removed from the live scene. Children read and write let its
		// object be read and replaced while live.
		setCapability(BranchGroup.ALLOW_DETACH);
		setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
	}
}
