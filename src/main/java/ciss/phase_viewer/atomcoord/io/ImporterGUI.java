/*
 * Puts an ImporterGUIPanel for the given Importable into a 600×180 internal frame created with
 * four true flags; the panel also receives this frame.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Dimension;

import org.apache.log4j.Logger;

/**
 * InternalFrame for importing atomic coords. from file.
 *
 */
public class ImporterGUI extends InternalFrameChase {

    private Logger logger = Logger.getLogger(ImporterGUI.class.getName());

    public ImporterGUI(Importable caller) {
        super("import atomic coordinates from file",
                true, true, true, true,
                new Dimension(600, 180));
        getContentPane().add(new ImporterGUIPanel(caller, this));
    }
}
