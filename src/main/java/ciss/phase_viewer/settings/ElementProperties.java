/*
 * Properties set stored in the file named by the installation key "elementinfo" in the pviewer
 * home dir, identified by property type 3.
 */
package ciss.phase_viewer.settings;

/**
 * A set of Properties for the element-information.
 *   
 *
 */
class ElementProperties extends GlobalProperties{
	
	
	protected ElementProperties(InstallationProperties installation)
	{
		super(installation);
	}

	protected void setFileName()
	{
		fileName = pviewerHomeDir + FS + installation.getProperty("elementinfo");
	}
	
	public String getFileName()
	{
		return fileName;
	}	
	
	public int getPropertyType()
	{
		return 3;
	}
	
}
