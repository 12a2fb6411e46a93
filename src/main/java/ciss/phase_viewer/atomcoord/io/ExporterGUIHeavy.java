/*
 * Builds the same export panel as ExporterGUI, but through the two-argument frame constructor, and
 * packs and shows itself in the constructor.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Dimension;

import org.apache.log4j.Logger;

public class ExporterGUIHeavy extends InternalFrameChase {

    private Logger logger = Logger.getLogger(ExporterGUIHeavy.class.getName());

    public ExporterGUIHeavy(Exportable caller) {
        super("export atomic coordinates to file", new Dimension(400,180));
        getContentPane().add(new ExporterGUIPanel(caller, this));
        pack();
        setVisible(true);
    }
}
