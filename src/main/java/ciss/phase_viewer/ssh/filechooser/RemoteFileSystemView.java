package ciss.phase_viewer.ssh.filechooser;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

/**
 * The file system of a JFileChooser seen through an sftp channel: every file it hands out is a
 * RemoteFile on that channel. JFileChooser reads directories on a thread of its own while it
 * paints on the event thread, so the files it gets use the channel one call at a time.
 */
public class RemoteFileSystemView extends FileSystemView {

	private static Logger logger = Logger.getLogger(RemoteFileSystemView.class.getName());

	private ChannelSftp channel;
	private Thread workerThread;
	/**
	 * The pool has at most one thread, so channel calls never overlap. With a core size of 0, the
	 * thread ends after 5 idle seconds, and the next task makes a new one through the factory,
	 * which updates workerThread.
	 */
	private ExecutorService worker = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue(),
		r -> {
			workerThread = new Thread(r, "remote file chooser");
			// The thread is a daemon so that an idle worker does not keep the JVM alive.
			workerThread.setDaemon(true);
			return workerThread;
		});

	public RemoteFileSystemView(ChannelSftp channel) {
		this.channel = channel;
	}

	private RemoteFile remote(File f) {
		// Only a ChannelFile on this view's channel is reused. Any other File becomes a
		// ChannelFile of its path with '/' separators, so "\a\b" becomes "/a/b".
		if (f instanceof ChannelFile && ((RemoteFile) f).getChannelSftp() == channel)
			return (RemoteFile) f;
		return new ChannelFile(f.getPath().replace(File.separatorChar, '/'));
	}

	/**
	 * Runs a call on the channel in the view's worker thread and waits for it. An interrupt of
	 * the caller (JFileChooser stops its loader so) then cannot cut a reply in half. Calls made
	 * by the worker itself run at once.
	 */
	private Object run(Callable task) {
		// A call from the worker would wait forever on its own queued task, so it runs directly
		// instead.
		if (Thread.currentThread() == workerThread) {
			try {
				return task.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		Future f = worker.submit(task);
		boolean interrupted = false;
		try {
			while (true) {
				try {
					return f.get();
				} catch (InterruptedException e) {
					interrupted = true;
				} catch (ExecutionException e) {
					// The task's own exception is rethrown unchecked, because FileSystemView
					// methods cannot declare it.
					throw new RuntimeException(e.getCause());
				}
			}
		} finally {
			// The interrupt is restored for the caller only after the result is in.
			if (interrupted)
				Thread.currentThread().interrupt();
		}
	}

	/**
	 * A RemoteFile whose calls on the channel run one at a time in the view's worker, and whose
	 * parent is taken from its path, so asking for it leaves the channel's working directory alone.
	 */
	private class ChannelFile extends RemoteFile {

		ChannelFile(String path) {
			super(path, channel);
		}

		public boolean exists() {
			return ((Boolean) run(() -> super.exists())).booleanValue();
		}

		public boolean isDirectory() {
			return ((Boolean) run(() -> super.isDirectory())).booleanValue();
		}

		public boolean isFile() {
			// This makes two worker calls, not one.
			return exists() && !isDirectory();
		}

		public File[] listFiles() {
			File[] files = (File[]) run(() -> super.listFiles());
			if (files == null)
				return null;
			// The children are wrapped again so that their calls also go through the worker.
			for (int i = 0; i < files.length; i++)
				files[i] = new ChannelFile(files[i].getAbsolutePath());
			return files;
		}

		public String getParent() {
			String path = getAbsolutePath();
			// "/a/b/" gives "/a" and "/a" gives "/". "/", or a path without a slash, gives null.
			while (path.length() > 1 && path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			int i = path.lastIndexOf('/');
			if (i < 0 || path.equals("/"))
				return null;
			return i == 0 ? "/" : path.substring(0, i);
		}

		public File getParentFile() {
			String parent = getParent();
			return parent == null ? null : new ChannelFile(parent);
		}

		/** JFileChooser opens a folder through its canonical file, which so stays remote. */
		public File getCanonicalFile() {
			return this;
		}

		public long length() {
			return ((Long) run(() -> super.length())).longValue();
		}

		public long lastModified() {
			return ((Long) run(() -> super.lastModified())).longValue();
		}

		public boolean canRead() {
			return ((Boolean) run(() -> super.canRead())).booleanValue();
		}

		public boolean canWrite() {
			return ((Boolean) run(() -> super.canWrite())).booleanValue();
		}

		public boolean mkdir() {
			return ((Boolean) run(() -> super.mkdir())).booleanValue();
		}

		public boolean renameTo(File f) {
			return ((Boolean) run(() -> super.renameTo(f))).booleanValue();
		}
	}

	private static String join(String dir, String name) {
		return dir.endsWith("/") ? dir + name : dir + "/" + name;
	}

	public File createNewFolder(File containingDir) throws IOException {
		RemoteFile dir = remote(containingDir);
		String name = "NewFolder";
		RemoteFile folder = new ChannelFile(join(dir.getAbsolutePath(), name));
		// Tries NewFolder, then NewFolder.1, NewFolder.2 and so on until a name is free.
		for (int i = 1; folder.exists(); i++) {
			folder = new ChannelFile(join(dir.getAbsolutePath(), name + "." + i));
		}
		if (!folder.mkdir())
			throw new IOException("failed to create " + folder.getAbsolutePath());
		return folder;
	}

	public File[] getFiles(File dir, boolean useFileHiding) {
		File[] files = remote(dir).listFiles();
		if (files == null)
			return new File[0];
		Vector ret = new Vector();
		for (int i = 0; i < files.length; i++) {
			if (!useFileHiding || !isHiddenFile(files[i]))
				ret.add(files[i]);
		}
		return (File[]) ret.toArray(new File[ret.size()]);
	}

	public File[] getRoots() {
		return new File[] {new ChannelFile("/")};
	}

	public File getHomeDirectory() {
		try {
			return new ChannelFile((String) run(() -> channel.getHome()));
		} catch (RuntimeException e) {
			logger.error("failed to get the remote home directory");
			// When the home directory cannot be read, the root is used.
			return getRoots()[0];
		}
	}

	public File getDefaultDirectory() {
		try {
			return new ChannelFile((String) run(() -> channel.pwd()));
		} catch (RuntimeException e) {
			// When pwd fails, this falls back to the home directory, and from there to the root.
			return getHomeDirectory();
		}
	}

	public File getParentDirectory(File dir) {
		return dir == null ? null : remote(dir).getParentFile();
	}

	public File createFileObject(String path) {
		return new ChannelFile(path);
	}

	public File createFileObject(File dir, String filename) {
		if (dir == null)
			return new ChannelFile(filename);
		return new ChannelFile(join(remote(dir).getAbsolutePath(), filename));
	}

	public File getChild(File parent, String fileName) {
		return createFileObject(parent, fileName);
	}

	public boolean isRoot(File f) {
		return f != null && remote(f).getAbsolutePath().equals("/");
	}

	public boolean isFileSystemRoot(File dir) {
		return isRoot(dir);
	}

	public boolean isParent(File folder, File file) {
		File parent = getParentDirectory(file);
		return parent != null && folder != null
			&& parent.getAbsolutePath().equals(remote(folder).getAbsolutePath());
	}

	public Boolean isTraversable(File f) {
		return Boolean.valueOf(remote(f).isDirectory());
	}

	public boolean isHiddenFile(File f) {
		// Dot files count as hidden, as on Unix hosts.
		return f.getName().startsWith(".");
	}

	public boolean isFileSystem(File f) {
		return true;
	}

	public boolean isDrive(File dir) {
		return false;
	}

	public boolean isFloppyDrive(File dir) {
		return false;
	}

	public boolean isComputerNode(File dir) {
		return false;
	}

	public String getSystemDisplayName(File f) {
		if (f == null)
			return null;
		String name = remote(f).getName();
		// The root has an empty name, so its path "/" is shown instead.
		return name.length() == 0 ? remote(f).getAbsolutePath() : name;
	}

	public String getSystemTypeDescription(File f) {
		return null;
	}

	public Icon getSystemIcon(File f) {
		if (f == null)
			return null;
		// Uses the look and feel's local icons. Each call asks the host whether f is a directory.
		return UIManager.getIcon(remote(f).isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
	}
}
