package ciss.phase_viewer.jobcontrol;

import ciss.phase_viewer.scripting.ScriptWrapper;

/**
 * This interface identifies objects that contain
 * ScriptWrappers.
 *
 */
public interface DefaultScriptCreator {
    
    /**
     * This is the same array object as ScriptWrapper's, not a copy. A change to its entries is
     * seen through both names.
     */
    public static final String[] REGISTERED_SCRIPT_TYPE = 
	ciss.phase_viewer.scripting.ScriptWrapper.REGISTERED_SCRIPT_TYPE;

    /**
     * create the default script(s).
     *
     * @return true if all scripts were filled w/o errors
     */
    public boolean createDefaultScript();
    
    /**
     * gets the array of default scripts
     *
     * @return the array of default scripts
     */
    public ScriptWrapper[] getDefaultScripts();
}
