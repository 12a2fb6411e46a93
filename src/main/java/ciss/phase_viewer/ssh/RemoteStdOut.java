package ciss.phase_viewer.ssh;

import ciss.phase_viewer.common.TextAreaBufferedOutputStream;
import ciss.phase_viewer.common.TextAreaOutputStream;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.Session;

import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JTextArea;

import org.apache.log4j.Logger;

/**
 * Runs a command on a host (e.g. "tail -f file") and streams its standard output into a text
 * area until it ends or is terminated.
 */
public class RemoteStdOut implements Runnable {
    private Logger logger = Logger.getLogger(RemoteStdOut.class.getName());

    private Session session;
    private String command;
    private JTextArea textArea;
    private ChannelExec channel;
    /**
     * volatile, because terminate sets it on another thread while the read loop reads it.
     */
    private volatile boolean terminated = false;

    public RemoteStdOut(Session session, String command, JTextArea textArea) {
        this.session = session;
        this.command = command;
        this.textArea = textArea;
    }

    /** Starts the command on its own thread. */
    public void doIt() {
        // Each call starts a new thread and runs the command again.
        new Thread(this).start();
    }

    public void run() {
        try {
            channel = (ChannelExec) session.openChannel("exec");
            channel.setCommand(command);
            // with a terminal the remote command ends when the channel is closed
            channel.setPty(true);
            InputStream in = channel.getInputStream();
            channel.connect();
            OutputStream out = new TextAreaBufferedOutputStream(new TextAreaOutputStream(textArea));
            byte[] buf = new byte[4096];
            int n;
            // terminated is checked only between reads. A read that is waiting ends when terminate
            // disconnects the channel.
            while (!terminated && (n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
                // Flushed after each chunk so that output appears as it arrives.
                out.flush();
            }
        } catch (Exception exc) {
            // Errors caused by terminate's disconnect are not logged.
            if (!terminated) logger.error("failed to run " + command + ": " + exc);
        } finally {
            if (channel != null) channel.disconnect();
        }
    }

    /** Ends the command and closes its channel. */
    public void terminate() {
        terminated = true;
        // channel can still be null here. run then opens and connects it, stops at the terminated
        // check, and disconnects it in finally.
        if (channel != null) channel.disconnect();
    }
}
