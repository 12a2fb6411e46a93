package ciss.phase_viewer.mainpanel;

import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * A frame of the main window's desktop. The frames built with all the window decorations place and
 * show themselves; the others join the desktop when their owner shows them.
 */
public class InternalFrameChase extends JInternalFrame implements ChaseFrame {

    private static Logger logger = Logger.getLogger(InternalFrameChase.class.getName());

    public InternalFrameChase() {
        // Resizable, closable, maximizable and iconifiable.
        super("", true, true, true, true);
    }

    /** A frame of the given size; its owner packs and shows it. */
    public InternalFrameChase(String title, Dimension size) {
        super(title, true, true, true, true);
        setSize(size);
        setPreferredSize(size);
    }

    /** A frame of the given size that is placed on the desktop and shown once its content is added. */
    public InternalFrameChase(String title, boolean resizable, boolean closable, boolean maximizable,
                              boolean iconifiable, Dimension size) {
        super(title, resizable, closable, maximizable, iconifiable);
        setSize(size);
        // Placement uses the size set just above, so setSize must come first.
        joinDesktop();
        // Shown later on the event thread, so a subclass constructor can add its content before
        // the frame becomes visible and selected.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setVisible(true);
                selected();
            }
        });
    }

    private void joinDesktop() {
        Desk desk = Desk.getDesktop();
        desk.add(this);
        desk.initialLocation(this);
    }

    public void setVisible(boolean visible) {
        // A frame not yet on the desktop is added and placed the first time it is shown; one that
        // already has a parent is not moved.
        if (visible && getParent() == null) {
            joinDesktop();
        }
        super.setVisible(visible);
    }

    public ChaseDesktop getDesktop() {
        return Desk.getDesktop();
    }

    public void selected() {
        selected(true);
    }

    public void selected(boolean val) {
        try {
            setSelected(val);
        } catch (PropertyVetoException e) {
            // A veto leaves the selection as it was; it is only logged.
            logger.debug("selection vetoed: " + getTitle());
        }
    }

    public void unselect() {
        selected(false);
    }

    public boolean isHeavyWeight() {
        return false;
    }

    /** Keeps this frame's bounds in the window settings, under its title. */
    public void saveState() {
        GlobalProperties wp = PropertiesManager.getGlobalProperties(6);
        // Stored as "x,y,width,height" under "<title>.bounds", so frames with the same title share
        // one entry.
        wp.setProperty(getTitle() + ".bounds", getX() + "," + getY() + "," + getWidth() + "," + getHeight());
        wp.store();
    }
}
