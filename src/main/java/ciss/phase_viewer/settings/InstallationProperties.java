/*
 * Properties set whose file path comes from instDir rather than the pviewer home dir, identified
 * by property type 4.
 */
package ciss.phase_viewer.settings;

import org.apache.log4j.Logger;

/**
 * A set of Properties describing the installation.
 *   
 *
 */
class InstallationProperties extends GlobalProperties{
	
	//logger
	private Logger logger = Logger.getLogger(InstallationProperties.class);

	protected InstallationProperties()
	{
		super();
	}
	
	protected void setFileName()
	{
		// The path is fixed here because the other property sets look up their own file names in
		// this set.
		fileName = instDir + FS + "install" +FS+ "install_files" +FS+ "filesv2";
	}

	
	public String getFileName()
	{
		return fileName;
	}	
	
	public int getPropertyType()
	{
		return 4;
	}
}
