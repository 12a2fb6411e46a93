package ciss.phase_viewer.common;

import javax.swing.JFileChooser;

/**
 * The program's file chooser.
 */
public class ChaseFileChooser extends JFileChooser {

    /**
     * @param hideFiles true: hidden files are not shown
     */
    public ChaseFileChooser(boolean hideFiles) {
        // Called on every new chooser, so the default hiding setting never applies.
        setFileHidingEnabled(hideFiles);
    }
}
