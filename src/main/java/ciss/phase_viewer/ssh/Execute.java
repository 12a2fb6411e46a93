package ciss.phase_viewer.ssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Runs commands on a host over an SSH session, one exec channel per command.
 */
public class Execute {
    private Logger logger = Logger.getLogger(Execute.class.getName());

    private Session session;
    private boolean verbose = true;

    public Execute(Session session) {
        this.session = session;
    }

    /** Sets whether the output of each command is logged. */
    public void isVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Runs cmd and waits for it to end.
     *
     * @return its standard output and error, or null when it could not be run.
     */
    public String command(String cmd) {
        if (session == null) {
            logger.error("no session for: " + cmd);
            return null;
        }
        ChannelExec channel = null;
        try {
            // Each command gets a new exec channel, while the session stays open for later
            // commands.
            channel = (ChannelExec) session.openChannel("exec");
            channel.setCommand(cmd);
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            // Standard error is collected separately and appended after standard output, so the
            // two are never interleaved.
            channel.setErrStream(err);
            // The stream is taken before connect so that no output is missed.
            InputStream in = channel.getInputStream();
            channel.connect();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads until end of stream, that is, until the remote side closes the output.
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
            // Waits for the channel to close before the error output is read.
            while (!channel.isClosed()) {
                Thread.sleep(50);
            }
            String ret = out.toString() + err.toString();
            if (verbose && ret.length() != 0) logger.info(cmd + ":\n" + ret);
            return ret;
        } catch (Exception exc) {
            logger.error("failed to run " + cmd + ": " + exc);
            return null;
        } finally {
            // The channel is disconnected in every case, but the session is closed only by
            // disconnect().
            if (channel != null) channel.disconnect();
        }
    }

    public void disconnect() {
        if (session != null) session.disconnect();
    }
}
