package ciss.phase_viewer.filebrowser;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keys of a FileBrowserTree: Enter opens in the editor, Delete deletes, F2 renames, F5 reloads,
 * Ctrl+N makes a new file, Ctrl+Shift+N a new directory, Alt+Enter shows the properties, Ctrl+U
 * uploads and Ctrl+D downloads.
 */
class KeyListenerTree extends KeyAdapter {

	private FileBrowserTree browser;

	KeyListenerTree(FileBrowserTree browser) {
		this.browser = browser;
	}

	public void keyPressed(KeyEvent e) {
		int code = e.getKeyCode();
		// Alt+Enter has to be tested before plain Enter, which would also match it and open the
		// editor instead of the properties.
		if (code == KeyEvent.VK_ENTER && e.isAltDown()) {
			browser.bootFilePropertyViewer();
		} else if (code == KeyEvent.VK_ENTER) {
			browser.bootProgram(true);
		} else if (code == KeyEvent.VK_DELETE) {
			browser.deleteSelectedFiles();
		} else if (code == KeyEvent.VK_F2) {
			browser.rename();
		} else if (code == KeyEvent.VK_F5) {
			browser.reload();
		} else if (code == KeyEvent.VK_N && e.isControlDown() && e.isShiftDown()) {
			browser.mkdir();
		} else if (code == KeyEvent.VK_N && e.isControlDown()) {
			browser.createNewFile();
		} else if (code == KeyEvent.VK_U && e.isControlDown()) {
			browser.uploadFiles();
		} else if (code == KeyEvent.VK_D && e.isControlDown()) {
			browser.downloadFiles();
		} else {
			return;
		}
		// Only the keys handled above are consumed; any other key reaches the tree's own key
		// bindings unchanged.
		e.consume();
	}
}
