package ciss.phase_viewer.inputinterface;

/**
 * An Interface to handle when an InputInterface creates, modifies, activates or deactivates a block.
 * @see InputInterfaceBlockChangeEvent
 * @see InputInterface
 * @see InputInterfaceBlock
 */

public interface InputInterfaceBlockChangeListener {
    
    /**
     * Triggered when an InputInterface creates, modifies, activates or deactivates a block
     * @param evt an InputInterfaceBlockChangeEvent to describe the event
     */
    public void inputInterfaceBlockChanged(InputInterfaceBlockChangeEvent evt);
}
