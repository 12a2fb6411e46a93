/*
 * Builds the same import panel as ImporterGUI, but through the two-argument frame constructor, and
 * packs and shows itself in the constructor.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Dimension;

import org.apache.log4j.Logger;

public class ImporterGUIHeavy extends InternalFrameChase {

    private Logger logger = Logger.getLogger(ImporterGUIHeavy.class.getName());

    public ImporterGUIHeavy(Importable caller) {
        super("import atomic coordinates from file", new Dimension(400,180));
        getContentPane().add(new ImporterGUIPanel(caller, this));
        pack();
        setVisible(true);
    }
}
