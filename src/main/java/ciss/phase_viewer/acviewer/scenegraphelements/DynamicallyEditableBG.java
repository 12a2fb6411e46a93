package ciss.phase_viewer.acviewer.scenegraphelements;

import java.awt.event.InputEvent;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;

/**
 * A scene element without a transform of its own (a bond) that can follow a drag: its copy
 * (buffer) holds a transform group that is moved while editing.
 */
public abstract class DynamicallyEditableBG extends SceneGraphElementBG implements DynamicallyEditable
{
	protected BranchGroup buffer;
	protected TransformGroup transformBuffer;
	private Transform3D initialTransform = new Transform3D();

	protected abstract boolean intermediateStateNecessary();

	public void dynamicallyEditInitialize(TransformGroup tg)
	{
		// The previous copy is detached first, so repeated edits never leave stale copies in the
		// scene.
		if ( buffer != null)
			buffer.detach();
		createBuffer();
		if ( !intermediateStateNecessary())
			return;
		// Write must be allowed before the copy goes live under tg.
		transformBuffer.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		// The copy's starting transform is kept, so each step places it at drag times start.
		transformBuffer.getTransform(initialTransform);
		tg.addChild(buffer);
	}

	public void dynamicallyEditIntermediateState(Transform3D transformMatrix, TransformGroup mainTG, InputEvent e)
	{
		if ( !intermediateStateNecessary())
			return;
		Transform3D t3d = new Transform3D(transformMatrix);
		t3d.mul(initialTransform);
		transformBuffer.setTransform(t3d);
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
