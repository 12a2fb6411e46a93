package ciss.phase_viewer.filebrowser;

/**
 * Transfer actions for the tree; upload and download are skipped when no transfer is set.
 */
public interface FileTransfer {

	/**
	 * uploads 
	 */
	void uploadFiles();

	/**
	 * downloads 
	 */
	void downloadFiles();

	/**
	 * downloads to tmp file
	 */
	void downloadToTmpFile();

	/**
	 * whether connected or not
	 * @return boolean
	 */
	boolean isConnected();
}
