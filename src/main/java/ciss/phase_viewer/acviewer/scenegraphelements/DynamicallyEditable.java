/*
 * Declares three editing callbacks that take transform groups, one of which also receives a
 * transform and an input event, plus methods to create and fetch a branch group buffer and a
 * transform group buffer.
 */
package ciss.phase_viewer.acviewer.scenegraphelements;

import java.awt.event.InputEvent;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;

public interface DynamicallyEditable {
        
    public void dynamicallyEditInitialize(TransformGroup tg);
    public void dynamicallyEditIntermediateState(Transform3D transformMatrix, TransformGroup mainTG, InputEvent e);
    public void dynamicallyEditFinalize(TransformGroup tg);
    
    public BranchGroup getBuffer();
    public TransformGroup getTransformBuffer();
    public void createBuffer();
    
}
