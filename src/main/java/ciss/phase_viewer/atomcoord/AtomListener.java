/*
 * Callback that receives an AtomEvent when an atom's state changes.
 */
package ciss.phase_viewer.atomcoord;

public interface AtomListener {
    public void atomStateChanged(AtomEvent event);
}
