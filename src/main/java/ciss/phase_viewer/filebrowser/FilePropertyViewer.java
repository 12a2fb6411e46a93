/*
 * An internal frame that gives each file a titled box showing its path, type, size, modification
 * time and read and write rights. The boxes are stacked vertically inside a scroll pane.
 */
package ciss.phase_viewer.filebrowser;

import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.ssh.filechooser.RemoteFile;

import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows name, path, type, size, date and access rights of the given files.
 */
public class FilePropertyViewer extends InternalFrameChase {

	/**
	 * One formatter is shared by all viewers, and the time is shown in the default time zone.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	public FilePropertyViewer(RemoteFile[] files) {
		super("properties", true, true, true, true, new Dimension(400, 250));
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// An empty array gives an empty frame, and a null array throws.
		for (int i = 0; i < files.length; i++) {
			panel.add(createPanel(files[i]));
		}
		getContentPane().add(new JScrollPane(panel));
	}

	private JPanel createPanel(RemoteFile file) {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		// The box title shows only the name, while the first row shows the full path.
		p.setBorder(BorderFactory.createTitledBorder(file.getName()));
		p.add(new MyJLabel("path    : " + file.getAbsolutePath()));
		p.add(new MyJLabel("type    : " + (file.isDirectory() ? "directory" : "file")));
		p.add(new MyJLabel("size    : " + file.length() + " bytes"));
		// lastModified is read as milliseconds since the epoch.
		p.add(new MyJLabel("modified: " + format.format(new Date(file.lastModified()))));
		p.add(new MyJLabel("readable: " + file.canRead()));
		p.add(new MyJLabel("writable: " + file.canWrite()));
		return p;
	}
}
