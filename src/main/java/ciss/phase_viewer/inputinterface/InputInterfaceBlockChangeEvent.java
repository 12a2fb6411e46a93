package ciss.phase_viewer.inputinterface;

import org.apache.log4j.Logger;

/**
 * A change event object that would be thrown by the InputInterface class whenever a
 * block is created, modified, activated, or deactivated.
 */

public class InputInterfaceBlockChangeEvent {
    
    /**
     * Event passed to InputInterfaceBlockChangeListener; it carries only what the constructor was
     * given and never changes afterward.
     */
    private Logger logger = Logger.getLogger(InputInterfaceBlockChangeEvent.class.getName());
    
    private String tag;
    private InputInterfaceBlock block;
    private InputInterfaceBlockChangeListener source;
    private InputInterface inputInterface;
    
    /**
     * Construct a new InputInterfaceBlockChangeEvent.
     * @param tag the tag of the Block.
     * @param block the new Block
     * @param source the source of the Event
     * @param inputInterface the InputInterface that spawned the Event
     */
    public InputInterfaceBlockChangeEvent(String tag,
                                          InputInterfaceBlock block,
                                          InputInterfaceBlockChangeListener source,
                                          InputInterface inputInterface){
        this.tag = tag;
        this.block = block;
        this.source = source;
        this.inputInterface = inputInterface;
    }
    
    /**
     * Returns the tag of the Block that has changed.
     * @return the tag of the Block that has changed
     */
    public String getTag(){
        return tag;
    }
    
    /**
     * Returns the object that fired the Event.
     * @return the object that fired the Event
     */
    public InputInterfaceBlockChangeListener getSource(){
        return source;
    }
    
    /**
     * Returns the Block that triggered the event.
     * @return the Block that triggered the event
     */
    public InputInterfaceBlock getBlock(){
        return block;
    }
    
    /**
     * Return the InputInterface that spawned the Event.
     * @return the InputInterface that spawned the Event.
     */
    public InputInterface getInputInterface(){
        return inputInterface;
    }
}
