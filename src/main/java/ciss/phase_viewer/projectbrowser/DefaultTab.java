/*
 * A blank Swing panel that fills the reload contract by returning itself as the component to
 * reload; reload() is empty and setReload only stores the flag.
 */
package ciss.phase_viewer.projectbrowser;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class DefaultTab extends JPanel implements ReloadListener {
    private Logger logger = Logger.getLogger(DefaultTab.class.getName());

    public void reload() {

    }

    public void setReload(boolean reload) {
        this.reload = reload;
    }

    private boolean reload = false;

    public JComponent getReloadingComponent() {
        return this;
    }
}
