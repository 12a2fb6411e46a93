package ciss.phase_viewer.scripting.scriptexecscripts;

import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class writes the script to run all generated scripts to a windows machine
 * using a .bat file.
 * 
 */
public class BatExecScript implements ScriptExecScript{

	// logging
	private Logger logger = Logger.getLogger(BatExecScript.class.getName());

	//properties
	private GlobalProperties props = PropertiesManager
			.getGlobalProperties(0);


	/** 
	 * Returns the name of the script, which executes all the others
	 */
	public String getScriptExecScriptName(HostInfo hostInfo)
	{
		return "script_exec.bat";
	}
	/**
	 * Creates a script including all execScripts.
	 */
	public String createScriptExecScript(String[] execScripts, HostInfo hostInfo)
	{
		if(execScripts == null || execScripts.length == 0)
			return "";

		//rename the scripts for temporary
		String[] tmpscripts = new String[execScripts.length];
		for(int i=0; i<tmpscripts.length; i++)
		{
			// Each script is called by a "__"-prefixed name, so "a.txt" becomes "__a.txt". The
			// temporary copies must exist under that name in the target directory.
			tmpscripts[i] = "__"+execScripts[i];
		}

		String ret = "REM script execution script for the windows batch file, created by PHASE-Viewer"+System.getProperty("line.separator");
		// __TARGETDIR__ is a placeholder and must be replaced before the batch file can run.
		ret += "cd __TARGETDIR__"+System.getProperty("line.separator");

		// "call" returns control to this file after each script, so later lines, including the
		// deletes, still run.
		String call = "call ";
		for(int i=0; i<tmpscripts.length; i++)
		{
			ret += call+ tmpscripts[i] + System.getProperty("line.separator");
		}

		//try to delete the temporary scripts
		String remove = props.getProperty("scripting_remove_tmpfiles");
		// Only "true" in any case turns deletion on. Any other value, or a missing property, keeps
		// the files.
		boolean rem = new Boolean(remove).booleanValue();
		if(rem)
		{
			Vector unique = Utils.removeDupli(tmpscripts);
			if(unique != null)
			{
				for(int i=0; i<unique.size(); i++)
				{
					ret += "del " + unique.get(i) + System.getProperty("line.separator");
				}
			}
			// This must match getScriptExecScriptName so the file deletes itself as its last step.
			ret += "del script_exec.bat"+System.getProperty("line.separator");
		}

		return ret;
	}


	public String getScriptExecScriptExecString(String scriptExecScript,
												HostInfo hostInfo) 
	{
		// The quotes allow paths with spaces. All output goes to a file named Log in the working
		// directory.
		return "\"" + scriptExecScript + "\" > Log";
	}
}
