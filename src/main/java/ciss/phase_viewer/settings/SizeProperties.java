package ciss.phase_viewer.settings;

/**
 * A set of Properties for the size of paramter-elements.
 *   
 *
 */
class SizeProperties extends GlobalProperties{
	
	
	protected SizeProperties(InstallationProperties installation)
	{
		super(installation);
	}
	
	protected void setFileName()
	{
		fileName = pviewerHomeDir + FS +
					installation.getProperty("sizeinfo");
	}
	

	public String getFileName()
	{
		return fileName;
	}	
	
	public int getPropertyType()
	{
		// Code 2. Like ElementProperties, this set is built without a second Properties argument.
		return 2;
	}

}
