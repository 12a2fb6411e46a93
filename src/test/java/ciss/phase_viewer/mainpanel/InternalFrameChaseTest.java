/*
 * Checks the two InternalFrameChase constructors. The one taking four boolean flags and a size is
 * expected to add its frame to the shared desktop, make it visible, and place it apart from the
 * frame made before it. The one taking only a title and a size is expected to stay without a
 * parent until it is packed and shown.
 */
package ciss.phase_viewer.mainpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class InternalFrameChaseTest {

    /** The decorated frames join the desktop, placed apart, and show themselves. */
    @Test
    public void decoratedFramesPlaceAndShowThemselves() throws Exception {
        final InternalFrameChase[] f = new InternalFrameChase[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The desktop gets a size so the frames have room to be placed apart; it is not
                // inside a window here.
                Desk.getDesktop().setSize(800, 600);
                f[0] = new InternalFrameChase("a", true, true, true, true, new Dimension(200, 100));
                f[1] = new InternalFrameChase("b", true, true, true, true, new Dimension(200, 100));
            }
        });
        // An empty task queued after the constructors. Any work they queued with invokeLater has
        // therefore run before the assertions read parent, visibility and location.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertSame(Desk.getDesktop(), f[0].getParent());
        assertTrue(f[0].isVisible() && f[1].isVisible());
        assertFalse(f[0].getLocation().equals(f[1].getLocation()));
        f[0].dispose();
        f[1].dispose();
    }

    /** The plain frames wait for their owner, and join the desktop when shown. */
    @Test
    public void plainFramesJoinWhenShown() throws Exception {
        // Built on the test thread, and expected to have no parent until it is shown.
        InternalFrameChase f = new InternalFrameChase("c", new Dimension(300, 200));
        assertEquals(null, f.getParent());
        f.pack();
        f.setVisible(true);
        assertTrue(SwingUtilities.isDescendingFrom(f, Desk.getDesktop()));
        f.dispose();
    }
}
