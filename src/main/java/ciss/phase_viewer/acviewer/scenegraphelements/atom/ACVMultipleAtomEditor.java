/*
 * Internal frame titled "edit multiple atoms", 450 by 200, that holds an
 * ACVMultipleAtomEditorPanel and keeps the viewer it was opened for.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.atom;

import ciss.phase_viewer.acviewer.CoordsViewerInterface;
import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Dimension;

import org.apache.log4j.Logger;

class ACVMultipleAtomEditor extends InternalFrameChase {
    private Logger logger=Logger.getLogger(ACVMultipleAtomEditor.class.getName());
    private CoordsViewerInterface parent;

    public ACVMultipleAtomEditor(CoordsViewerInterface parent){
        super("edit multiple atoms",new Dimension(450,200));
        this.parent=parent;
        // The panel gets this frame. getParentFrame returns the viewer given here.
        this.getContentPane().add(new ACVMultipleAtomEditorPanel(this));
        // The frame is shown as soon as it is built, so callers do not call setVisible.
        setVisible(true);
    }
    protected CoordsViewerInterface getParentFrame(){return parent;}
}
