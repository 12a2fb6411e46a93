package ciss.phase_viewer.inputinterface;

/**
 * An Interface to handle when the Data within an InputInterface changes.
 * @see InputInterfaceEntryChangeEvent
 * @see InputInterface
 */

public interface InputInterfaceEntryChangeListener {
    
    /**
     * Triggered when an InputInterface is initializing.
     */
    public void inputInterfaceInitializing();
      
     /**
     * Triggered when an InputInterface has initialized.
     */
    public void inputInterfaceInitialized();

    /**
     * Triggered when an InputInterface data changes.
     * @param evt an InputInterfaceEntryChangeEvent to describe the event.
     */
    public void inputInterfaceEntryChanged( InputInterfaceEntryChangeEvent evt );
}
