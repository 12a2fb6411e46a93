/*
 * Carries the ChaseFile that changed to listeners; the file is set once at construction and only
 * read afterwards.
 */
package ciss.phase_viewer.file;

import org.apache.log4j.Logger;

public class ChaseFileChangeEvent {
    private Logger logger = Logger.getLogger(ChaseFileChangeEvent.class.getName());

    private ChaseFile file = null;

    public ChaseFileChangeEvent(ChaseFile file) {
        this.file = file;
    }

    public ChaseFile getFile() {
        return file;
    }

}
