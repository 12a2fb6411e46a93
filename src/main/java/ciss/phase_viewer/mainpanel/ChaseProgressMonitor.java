/*
 * Keeps one shared progress panel, created lazily by getMonitor. setProgress points it at a
 * ProgressInfo and starts a 100 ms Swing timer. Each tick copies length, position and message into
 * the bar and labels until the info reports done; then the timer stops and the info's done() is
 * called.
 */
package ciss.phase_viewer.mainpanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * A progress bar that polls a ProgressInfo until it is done, then calls its done().
 */
public class ChaseProgressMonitor extends JPanel implements ActionListener {

    private static ChaseProgressMonitor monitor;

    private JProgressBar bar = new JProgressBar();
    private JLabel title = new JLabel(" ");
    private JLabel message = new JLabel(" ");
    private Timer timer = new Timer(100, this);
    private ProgressInfo info;

    private ChaseProgressMonitor() {
        super(new BorderLayout());
        bar.setStringPainted(true);
        add(title, BorderLayout.NORTH);
        add(bar, BorderLayout.CENTER);
        add(message, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(400, 70));
    }

    /**
     * Synchronized so that two threads asking at once cannot create two panels.
     */
    public static synchronized ChaseProgressMonitor getMonitor() {
        if (monitor == null) {
            monitor = new ChaseProgressMonitor();
        }
        return monitor;
    }

    /** Follows info from now on. */
    public void setProgress(ProgressInfo info) {
        // A new info replaces the current one, whose done() this panel then never calls.
        this.info = info;
        title.setText(info.getNameOfProgress());
        timer.start();
    }

    public void actionPerformed(ActionEvent e) {
        // A local copy, so one tick works on a single info even when setProgress replaces the
        // field.
        ProgressInfo current = info;
        if (current == null) {
            return;
        }
        bar.setMaximum(current.getLength());
        bar.setValue(current.getCurrent());
        String msg = current.getCurrentMessage();
        message.setText(msg == null ? " " : msg);
        // The timer stops and the field clears before done(), so a setProgress called from done()
        // starts cleanly.
        if (current.isDone()) {
            timer.stop();
            info = null;
            current.done();
        }
    }
}
