/*
 * Declares a single stop operation for objects that can be halted.
 */
package ciss.phase_viewer.acviewer;

public interface Stoppable{
    public void stop();
}
