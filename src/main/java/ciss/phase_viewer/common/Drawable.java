package ciss.phase_viewer.common;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Something that can paint itself into a Graphics2D of the given bounds (used by the exporters).
 */
public interface Drawable {

    /**
     * The drawing should fill bounds.
     */
    public void draw(Graphics2D g, Rectangle2D bounds);

}
