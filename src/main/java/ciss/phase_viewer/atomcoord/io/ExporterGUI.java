/*
 * Puts an ExporterGUIPanel for the given Exportable into a 600×180 internal frame created with
 * four true flags; the panel also receives this frame.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Dimension;

import org.apache.log4j.Logger;

/**
 * InternalFrame for exporting atomic coords. to file.
 *
 */
public class ExporterGUI extends InternalFrameChase {

    private Logger logger = Logger.getLogger(ExporterGUI.class.getName());

    public ExporterGUI(Exportable caller) {
        super("export atomic coordinates to file",
                true, true, true, true,
                new Dimension(600, 180));
        getContentPane().add(new ExporterGUIPanel(caller, this));
    }
}
