/*
 * Contract for components that can be told to reload and that supply their component.
 */
package ciss.phase_viewer.projectbrowser;

import javax.swing.JComponent;

public interface ReloadListener {
    void reload();

    void setReload(boolean reload);

    JComponent getReloadingComponent();
}
