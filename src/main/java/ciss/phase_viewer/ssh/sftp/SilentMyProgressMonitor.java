package ciss.phase_viewer.ssh.sftp;

import com.jcraft.jsch.SftpProgressMonitor;

import org.apache.log4j.Logger;

/**
 * A transfer monitor that shows no dialog; it only logs the start and the end of a transfer.
 */
public class SilentMyProgressMonitor implements SftpProgressMonitor {

	private static Logger logger = Logger.getLogger(SilentMyProgressMonitor.class.getName());

	private String label;
	private long count = 0;

	public SilentMyProgressMonitor(String label) {
		this.label = label;
	}

	public void init(int op, String src, String dest, long max) {
		// The count is reset, so a reused monitor counts each transfer from zero.
		count = 0;
		logger.debug(label + ": " + (op == PUT ? "put " : "get ") + src + " -> " + dest + " (" + max + " bytes)");
	}

	public boolean count(long count) {
		this.count += count;
		// Always true, so the monitor never cancels a transfer.
		return true;
	}

	public void end() {
		logger.debug(label + ": done, " + count + " bytes");
	}
}
