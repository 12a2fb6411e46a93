package ciss.phase_viewer.settings;

import org.apache.log4j.Logger;

/**
 * These properties are used to store the last opened directory of the
 * different loadBox's and the ScriptChooser so that the user does not
 * always have to navigate to the directory he wants to open.
 * 
 * These properties are stored in the pviewer home dir under the name
 * given by the installation property "last_used_dir".
 * 
 *
 */
public class LastUsedDirProperties extends GlobalProperties{

	//logging
	private Logger logger = Logger.getLogger(LastUsedDirProperties.class.getName());
	
	
	public LastUsedDirProperties(InstallationProperties installation)
	{
		super(installation);
	}
	
	protected void setFileName()
	{
		// There is no fallback name. Unlike WindowProperties, a missing "last_used_dir" entry is
		// not replaced.
		fileName = pviewerHomeDir + 
					GlobalProperties.FS + 
					installation.getProperty("last_used_dir");
	}
	

	public String getFileName()
	{
		return fileName;
	}
	
	public int getPropertyType()
	{
		// Code 5 must differ from the other sets' codes listed in ACVProperties.
		return 5;
	}
}
