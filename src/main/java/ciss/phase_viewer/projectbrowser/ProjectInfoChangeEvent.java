/*
 * Carries the ProjectInfo that changed; changed() builds one event per notification round and
 * hands it to every listener.
 */
package ciss.phase_viewer.projectbrowser;

import org.apache.log4j.Logger;

public class ProjectInfoChangeEvent {
    private Logger logger = Logger.getLogger(ProjectInfoChangeEvent.class.getName());

    private ProjectInfo proj;

    public ProjectInfoChangeEvent(ProjectInfo proj) {
        this.proj = proj;
    }

    public ProjectInfo getProjectInfo() {
        return proj;
    }
}
