package ciss.phase_viewer.ssh.filechooser;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

/**
 * The file system of a JFileChooser seen through an sftp channel: every file it hands out is a
 * RemoteFile on that channel.
 */
public class RemoteFileSystemView extends FileSystemView {

	private static Logger logger = Logger.getLogger(RemoteFileSystemView.class.getName());

	private ChannelSftp channel;

	public RemoteFileSystemView(ChannelSftp channel) {
		this.channel = channel;
	}

	private RemoteFile remote(File f) {
		if (f instanceof RemoteFile && ((RemoteFile) f).getChannelSftp() == channel)
			return (RemoteFile) f;
		return new RemoteFile(f.getPath().replace(File.separatorChar, '/'), channel);
	}

	private static String join(String dir, String name) {
		return dir.endsWith("/") ? dir + name : dir + "/" + name;
	}

	public File createNewFolder(File containingDir) throws IOException {
		RemoteFile dir = remote(containingDir);
		String name = "NewFolder";
		RemoteFile folder = new RemoteFile(join(dir.getAbsolutePath(), name), channel);
		for (int i = 1; folder.exists(); i++) {
			folder = new RemoteFile(join(dir.getAbsolutePath(), name + "." + i), channel);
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
		return new File[] {new RemoteFile("/", channel)};
	}

	public File getHomeDirectory() {
		try {
			return new RemoteFile(channel.getHome(), channel);
		} catch (SftpException e) {
			logger.error("failed to get the remote home directory");
			return getRoots()[0];
		}
	}

	public File getDefaultDirectory() {
		try {
			return new RemoteFile(channel.pwd(), channel);
		} catch (SftpException e) {
			return getHomeDirectory();
		}
	}

	public File getParentDirectory(File dir) {
		if (dir == null)
			return null;
		String path = remote(dir).getAbsolutePath();
		while (path.length() > 1 && path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		int i = path.lastIndexOf('/');
		if (i < 0 || path.equals("/"))
			return null;
		return new RemoteFile(i == 0 ? "/" : path.substring(0, i), channel);
	}

	public File createFileObject(String path) {
		return new RemoteFile(path, channel);
	}

	public File createFileObject(File dir, String filename) {
		if (dir == null)
			return new RemoteFile(filename, channel);
		return new RemoteFile(join(remote(dir).getAbsolutePath(), filename), channel);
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
		return name.length() == 0 ? remote(f).getAbsolutePath() : name;
	}

	public String getSystemTypeDescription(File f) {
		return null;
	}

	public Icon getSystemIcon(File f) {
		if (f == null)
			return null;
		return UIManager.getIcon(remote(f).isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
	}
}
