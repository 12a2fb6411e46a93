package ciss.phase_viewer.scripting.scriptexecscripts;

import ciss.phase_viewer.ssh.hosts.HostInfo;

/**
 * This class must be implemented to write the script that runs
 * all the others scripts.
 *
 */
public interface ScriptExecScript {

	/**
	 * Returns the name of the script, which executes all the others
	 * 
	 * @param hostInfo host-object
	 * @return name of the script
	 */
	public abstract String getScriptExecScriptName(HostInfo hostInfo);

	/**
	 * Creates the script that runs all chase scripts
	 * 
	 * @param execScripts all scripts that must be created from a temporary-script
	 * @param hostInfo host-object
	 */
	public abstract String createScriptExecScript(String[] execScripts, HostInfo hostInfo);

	/**
	 * Creates a command line for executing the script
	 * @param scriptExecScript the script to execute
	 * @param hostInfo host-object
	 * @return a command line for executing the script
	 */
	public abstract String getScriptExecScriptExecString(String scriptExecScript,
			HostInfo hostInfo);
}
