package ciss.phase_viewer.acviewer;

import java.io.File;
import java.util.Vector;

/**
 * The result of loading a file: its frames (AtomCoords), the file name and its directory.
 */
public class ACVData
{
	/**
	 * Kept as given, not copied.
	 */
	private Vector frames;
	private String fileName;
	private String parentDir;

	public ACVData(Vector frames, String fileName)
	{
		this.frames = frames;
		this.fileName = fileName;
		// Without a file name, the parent directory stays null.
		if ( fileName != null)
			this.parentDir = new File(fileName).getAbsoluteFile().getParent();
	}

	public String getFileName()
	{
		return fileName;
	}

	public Vector getFrames()
	{
		return frames;
	}

	public String getParentDir()
	{
		return parentDir;
	}
}
