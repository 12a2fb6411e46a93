package ciss.phase_viewer.filebrowser;

import ciss.phase_viewer.ssh.filechooser.RemoteFile;

import java.lang.reflect.Constructor;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;

/**
 * A node of FileBrowserTree holding a RemoteFile (or "" as a placeholder). The tree builds the
 * file of a path by joining the nodes' texts, so the root shows its full path and every other
 * node only the file name.
 */
public abstract class FileBrowserNode extends DefaultMutableTreeNode {

	private static Logger logger = Logger.getLogger(FileBrowserNode.class.getName());

	protected FileBrowserNode(Object userObject) {
		super(userObject);
	}

	/**
	 * Makes a node of the named class through its constructor taking args.
	 */
	public static FileBrowserNode getInstance(String className, Object[] args) {
		try {
			Constructor[] cons = Class.forName(className).getConstructors();
			for (int i = 0; i < cons.length; i++) {
				// The first public constructor with the right number of parameters is used. Types
				// are not compared, so a mismatch fails in newInstance.
				if (cons[i].getParameterTypes().length == args.length)
					return (FileBrowserNode) cons[i].newInstance(args);
			}
			throw new IllegalArgumentException("no constructor for " + args.length + " argument(s) in " + className);
		} catch (IllegalArgumentException e) {
			// Rethrown as it is, so the catch below does not wrap it a second time.
			throw e;
		} catch (Exception e) {
			logger.error("failed to instantiate " + className, e);
			throw new IllegalArgumentException("failed to instantiate " + className + ": " + e);
		}
	}

	public String toString() {
		Object obj = getUserObject();
		if (obj instanceof RemoteFile) {
			RemoteFile file = (RemoteFile) obj;
			if (file.isRoot())
				return file.getAbsolutePath();
			return file.getName();
		}
		// Placeholders and other objects show their own text, and a null object shows "".
		return obj == null ? "" : obj.toString();
	}
}
