package ciss.phase_viewer.scripting;

import java.io.File;

/**
 * A script file of a job and its type. The type names the ScriptExecScript that runs it ("bsh":
 * BeanShell scripts run by the viewer in interpreter mode; "bat": Windows batch files).
 */
public class ScriptWrapper {

    /**
     * Each type here needs a matching case in ExecScriptCreator.getScriptExecScriptFor, which
     * returns null for any other type.
     */
    public static final String[] REGISTERED_SCRIPT_TYPE = {"bsh", "bat"};

    private String path;
    private String type;

    public ScriptWrapper(String path, String type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    /**
     * The type of a script from its file name: the extension, "" when there is none.
     */
    public static String getTypeFromFile(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Only the last dot of the file name counts, so "/a/run.bsh" gives "bsh", "x.tar.gz" gives
        // "gz", "run" gives "" and ".bashrc" gives "bashrc".
        return (dot < 0) ? "" : name.substring(dot + 1);
    }
}
