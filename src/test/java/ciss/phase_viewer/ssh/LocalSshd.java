package ciss.phase_viewer.ssh;

import ciss.phase_viewer.ssh.hosts.HostInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * Test helper: Debian's sshd on 127.0.0.1 at a free port, with a host key and a user key (ECDSA,
 * PEM) made for the run, logging in the current user by key. SessionCreator.KNOWN_HOSTS points at
 * a known_hosts file holding the host key while it runs.
 * <pre>
 *   LocalSshd sshd = LocalSshd.start();
 *   HostInfo host = sshd.getHostInfo("loopback");   // never "localhost"
 *   ... SessionCreator.getSession(host) ...
 *   sshd.stop();
 * </pre>
 */
public class LocalSshd {

	private File dir;
	private int port;
	private Process process;
	private String oldKnownHosts;
	private final StringBuffer log = new StringBuffer();

	public static LocalSshd start() throws IOException, InterruptedException {
		LocalSshd s = new LocalSshd();
		s.launch();
		return s;
	}

	/** The scratch directory of this server (keys, config, and the "basedir" of its hosts). */
	public File getDir() {
		return dir;
	}

	/** The user's private key. */
	public File getKeyFile() {
		return new File(dir, "id_ecdsa");
	}

	/**
	 * A host entry for this server: 127.0.0.1, its port, the current user, the user key, and
	 * basedir = getDir()/remote (created).
	 */
	public HostInfo getHostInfo(String name) {
		HostInfo host = new HostInfo(name);
		host.setProperty(HostInfo.ADDRESS, "127.0.0.1");
		host.setProperty(HostInfo.PORT, String.valueOf(port));
		host.setProperty(HostInfo.USER, System.getProperty("user.name"));
		host.setProperty(HostInfo.KEYFILE, getKeyFile().getAbsolutePath());
		File base = new File(dir, "remote");
		// The basedir is created here, so hosts can be pointed at it before anything is uploaded.
		base.mkdirs();
		host.setProperty(HostInfo.BASEDIR, base.getAbsolutePath());
		return host;
	}

	/** Stops the server by its process and removes the scratch directory. */
	public void stop() throws InterruptedException {
		// Waiting for the process to end ensures sshd no longer holds its files when the directory
		// is deleted.
		process.destroy();
		process.waitFor();
		SessionCreator.KNOWN_HOSTS = oldKnownHosts;
		delete(dir);
	}

	private void launch() throws IOException, InterruptedException {
		dir = Files.createTempDirectory("sshd").toFile();
		keygen("host_ecdsa");
		keygen("id_ecdsa");
		Files.copy(new File(dir, "id_ecdsa.pub").toPath(), new File(dir, "authorized_keys").toPath());
		// Port 0 asks for a free port. The socket is closed again so that sshd can bind that port
		// itself.
		ServerSocket ss = new ServerSocket(0);
		port = ss.getLocalPort();
		ss.close();
		// As root, sshd expects its privilege-separation directory /run/sshd to exist.
		if ("root".equals(System.getProperty("user.name"))) new File("/run/sshd").mkdirs();
		File config = new File(dir, "sshd_config");
		FileWriter w = new FileWriter(config);
		// Only key login is enabled. StrictModes no lets sshd accept the key files in the
		// temporary directory whatever their permissions.
		w.write("Port " + port + "\nListenAddress 127.0.0.1\n"
				+ "HostKey " + new File(dir, "host_ecdsa") + "\n"
				+ "AuthorizedKeysFile " + new File(dir, "authorized_keys") + "\n"
				+ "PubkeyAuthentication yes\nPasswordAuthentication no\nKbdInteractiveAuthentication no\n"
				+ "PermitRootLogin prohibit-password\nUsePAM no\nStrictModes no\n"
				+ "Subsystem sftp internal-sftp\nPidFile " + new File(dir, "sshd.pid") + "\n");
		w.close();
		// A public key line is "type key comment"; only the first two fields go into known_hosts.
		String[] pub = new String(Files.readAllBytes(new File(dir, "host_ecdsa.pub").toPath())).trim().split("\\s+");
		File known = new File(dir, "known_hosts");
		w = new FileWriter(known);
		w.write("[127.0.0.1]:" + port + " " + pub[0] + " " + pub[1] + "\n");
		w.close();
		// The previous value is kept so that stop() can restore it.
		oldKnownHosts = SessionCreator.KNOWN_HOSTS;
		SessionCreator.KNOWN_HOSTS = known.getAbsolutePath();

		// -D keeps sshd in the foreground so destroy() stops it. -e sends its log to stderr, which
		// is merged into the stream read below.
		process = new ProcessBuilder("/usr/sbin/sshd", "-D", "-e", "-f", config.getAbsolutePath())
			.redirectErrorStream(true).start();
		final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		final Object ready = new Object();
		// The reader drains sshd's output so that a full pipe never blocks it. It wakes the waiter
		// on every line and once more at end of stream.
		Thread t = new Thread() {
			public void run() {
				try {
					String line;
					while ((line = in.readLine()) != null) {
						synchronized (ready) {
							log.append(line).append('\n');
							ready.notifyAll();
						}
					}
				} catch (IOException e) {
				}
				synchronized (ready) {
					ready.notifyAll();
				}
			}
		};
		t.setDaemon(true);
		t.start();
		// The wait lasts at most 10 s and ends early if sshd exits.
		long end = System.currentTimeMillis() + 10000;
		synchronized (ready) {
			while (log.indexOf("Server listening") < 0 && process.isAlive() && System.currentTimeMillis() < end) {
				ready.wait(200);
			}
		}
		if (log.indexOf("Server listening") < 0) {
			process.destroy();
			throw new IOException("sshd did not start: " + log);
		}
	}

	private void keygen(String name) throws IOException, InterruptedException {
		// The keys are made in PEM form with an empty passphrase, so they load with no prompt.
		Process p = new ProcessBuilder("ssh-keygen", "-q", "-t", "ecdsa", "-b", "256", "-m", "PEM", "-N", "",
				"-f", new File(dir, name).getAbsolutePath()).redirectErrorStream(true).start();
		if (p.waitFor() != 0) throw new IOException("ssh-keygen failed for " + name);
	}

	/**
	 * listFiles gives null for a plain file, which ends the recursion.
	 */
	private static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null) for (int i = 0; i < files.length; i++) delete(files[i]);
		f.delete();
	}
}
