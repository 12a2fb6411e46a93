/*
 * Callback that ProjectInfo calls through changed() when its settings are modified.
 */
package ciss.phase_viewer.projectbrowser;

public interface ProjectInfoListener {
    void projectInfoChanged(ProjectInfoChangeEvent ev);
}
