package ciss.phase_viewer.common;

import java.util.EventObject;

/**
 * A component that handles the events it is the source of: the listener casts the event's source
 * to Command and calls it back.
 */
public interface Command {

    /**
     * The event's source is this command.
     */
    public void execute(EventObject e);

}
