package ciss.phase_viewer.common;

import javax.swing.JMenuItem;

/**
 * A menu item with a mnemonic.
 */
public class MyJMenuItem extends JMenuItem {

    public MyJMenuItem(String name, int mnemonic) {
        // JMenuItem's own (text, mnemonic) constructor sets the mnemonic; nothing is added to it.
        super(name, mnemonic);
    }
}
