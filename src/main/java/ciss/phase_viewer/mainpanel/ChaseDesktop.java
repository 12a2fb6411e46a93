/*
 * Package-private contract for initial window placement and show, hide, move and resize
 * notifications.
 */
package ciss.phase_viewer.mainpanel;

import java.awt.Component;

interface ChaseDesktop{

    void initialLocation(Component window);

    void initialLocation(Component window , int location);
    void componentShown();
    void componentHidden();
    void componentMoved();
    void componentResized();
}
