package ciss.phase_viewer.ssh;

import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.hosts.MyUserInfo;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Opens a new, connected SSH session to a host of the host list. The caller owns the session and
 * disconnects it.
 */
public class SessionCreator {

	private static Logger logger = Logger.getLogger(SessionCreator.class.getName());

	/**
	 * The known host keys; a new host key is accepted through MyUserInfo and stored here.
	 */
	public static String KNOWN_HOSTS = System.getProperty("user.home") + File.separator + ".ssh"
		+ File.separator + "known_hosts";

	public static Session getSession(HostInfo host) throws JSchException {
		return getSession(host, 0);
	}

	/**
	 * @param timeout connect timeout in milliseconds, 0 for none
	 */
	public static Session getSession(HostInfo host, int timeout) throws JSchException {
		JSch jsch = new JSch();
		File known = new File(KNOWN_HOSTS);
		// The .ssh directory is made so that JSch can write a newly accepted host key into the
		// file.
		known.getParentFile().mkdirs();
		jsch.setKnownHosts(KNOWN_HOSTS);
		String key = host.getProperty(HostInfo.KEYFILE);
		// A blank key file is ignored, and then no identity file is added.
		if (key != null && key.trim().length() != 0) {
			jsch.addIdentity(key.trim());
		}
		Session session = jsch.getSession(host.getUser(), host.getAddress(), host.getPort());
		session.setUserInfo(new MyUserInfo(host));
		logger.info("connecting to " + host.getUser() + "@" + host.getAddress() + ":" + host.getPort());
		try {
			session.connect(timeout);
		} catch (JSchException e) {
			logger.error("connection to host " + host.getName() + " failed: " + e.getMessage());
			// The exception is rethrown after logging, so no half-open session is returned.
			throw e;
		}
		return session;
	}
}
