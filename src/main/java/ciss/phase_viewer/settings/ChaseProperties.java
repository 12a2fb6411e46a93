/*
 * Properties set whose file is named by the installation key "phase-viewer" inside the pviewer
 * home dir, identified by property type 0.
 */
package ciss.phase_viewer.settings;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * A set of Properties for the MainWindow.
 * 
 *
 */
class ChaseProperties extends GlobalProperties{
	
	//logger
	private Logger logger = Logger.getLogger(ChaseProperties.class);

	/**
	 * Forwards the installation set and the given Properties unchanged to the superclass.
	 */
	protected ChaseProperties(InstallationProperties installation, Properties props)
	{
		super(installation, props);
	}
	
	protected void setFileName()
	{
		fileName = pviewerHomeDir + FS + installation.getProperty("phase-viewer");
	}
	
	public String getFileName()
	{
		return fileName;
	}	
	
	public int getPropertyType()
	{
		return 0;
	}
}
