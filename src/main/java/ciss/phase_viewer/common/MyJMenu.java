package ciss.phase_viewer.common;

import javax.swing.JMenu;

/**
 * A menu with a mnemonic.
 */
public class MyJMenu extends JMenu {

    /**
     * tearOff is passed straight to JMenu; mnemonic is a key code such as KeyEvent.VK_F.
     */
    public MyJMenu(String name, int mnemonic, boolean tearOff) {
        super(name, tearOff);
        setMnemonic(mnemonic);
    }
}
