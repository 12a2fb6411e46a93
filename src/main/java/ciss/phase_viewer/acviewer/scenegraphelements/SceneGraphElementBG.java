package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.acviewer.ConfigData;
import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.ConfigDataUpdateEvent;
import ciss.phase_viewer.acviewer.J3DDataManager;

import javax.media.j3d.BranchGroup;

/**
 * A detachable element of the scene (bond, cell, measure) built by the SceneGraphElementCreator
 * from the display settings and the configuration.
 */
public abstract class SceneGraphElementBG extends BranchGroup implements ConfigData
{
	protected J3DDataManager mACVD;
	protected ConfigDataManager mCD;

	public SceneGraphElementBG()
	{
		// Detach lets the element be removed from the live scene. Children read, write and extend
		// let it be rebuilt while live.
		setCapability(BranchGroup.ALLOW_DETACH);
		setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
	}

	public void register(ConfigDataManager mCD, J3DDataManager mACVD)
	{
		this.mCD = mCD;
		this.mACVD = mACVD;
	}

	protected abstract void create();

	public abstract int getType();

	/**
	 * Elements are rebuilt by their owner; by default an update does nothing.
	 */
	public void configDataUpdate()
	{
	}

	/**
	 * Both update forms end in the no-argument one, so a subclass only needs to override that.
	 */
	public void configDataUpdate(boolean rescaleOnUpdate, ConfigDataUpdateEvent e)
	{
		configDataUpdate();
	}

	public boolean needsUpdate()
	{
		return false;
	}
}
