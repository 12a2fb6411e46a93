package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.acviewer.ConfigData;
import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.J3DDataManager;

import java.awt.event.InputEvent;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;

/**
 * A scene element placed by its own transform (an atom) that can be dragged: while editing, a
 * semi-transparent copy (buffer) hangs under the main transform group and follows the mouse.
 */
public abstract class DynamicallyEditableTG extends TransformGroup implements DynamicallyEditable, ConfigData
{
	protected J3DDataManager mACVD;
	protected ConfigDataManager mCD;
	protected TGAtom parent;
	protected BranchGroup buffer;
	protected TransformGroup transformBuffer;
	private Transform3D initialTransform = new Transform3D();

	public DynamicallyEditableTG()
	{
		// These capabilities must be set before the group goes live: transform access to move it,
		// child extend to hang the copy, and pick reporting so picks report this group.
		setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
		setCapability(TransformGroup.ENABLE_PICK_REPORTING);
	}

	public void register(ConfigDataManager mCD, J3DDataManager mACVD, TGAtom parent)
	{
		this.mCD = mCD;
		this.mACVD = mACVD;
		this.parent = parent;
	}

	public abstract void create();

	public abstract int getType();

	protected abstract boolean intermediateStateNecessary();

	/**
	 * Called after the copy has moved; diff is the displacement since the start of the edit.
	 */
	protected void postIntermediateState(Transform3D diff, TransformGroup mainTG, InputEvent event)
	{
	}

	/**
	 * A fresh copy is made at the element's current place and hung under the main group.
	 */
	public void dynamicallyEditInitialize(TransformGroup tg)
	{
		// Nothing is made or attached when the element needs no intermediate state.
		if ( !intermediateStateNecessary())
			return;
		if ( buffer != null)
			buffer.detach();
		createBuffer();
		// createBuffer may leave either part null. The edit then proceeds without a copy, and the
		// steps below return early.
		if ( buffer == null || transformBuffer == null)
			return;
		transformBuffer.getTransform(initialTransform);
		tg.addChild(buffer);
	}

	public void dynamicallyEditIntermediateState(Transform3D transformMatrix, TransformGroup mainTG, InputEvent e)
	{
		if ( !intermediateStateNecessary() || transformBuffer == null)
			return;
		Transform3D t3d = new Transform3D(transformMatrix);
		t3d.mul(initialTransform);
		transformBuffer.setTransform(t3d);
		// The hook gets the drag transform alone, not the one composed with the copy's start.
		postIntermediateState(transformMatrix, mainTG, e);
	}

	public void dynamicallyEditFinalize(TransformGroup tg)
	{
		if ( buffer != null)
			buffer.detach();
	}

	public BranchGroup getBuffer()
	{
		return buffer;
	}

	public TransformGroup getTransformBuffer()
	{
		return transformBuffer;
	}
}
