package ciss.phase_viewer.scripting.scriptreplace;

import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.jdom.MyElement;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This class processes replacements for the script-creation.
 *
 */
public abstract class ScriptReplaceRules {

	private Logger logger = Logger.getLogger(ScriptReplaceRules.class.getName());

	/**
	 * Returns the keys that are replaced by these rules.
	 * 
	 * @return the keys
	 */
	protected abstract String[] getKeys();	

	/**
	 * Processes "normal" rules like java-location and location to the pviewer-home-dir.
	 * 
	 * @param script
	 * @param inp input-application
	 * @return script with generic-rules replaced.
	 */
	public abstract String replace(String script, Document inp);
	
	/**
	 * Processes "normal" rules like java-location and location to the pviewer-home-dir.
	 * 
	 * @param script
	 * @param inp input-application
	 * @param forVisnow
	 * @return script with generic-rules replaced.
	 */
	public abstract String replace(String script, Document inp, boolean forVisnow);

	/**
	 * Returns true if mpi is supported for the given environment and target-host, otherwise "false".
	 * 
	 * @param env
	 * @param targetHost
	 * @return boolean mpi is supported or not
	 */
	protected boolean mpiSupport(Element env, String targetHost)
	{
		// targetHost must not be null. Only the exact string "localhost" counts, not an address
		// such as 127.0.0.1.
		boolean localhost = targetHost.equals("localhost");
		boolean win		  = Utils.isWindows();
		
		boolean asms 	  = false;
		String vendor = System.getProperty("pviewer.vendor");
		// The vendor comes from the pviewer.vendor system property, for example
		// -Dpviewer.vendor=ASMS; case is ignored.
		if(vendor != null && vendor.equalsIgnoreCase("asms"))
		{
			asms = true;
		}
		
		boolean mpiSettings  = false;
		String mpidir = MyElement.decode(env.getChildTextTrim("mpidir"));
		// env must not be null. An mpidir that is empty or only whitespace counts as having no MPI
		// settings.
		if(mpidir != null && MyElement.decode(env.getChildTextTrim("mpidir")).length()>0)
		{
			mpiSettings = true;
		}
		
		//no mpi-support, if the target-host is localhost, the system is windows and ...
		if( localhost &&
			win && 
			( 
				!asms    //it isn't the asms-version
			)
		)
		{
			// Net effect: a local Windows target supports MPI only in the asms version with mpidir
			// set. Every other target always supports it.
			return false;
		}
		else if( localhost &&
				 win &&
			     !mpiSettings    //there are no mpi-settings inside the given application
				)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
