package ciss.phase_viewer.scripting.scripteditor;

import java.util.HashMap;

/**
 * Interface for Objects that want to call PviewerScripteditor.
 * getScriptPath() returns the script that needs to be opened,
 * getObjects() returns the objects belonging to it.
 *
 */
public interface ScriptEditorCaller{

    public String getScriptPath();
    
    /**
     * Raw map: this interface fixes neither the key nor the value types.
     */
    public HashMap getObjects();
}
