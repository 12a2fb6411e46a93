package ciss.phase_viewer.scripting.scriptreplace;

import ciss.phase_viewer.scripting.ScriptWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.jdom.Document;

/**
 * Fills the keywords (__TARGETDIR__, __JAVA__, ...) of a job's script from the job-control
 * document through the ScriptReplaceRules.
 */
public class ScriptKeywordsReplacer {
    private Logger logger = Logger.getLogger(ScriptKeywordsReplacer.class.getName());

    /**
     * The rules run in this order, and each one works on the previous one's output.
     */
    private ScriptReplaceRules[] rules = {new DefaultScriptReplaceRules()};

    public ScriptKeywordsReplacer() {
    }

    /**
     * Writes the replaced script next to it as "__" + its name.
     *
     * @return the path written, or null on failure.
     */
    public String replace(ScriptWrapper script, Document doc) {
        return replace(script, doc, false);
    }

    /**
     * @param inPlace true: the script itself is rewritten (the script-exec script); false: the
     *            replaced copy "__" + name is written next to it.
     * @return the path written, or null on failure.
     */
    public String replace(ScriptWrapper script, Document doc, boolean inPlace) {
        File file = new File(script.getPath());
        // The copy goes into the script's own directory. Files.write overwrites an existing "__"
        // file there.
        File out = inPlace ? file : new File(file.getParentFile(), "__" + file.getName());
        try {
            // The script is both read and written in the platform charset.
            String text = new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
            for (int i = 0; i < rules.length; i++) {
                // inPlace is passed as forVisnow, which marks the script-exec script.
                text = rules[i].replace(text, doc, inPlace);
            }
            Files.write(out.toPath(), text.getBytes(Charset.defaultCharset()));
            return out.getPath();
        } catch (IOException ioe) {
            logger.error("failed to replace keywords of " + file + ": " + ioe.getMessage());
            return null;
        }
    }
}
