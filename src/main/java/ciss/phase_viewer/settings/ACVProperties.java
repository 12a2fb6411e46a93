package ciss.phase_viewer.settings;

import java.util.Properties;

/**
 * A set of Properties for the ApplicationChooser, if available on startup.
 *   
 *
 */
class ACVProperties extends GlobalProperties{
	
	
	protected ACVProperties(InstallationProperties installation , Properties defaultProperties)
	{
		super(installation, defaultProperties);
	}
	
	protected void setFileName()
	{ 
		fileName = pviewerHomeDir + FS + installation.getProperty("acvconfig");
	}
	
	public String getFileName()
	{
		return fileName;
	}	
	
	public int getPropertyType()
	{
		// Each property set has its own code: 0 chase, 1 ACV, 2 size, 3 element, 4 installation, 5
		// last-used-dir, 6 window.
		return 1;
	}
	
}
