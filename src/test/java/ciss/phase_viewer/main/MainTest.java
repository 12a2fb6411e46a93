/*
 * Starts the whole program through Main.main and checks on the Swing event thread that its
 * ChaseGUI frame contains the shared desktop, shows it, and has a menu bar whose first menu is
 * File, with more than three menus.
 */
package ciss.phase_viewer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ciss.phase_viewer.mainpanel.ChaseGUI;
import ciss.phase_viewer.mainpanel.Desk;

import java.awt.Frame;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MainTest {

    /** The start opens the main window with the desktop and the menu bar. */
    @Test(timeout = 60000)
    public void startOpensMainWindow() throws Exception {
        Main.main(new String[0]);
        ChaseGUI gui = null;
        // Polls every 200 ms until a showing ChaseGUI frame exists. The only bound on this loop is
        // the 60 s test timeout.
        while (gui == null) {
            Thread.sleep(200);
            for (Frame f : Frame.getFrames()) {
                if (f instanceof ChaseGUI && f.isShowing()) {
                    gui = (ChaseGUI) f;
                }
            }
        }
        final ChaseGUI main = gui;
        // The checks run through invokeAndWait so that Swing state is read on the event thread. An
        // assertion error thrown there comes back to the test wrapped in an
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertTrue(SwingUtilities.isDescendingFrom(Desk.getDesktop(), main));
                assertTrue(Desk.getDesktop().isShowing());
                JMenuBar bar = main.getJMenuBar();
                assertEquals("File", bar.getMenu(0).getText());
                assertTrue(bar.getMenuCount() > 3);
            }
        });
        // The window is disposed so it does not stay open for later tests in the same JVM.
        main.dispose();
    }
}
