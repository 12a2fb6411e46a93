package ciss.phase_viewer.scripting.scriptexecscripts;

import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class writes the script to run all generated scripts to a unix machine
 * using a shell file, or to a local windows machine using a .bat file.
 * 
 *
 */
public class BshExecScript implements ScriptExecScript{

	// logging
	private Logger logger = Logger.getLogger(BshExecScript.class.getName());
	
	//properties
	private GlobalProperties props = PropertiesManager
			.getGlobalProperties(0);

	/**
	 * Returns the name of the script, which executes all the others
	 */
	public String getScriptExecScriptName(HostInfo hostInfo)
	{
		// Only a local Windows host gets a batch file; every remote host gets a shell script.
		// hostInfo must not be null.
		if(hostInfo.isLocalHost() && System.getProperty("os.name").toLowerCase().startsWith("windows"))
			return "script_exec.bat";
		else
			return "script_exec.sh";
	}
	/**
	 * Creates a script including all execScripts.
	 */
	public String createScriptExecScript(String[] execScripts, HostInfo hostInfo)
	{
		if(execScripts == null || execScripts.length == 0)
			return "";

		// This uses the same test as getScriptExecScriptName, so the content always matches the
		// file extension.
		if(hostInfo.isLocalHost() && System.getProperty("os.name").toLowerCase().startsWith("windows"))
			return getBat(execScripts);
		else
			return getSh(execScripts);
	}

	private String getBat(String[] execScripts)
	{
		String[] tmpscripts = new String[execScripts.length];
		for(int i=0; i<tmpscripts.length; i++)
		{
			tmpscripts[i] = "__"+execScripts[i];
		}

		// __TARGETDIR__, __JAVA__, __CHASEDIR__ and __CHASEJAR__ are placeholders and must be
		// replaced before this runs.
		String ret = "cd __TARGETDIR__"+System.getProperty("line.separator");
		//run all temporary scripts in one interpreter_mode call
		ret += "\"__JAVA__\" -Dpviewer.home=\"__CHASEDIR__\" -jar \"__CHASEJAR__\" interpreter_mode ";

		for(int i=0; i<tmpscripts.length; i++)
		{
			// Each name gets a leading space and is not quoted, so script names must not contain
			// spaces.
			ret +=" "+tmpscripts[i];
		}

		ret +=System.getProperty("line.separator");

		//try to delete the temporary scripts
		String remove = props.getProperty("scripting_remove_tmpfiles");
		// Only "true" in any case enables deletion; null or other values keep the temporary files.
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
			ret += "del script_exec.bat"+System.getProperty("line.separator");
		}



		return ret;
	}

	private String getSh(String[] execScripts)
	{

		String[] tmpscripts = new String[execScripts.length];
		for(int i=0; i<tmpscripts.length; i++)
		{
			tmpscripts[i] = "__"+execScripts[i];
		}

		// This uses "\n" rather than line.separator because sh reads the file, even when it is
		// built on Windows.
		String ret = "#!/bin/sh\n";
		ret += "cd __TARGETDIR__\n";
		//run all temporary scripts in one interpreter_mode call
		ret += "\"__JAVA__\" -Dpviewer.home=\"__CHASEDIR__\" -jar \"__CHASEJAR__\" interpreter_mode ";
		
		for(int i=0; i<tmpscripts.length; i++)
		{
			ret +=" "+tmpscripts[i];
		}

		ret +="\n";

		//try to delete the temporary scripts
		String remove = props.getProperty("scripting_remove_tmpfiles");
		boolean rem = new Boolean(remove).booleanValue();
		if(rem)
		{
			Vector unique = Utils.removeDupli(tmpscripts);
			if(unique != null)
			{
				for(int i=0; i<unique.size(); i++)
				{
					// -f keeps rm quiet if a file is already gone. "./" stops a name starting with
					// "-" being read as an option.
					ret += "rm -f ./" + unique.get(i) + "\n";
				}
			}
			// The script removes itself last; this name must match getScriptExecScriptName.
			ret += "rm -f ./script_exec.sh\n";
		}

		return ret;

	}
	public String getScriptExecScriptExecString(String scriptExecScript,
												HostInfo hostInfo) 
	{
		// Only the batch variant is quoted and redirected to Log. The shell script path is
		// returned unchanged.
		if(hostInfo.isLocalHost() && System.getProperty("os.name").toLowerCase().startsWith("windows"))
			return "\"" + scriptExecScript + "\">Log";
		else
			return scriptExecScript;
	}
}
