package ciss.phase_viewer.acviewer.fbz;

import javax.media.j3d.BranchGroup;

/**
 * The group of the selectable symmetry points of a WignerSeitzCell.
 */
public class SymmetryPointSet extends BranchGroup {
    public SymmetryPointBG getSymmetryPoint(int i) {
        // Every child must be a SymmetryPointBG, or the cast throws.
        return (SymmetryPointBG) getChild(i);
    }
}
