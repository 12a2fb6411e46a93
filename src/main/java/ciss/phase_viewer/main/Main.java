package ciss.phase_viewer.main;

import ciss.phase_viewer.jdom.XMLUtils;
import ciss.phase_viewer.mainpanel.ChaseGUI;
import ciss.phase_viewer.scripting.ScriptUtils;

import java.util.Arrays;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdom.Document;

/**
 * Starts the program: with no arguments the main window, with "interpreter_mode" followed by
 * BeanShell files the scripts, run headless in the working directory.
 */
public class Main {

    private static Logger logger = Logger.getLogger(Main.class.getName());

    public static final String INTERPRETER_MODE = "interpreter_mode";

    public static void main(String[] args) {
        // Logging is configured from log4j.properties at the classpath root before anything logs.
        PropertyConfigurator.configure(Main.class.getResource("/log4j.properties"));
        if (args.length > 0 && args[0].equals(INTERPRETER_MODE)) {
            // All arguments after the mode are script files; the mode alone gives none. No window
            // is opened in this mode.
            String[] scripts = Arrays.copyOfRange(args, 1, args.length);
            logger.info("running " + Arrays.asList(scripts));
            ScriptUtils.runScript(scripts, new HashMap());
            return;
        }
        // The window is built on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new ChaseGUI();
            }
        });
    }

    /** The program's default properties; its root holds the version. */
    public static Document getDefaultPropertiesDocument() {
        // The name has no leading slash, so it is looked up beside Main in its package.
        return XMLUtils.getDocumentFromURL(Main.class.getResource("default_properties.xml"));
    }
}
