/*
 * Shows in a text area the newest file in the project's target directory whose name matches a
 * regex supplied by the subclass, and passes new text to the subclass for graphing. monitor()
 * finds that file through getMostRecent, then tails it locally when there is no SSH session, or
 * runs "tail -f" on the remote host. It also starts a MonitorMostRecent poller, which calls
 * monitor() again once a different newest file appears. caretUpdate hands each newly reached
 * stretch of text, split into lines, to doGraph. destroyGraph clears the graph state and resets
 * the read position.
 */
package ciss.phase_viewer.file;

import ciss.phase_viewer.common.Tail;
import ciss.phase_viewer.common.TextAreaBufferedOutputStream;
import ciss.phase_viewer.common.TextAreaOutputStream;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.graph.XYData;
import ciss.phase_viewer.jobcontrol.MonitorPanelInterface;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.ssh.RemoteStdOut;
import ciss.phase_viewer.ssh.filechooser.RemoteFile;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.apache.log4j.Logger;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;

public abstract class SimpleMonitor implements Monitorable, CaretListener, ChartProgressListener, InternalFrameListener {

    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
    }


    @Override
    public void internalFrameClosed(InternalFrameEvent e) {
	monitorPanel.setGraphButtonSelected(false);
	destroyGraph();
    }


    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
    }


    @Override
    public void internalFrameDeactivated(InternalFrameEvent e) {
    }


    @Override
    public void internalFrameDeiconified(InternalFrameEvent e) {
    }


    @Override
    public void internalFrameIconified(InternalFrameEvent e) {
    }


    @Override
    public void internalFrameOpened(InternalFrameEvent e) {
    }

    private Logger logger = Logger.getLogger(SimpleMonitor.class.getName());

    protected ProjectInfo projectInfo;

    public SimpleMonitor(ProjectInfo projectInfo) {
	this.projectInfo = projectInfo;
    }

    protected boolean drawingChart = false;

    @Override
    public void chartProgress(ChartProgressEvent event) {
	// drawingChart is true only while the last event type is DRAWING_STARTED; any other type clears it.
	if (event.getType() == ChartProgressEvent.DRAWING_STARTED) {
	    drawingChart = true;

	} else {
	    drawingChart = false;

	}
    }

    @Override
    public boolean isMonitorable() {
	return true;
    }

    protected abstract String getFileToMonitor();

    protected Session session;

    protected JTextArea textArea;
    protected RemoteStdOut remoteStdOut;
    protected Tail localTail;

    /**
     * Set true by createGraphFrom and false by stopMonitor and destroyGraph.
     */
    protected boolean graph = false;

    /**
     * Absolute path of the file being shown. While it is still empty, any file the poller finds
     * counts as new and triggers monitor().
     */
    protected String fileName = "";

    private MonitorMostRecent mmr;

    /**
     * Returns the most recently modified file whose whole name matches the regex nam, or null when
     * nothing matches or any step fails. Each call opens its own SFTP channel and closes it again.
     */
    private File getMostRecent(String nam) {
	File mostRecent = null;
	ChannelSftp c = null;
	try {
	    // With no session the channel stays null and RemoteFile is built without one.
	    if (session != null) {

		if (!session.isConnected()) {
		    try {
			session.connect();
		    } catch (com.jcraft.jsch.JSchException e1) {
			return null;
		    }
		}
		Channel channel = session.openChannel("sftp");
		try {
		    channel.connect();
		} catch (JSchException e) {
		    return null;
		}
		c = (ChannelSftp) channel;
	    }

	    RemoteFile rf = new RemoteFile(projectInfo.getTargetDirectory(), c);
	    File[] files = rf.listFiles();
	    // Starting at -1 lets any real timestamp win. Because the test is strict, the first file
	    // wins a tie. Example: a(5) then b(9), both matching, gives a and then b.
	    long date = -1;
	    if (files == null || files.length == 0)
		return null;
	    for (int i = 0; i < files.length; i++) {
		if (files[i].getName().matches(nam) && date < files[i].lastModified()) {
		    mostRecent = files[i];
		    date = files[i].lastModified();
		}
	    }

	} catch (Exception exc) {
	    logger.error("failed to get remote-host info.");
	    exc.printStackTrace();
	    return null;
	} finally {
	    // Only the channel is closed here; the session stays connected for the tail and later
	    // polls.
	    if (c != null)
		c.disconnect();
	}

	return mostRecent;
    }

    // Polls every second and switches monitoring to a newer matching file when one appears.
    class MonitorMostRecent extends TimerTask {
	private String nam;

	public MonitorMostRecent(String nam) {
	    this.nam = nam;

	    Timer timer = new Timer();
	    timer.schedule(this, 0, 1000);

	}

	public void run() {

	    File mRecent = getMostRecent(nam);
	    if (mRecent == null)
		return;

	    // The same file is still the newest, so nothing changes.
	    if (fileName.equals(mRecent.getAbsolutePath())) {

	    } else {
		// The old tail is stopped and this poller cancelled before monitor() runs again, and that
		// call starts a new poller.
		stopMonitor();
		cancel();
		monitor(session, textArea);
	    }

	}

    }

    @Override
    public void monitor(Session session, JTextArea textArea) {
	this.session = session;
	this.textArea = textArea;
	this.textArea.addCaretListener(this);
	String nam = getFileToMonitor();
	File mostRecent = getMostRecent(nam);
	// No matching file exists yet, so only a poller is started. It calls monitor() once a match
	// shows up.
	if (mostRecent == null) {
	    // The previous poller is cancelled so that only one keeps checking.
	    if (mmr != null) {
		mmr.cancel();
	    }
	    mmr = new MonitorMostRecent(nam);
	    return;
	}

	fileName = mostRecent.getAbsolutePath();
	// No session means a local tail. Its output goes through a buffered stream into the text area.
	if (session == null) {
	    TextAreaOutputStream taos = new TextAreaOutputStream(textArea);
	    TextAreaBufferedOutputStream tbos = new TextAreaBufferedOutputStream(taos);
	    localTail = new Tail(mostRecent, tbos);
	    localTail.doIt();
	    if (mmr != null) {
		mmr.cancel();
	    }
	    mmr = new MonitorMostRecent(nam);
	    return;
	}

	String fs = "/";
	String tail = "tail -f ";

	// The remote path is built from the target directory and the file's name only.
	String fname = Utils.getPathDQ(projectInfo.getTargetDirectory() + fs + mostRecent.getName());
	String command = tail + fname;

	remoteStdOut = new RemoteStdOut(session, command, textArea);
	remoteStdOut.doIt();
	if (mmr != null) {
	    mmr.cancel();
	}
	mmr = new MonitorMostRecent(nam);

    }

    @Override
    public void stopMonitor() {
	if (remoteStdOut != null)
	    remoteStdOut.terminate();
	if (localTail != null)
	    localTail.cancel();
	if (mmr != null)
	    mmr.cancel();

	// Stopping also ends the poller and turns graphing off.
	graph = false;
    }

    @Override
    public void createGraphFrom(JTextArea textArea) {
	graph = true;

	// The null event is fine because caretUpdate reads only the text area's caret.
	caretUpdate(null);
    }

    /**
     * Offset in the text area up to which text has already been passed to doGraph.
     */
    private int prevTextIndex = 0;

    @Override
    public void caretUpdate(CaretEvent event) {
	int caretPosNow = textArea.getCaretPosition();
	// If the caret is behind the last read position, for example after the text was cleared,
	// nothing is read and the index is kept.
	if (caretPosNow < prevTextIndex) {
	    return;
	}

	String text = "";
	logger.debug("prevTextInde, caretPosNow: " + prevTextIndex + ", " + caretPosNow);
	try {
	    // Example: with prevTextIndex 10 and the caret at 25, this reads 15 characters starting at
	    // 10, and the index then becomes 25. If the read fails, doGraph still gets one empty line.
	    text = textArea.getText(prevTextIndex, caretPosNow - prevTextIndex);
	} catch (Exception e) {
	    text = "";
	}
	String[] lines = text.split(System.getProperty("line.separator"));

	doGraph(lines);
	prevTextIndex = caretPosNow;
    }

    protected abstract void doGraph(String[] lines);

    @Override
    public void destroyGraph() {

	if (graphPanel != null && graphPanel.isVisible())
	    graphPanel.dispose();
	// The index is reset to 0 so that a new graph reads the text again from the start.
	graphPanel = null;
	xyData = null;
	graph = false;
	prevTextIndex = 0;
    }

    @Override
    public boolean isGraphCreatable(JTextArea textArea) {
	// The textArea argument is not used. This returns true once a subclass has filled xyData.
	return xyData != null;
    }

    protected MonitorPanelInterface monitorPanel;

    public void setMonitorPanel(MonitorPanelInterface monitorPanel) {
	this.monitorPanel = monitorPanel;
    }

    protected InternalFrameChase graphPanel;

    protected XYData[] xyData;

}
