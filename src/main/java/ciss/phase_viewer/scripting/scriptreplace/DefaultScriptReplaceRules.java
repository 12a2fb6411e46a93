package ciss.phase_viewer.scripting.scriptreplace;

import ciss.phase_viewer.jdom.MyElement;
import ciss.phase_viewer.jobcontrol.JobController;
import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.hosts.HostList;

import java.io.File;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The keywords of a job's scripts, filled from the job-control document's
 * &lt;JOBCONTROL&gt;&lt;env&gt; (host, targetdir, mpidir) and the host's entry in HostList.
 * The host properties "java", "pviewer_home" and "jar" give the viewer's installation there; by
 * default it is this viewer's own (same paths on the host).
 */
public class DefaultScriptReplaceRules extends ScriptReplaceRules {
    private Logger logger = Logger.getLogger(DefaultScriptReplaceRules.class.getName());

    public static final String TARGETDIR = "__TARGETDIR__";
    public static final String JAVA = "__JAVA__";
    public static final String CHASEDIR = "__CHASEDIR__";
    public static final String CHASEJAR = "__CHASEJAR__";
    public static final String MPIDIR = "__MPIDIR__";

    /**
     * The keys are replaced in this order. No key contains another, so the order does not change
     * how the keys themselves match.
     */
    protected String[] getKeys() {
        return new String[] {TARGETDIR, JAVA, CHASEDIR, CHASEJAR, MPIDIR};
    }

    public String replace(String script, Document inp) {
        return replace(script, inp, false);
    }

    /**
     * forVisnow marks the script-exec script, which is run on the host itself; it gets the same
     * keywords as the job's scripts.
     */
    public String replace(String script, Document inp, boolean forVisnow) {
        Element env = getEnv(inp);
        String hostName = MyElement.decode(env.getChildTextTrim("host"));
        // An empty host name means the local machine.
        if (hostName.length() == 0) hostName = "localhost";
        // host is null when the name is not in the host list. getValue then uses this viewer's own
        // paths.
        HostInfo host = HostList.getHostList().getHostInfo(hostName);
        String[] keys = getKeys();
        for (int i = 0; i < keys.length; i++) {
            String value = getValue(keys[i], env, host, hostName);
            logger.debug(keys[i] + " -> " + value);
            // Every occurrence is replaced as literal text, not as a regular expression.
            script = script.replace(keys[i], value);
        }
        return script;
    }

    private Element getEnv(Document inp) {
        Element env = null;
        if (inp != null && inp.hasRootElement()) {
            Element jc = inp.getRootElement().getChild(JobController.JOBCONTROL);
            if (jc != null) env = jc.getChild("env");
        }
        // A missing document, root, JOBCONTROL or env element gives an empty env. The child
        // lookups below then find nothing instead of hitting null.
        return (env == null) ? new Element("env") : env;
    }

    private String getValue(String key, Element env, HostInfo host, String hostName) {
        if (key.equals(TARGETDIR)) return MyElement.decode(env.getChildTextTrim("targetdir"));
        if (key.equals(MPIDIR)) {
            // __MPIDIR__ becomes "" whenever mpiSupport is false for this env and host.
            return mpiSupport(env, hostName) ? MyElement.decode(env.getChildTextTrim("mpidir")) : "";
        }
        String prop = null;
        if (key.equals(JAVA)) prop = "java";
        else if (key.equals(CHASEDIR)) prop = "pviewer_home";
        else if (key.equals(CHASEJAR)) prop = "jar";
        // A host property that is missing, empty or blank counts as unset and falls back to the
        // local value.
        String value = (host == null) ? null : host.getProperty(prop);
        if (value != null && value.trim().length() != 0) return value.trim();
        if (key.equals(JAVA)) {
            // Example: with java.home set to /opt/jre this gives /opt/jre/bin/java, which is a
            // path on this machine.
            return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        }
        // Uses pviewer.home when that property is set, otherwise the working directory.
        if (key.equals(CHASEDIR)) return System.getProperty("pviewer.home", System.getProperty("user.dir"));
        // Only __CHASEJAR__ reaches this line.
        return getJarPath();
    }

    /**
     * The jar (or class directory) this viewer runs from.
     */
    private String getJarPath() {
        try {
            // The location is a jar file or a class directory. Converting through URI decodes
            // escapes such as %20 in the path.
            return new File(DefaultScriptReplaceRules.class.getProtectionDomain().getCodeSource().getLocation()
                .toURI()).getAbsolutePath();
        } catch (Exception exc) {
            logger.error("cannot find the viewer's jar: " + exc);
            // When the jar cannot be found, the keyword is replaced by "".
            return "";
        }
    }
}
