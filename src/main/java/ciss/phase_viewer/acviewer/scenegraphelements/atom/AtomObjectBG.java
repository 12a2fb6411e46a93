package ciss.phase_viewer.acviewer.scenegraphelements.atom;

import javax.media.j3d.BranchGroup;

import org.apache.log4j.Logger;

/**
 * BranchGroup wrapping a single AtomObject, so that the atom can be
 * obtained from this group.
 */
public class AtomObjectBG extends BranchGroup {
	
	private Logger logger = Logger.getLogger(AtomObjectBG.class.getName());
	
	private AtomObject atomObject;
	
	/**
	 * Holds the atom as its only child. ALLOW_DETACH lets the whole atom leave a live scene graph.
	 */
	public AtomObjectBG(AtomObject atomObject) {
		this.atomObject = atomObject;
		
		this.setCapability(BranchGroup.ALLOW_DETACH);
		this.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		super.addChild(atomObject);
	}
	
	public AtomObject getAssociatedAtomObject() {
		return this.atomObject;
	}
	
}
