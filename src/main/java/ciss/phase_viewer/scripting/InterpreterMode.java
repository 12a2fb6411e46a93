package ciss.phase_viewer.scripting;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Interpreter mode of the viewer ("Main interpreter_mode a.bsh b.bsh ..."): runs the BeanShell
 * scripts headless, in order and in one interpreter, with paths relative to the working
 * directory. This is what the job scripts (script_exec.sh) run on a host.
 */
public class InterpreterMode {
    private static Logger logger = Logger.getLogger(InterpreterMode.class.getName());

    private InterpreterMode() {
    }

    /**
     * @param scripts the script files (the arguments after "interpreter_mode")
     */
    public static void run(String[] scripts) {
        logger.info("interpreter mode in " + System.getProperty("user.dir"));
        ScriptUtils.runScript(scripts, new HashMap());
    }
}
