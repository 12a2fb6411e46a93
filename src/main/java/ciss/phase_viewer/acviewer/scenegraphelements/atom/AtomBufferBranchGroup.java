/*
 * A Java 3D BranchGroup that pairs an atom's TransformGroup with its AtomObject, both set by
 * package code after construction.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.atom;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.TransformGroup;

import org.apache.log4j.Logger;

public class AtomBufferBranchGroup extends BranchGroup {
    private Logger logger=Logger.getLogger(AtomBufferBranchGroup.class.getName());
    private TransformGroup group;
    private AtomObject atomObject; 
    public AtomBufferBranchGroup(){
        // Capabilities must be set before the group is live; ALLOW_DETACH lets it be removed from
        // a live scene.
        this.setCapability(BranchGroup.ALLOW_DETACH);
        this.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
    }
    /**
     * Both setters are protected, so only this package or subclasses can attach the transform and
     * atom.
     */
    protected void setTransformGroup(TransformGroup group){
        this.group=group;
    }
    protected void setAtomObject(AtomObject atomObject){
        this.atomObject=atomObject;
    }
    public TransformGroup getTransformGroup(){
        return group;
    }
    public AtomObject getAtomObject(){
        return atomObject;
    }
    /**
     * The text comes from the AtomObject, so calling this before setAtomObject throws a
     * NullPointerException.
     */
    public String toString(){
        return atomObject.toString();
    }
}
