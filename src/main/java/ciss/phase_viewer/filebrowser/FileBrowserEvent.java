/*
 * Event that stores the object which fired a file-browser notification and returns it from
 * getSource.
 */
package ciss.phase_viewer.filebrowser;

import java.util.EventObject;

public class FileBrowserEvent extends EventObject {

    public FileBrowserEvent(Object source) {
	super(source);
	this.source = source;
    }

    @Override
    public Object getSource() {
	return source;
    }

}
