package ciss.phase_viewer.filebrowser;

import ciss.phase_viewer.common.Utils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Helpers of the file browser.
 */
public class FileBrowserUtils {

	private static Logger logger = Logger.getLogger(FileBrowserUtils.class.getName());

	/**
	 * Opens the file in a text editor (editor true: notepad on Windows, xedit elsewhere) or in the
	 * program the desktop associates with it.
	 */
	public static void bootProgram(boolean editor, String absPath) {
		String[] cmd;
		if (editor) {
			// The editor gets the path as its single argument.
			cmd = new String[] {Utils.isWindows() ? "notepad" : "xedit", absPath};
		} else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
			try {
				Desktop.getDesktop().open(new File(absPath));
				// Desktop opens the file itself, so no command is built.
				return;
			} catch (IOException e) {
				logger.error("failed to open " + absPath + ": " + e.getMessage());
				return;
			}
		} else {
			// The "" is the window title that start expects first, so a quoted path is not taken
			// as the title.
			cmd = Utils.isWindows() ? new String[] {"cmd.exe", "/c", "start", "\"\"", absPath}
					: new String[] {"xdg-open", absPath};
		}
		logger.info("starting " + cmd[0] + " " + absPath);
		try {
			// Output is discarded and the process is not waited for.
			new ProcessBuilder(cmd).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		} catch (IOException e) {
			logger.error("failed to start " + cmd[0] + ": " + e.getMessage());
		}
	}
}
