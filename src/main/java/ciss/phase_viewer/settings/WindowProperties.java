package ciss.phase_viewer.settings;

import org.apache.log4j.Logger;

/**
 * These properties are used to set the font, color and size of different elements
 * based on the current operationg system.
 *  
 *
 */
class WindowProperties extends GlobalProperties{

	/** logging */
	private Logger logger = Logger.getLogger(WindowProperties.class.getName());
	
	/**
	 * Creates new properties.
	 * @param inst
	 */
	public WindowProperties(InstallationProperties inst) 
	{
		super(inst);
	}
	/**
	 * Uses the file named by the installation property "windows" inside the
	 * pviewer home dir, or "windows.properties" if it is not set
	 */
	protected void setFileName()
	{ 
		String win = installation.getProperty("windows");
		// A missing "windows" key falls back to "windows.properties", so the file name never ends
		// in "null".
		if(win == null)
		{
			win = "windows.properties";
		}
		fileName = pviewerHomeDir +
					GlobalProperties.FS + 
					win;
	}
	
	public int getPropertyType()
	{
		// Code 6 must differ from the other sets' codes listed in ACVProperties.
		return 6;
	}
	
	public String getFileName()
	{
		return fileName;
	}

}
