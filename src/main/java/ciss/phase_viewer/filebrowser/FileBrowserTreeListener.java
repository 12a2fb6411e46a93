package ciss.phase_viewer.filebrowser;

/**
 * FileBrowserTree calls directoryHasChanged on every selection change in its tree.
 */
public interface FileBrowserTreeListener {
	
	/**
	 * Called by other file browser components when its directory has been 
	 * changed.
	 */
	void directoryHasChanged(FileBrowserEvent fbe);
}
