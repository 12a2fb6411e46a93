package ciss.phase_viewer.scripting.scriptexecscripts;

import ciss.phase_viewer.scripting.ScriptWrapper;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * Writes the script-exec script (the script that runs a job's scripts on the host) with the
 * ScriptExecScript of the scripts' type.
 */
public class ExecScriptCreator {
    private static Logger logger = Logger.getLogger(ExecScriptCreator.class.getName());

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private ExecScriptCreator() {
    }

    /**
     * @return the ScriptExecScript for the type, or null when the type is not registered.
     */
    private static ScriptExecScript getScriptExecScriptFor(String type) {
        // A new instance is made on every call. The type strings must match
        // ScriptWrapper.REGISTERED_SCRIPT_TYPE.
        if ("bsh".equals(type)) return new BshExecScript();
        if ("bat".equals(type)) return new BatExecScript();
        logger.error("no script-exec script for type: " + type);
        return null;
    }

    /**
     * Writes the script-exec script for the scripts into a new temporary directory, under the
     * name the ScriptExecScript gives for the host.
     *
     * @return its path, or null when the type is unknown or the file cannot be written.
     */
    public static String getScriptExecScript(String type, ScriptWrapper[] scripts, HostInfo hostInfo) {
        ScriptExecScript ses = getScriptExecScriptFor(type);
        if (ses == null) return null;
        // Only bare file names are handed to the script-exec script, because their directories are
        // dropped here.
        String[] names = new String[scripts.length];
        for (int i = 0; i < scripts.length; i++) {
            names[i] = new File(scripts[i].getPath()).getName();
        }
        String text = ses.createScriptExecScript(names, hostInfo);
        FileWriter writer = null;
        try {
            // Each call gets a fresh directory, so the fixed name from the ScriptExecScript cannot
            // clash with another call's file.
            File dir = Files.createTempDirectory("scriptexec").toFile();
            File file = new File(dir, ses.getScriptExecScriptName(hostInfo));
            // deleteOnExit deletes in the reverse order of registration. Registering the directory
            // first means the file goes first and the directory is empty when its turn comes.
            dir.deleteOnExit();
            file.deleteOnExit();
            writer = new FileWriter(file);
            writer.write(text);
            // The finally block closes the writer before the caller receives the path, so the text
            // is flushed by then.
            return file.getAbsolutePath();
        } catch (IOException ioe) {
            logger.error("failed to write the script-exec script: " + ioe.getMessage());
            return null;
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * The command line that runs the script-exec script at path on the host.
     */
    public static String getScriptExecScriptExecString(String type, String path, HostInfo hostInfo) {
        // Returns null for an unknown type, the same way getScriptExecScript does.
        ScriptExecScript ses = getScriptExecScriptFor(type);
        if (ses == null) return null;
        return ses.getScriptExecScriptExecString(path, hostInfo);
    }
}
