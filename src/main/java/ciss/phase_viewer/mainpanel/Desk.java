package ciss.phase_viewer.mainpanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * The main window's desktop, which holds the internal frames and places them.
 */
public class Desk extends JDesktopPane implements ChaseDesktop {

    private static Desk desk;

    /** Offset of each new automatically placed frame from the previous one. */
    private static final int STEP = 25;
    /**
     * Index of the next cascade slot; it goes back to 0 when the following slot would push the
     * frame past the desktop.
     */
    private int next = 0;

    private Desk() {
        setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
    }

    public static synchronized Desk getDesktop() {
        if (desk == null) {
            desk = new Desk();
        }
        return desk;
    }

    public void initialLocation(Component window) {
        initialLocation(window, ChaseFrame.AUTOMATIC);
    }

    /** Places the window on the desktop: cascading, centred, at the left or at the right edge. */
    public void initialLocation(Component window, int location) {
        Dimension d = getSize();
        Dimension w = window.getSize();
        int x;
        int y;
        switch (location) {
        case ChaseFrame.CENTER:
            x = (d.width - w.width) / 2;
            y = (d.height - w.height) / 2;
            break;
        case ChaseFrame.WEST:
            x = 0;
            y = 0;
            break;
        case ChaseFrame.EAST:
            x = d.width - w.width;
            y = 0;
            break;
        default:
            // Example with a 600-high desktop and a 300-high frame: slots 0 to 11 are used, the
            // last at 275,275, and the 13th frame goes back to 0,0.
            if ((next + 1) * STEP + w.height > d.height || (next + 1) * STEP + w.width > d.width) {
                next = 0;
            }
            x = next * STEP;
            y = next * STEP;
            next++;
        }
        // Centred or east placement of a frame larger than the desktop gives a negative x or y;
        // the clamp keeps the top-left corner and title bar on screen.
        window.setLocation(Math.max(0, x), Math.max(0, y));
    }

    public void componentShown() {
        keepFramesInside();
    }

    public void componentHidden() {
    }

    public void componentMoved() {
        keepFramesInside();
    }

    public void componentResized() {
        keepFramesInside();
    }

    /** Moves each frame whose title bar has left the desktop back into it. */
    private void keepFramesInside() {
        JInternalFrame[] frames = getAllFrames();
        for (int i = 0; i < frames.length; i++) {
            Rectangle r = frames[i].getBounds();
            // A frame that fits keeps its right edge inside; a frame wider than the desktop is put
            // at x = 0.
            int x = Math.max(0, Math.min(r.x, getWidth() - Math.min(r.width, getWidth())));
            // At least STEP pixels of the frame's top stay above the bottom edge.
            int y = Math.max(0, Math.min(r.y, getHeight() - STEP));
            if (x != r.x || y != r.y) {
                frames[i].setLocation(x, y);
            }
        }
    }
}
