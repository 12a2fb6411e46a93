/*
 * A Swing panel that holds an Execute handle and a user name. The two-argument constructor also
 * marks it remote, and both constructors finish in init(), which is empty.
 */
package ciss.phase_viewer.process;

import ciss.phase_viewer.ssh.Execute;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class ProcessViewerPanel extends JPanel {
    private Logger logger = Logger.getLogger(ProcessViewerPanel.class.getName());

    private Execute execute;
    private String userName;
    private boolean isRemote;

    public ProcessViewerPanel() {
        init();
    }

    public ProcessViewerPanel(Execute execute, String userName) {
        this.execute = execute;
        this.userName = userName;
        this.isRemote = true;
        init();
    }

    private void init() {

    }
}
