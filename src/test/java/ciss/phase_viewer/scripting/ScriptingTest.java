/*
 * Tests three parts of job script handling. The first test fills a script's keywords from a job
 * document, either into a copy or over the script itself. The second runs several script files in
 * one interpreter, so a variable set by one script is read by the next. The third reads and
 * rewrites a script's header block (description, input and necessary files) and copies the
 * necessary files into a project folder. That test writes into user.dir/.phase-viewer/scripts and
 * removes only what it created.
 */
package ciss.phase_viewer.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.jobcontrol.JobController;
import ciss.phase_viewer.main.Main;
import ciss.phase_viewer.scripting.scriptreplace.ScriptKeywordsReplacer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

/**
 * Job scripts: keyword replacement, interpreter mode, and the script header (description, input,
 * necessary files) of the script files.
 */
public class ScriptingTest {

    /**
     * Reads the whole file with the platform's default charset, which is the same charset the
     * tests use when they write files with getBytes().
     */
    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void keywordsAreFilledFromTheJobDocument() throws Exception {
        File dir = Files.createTempDirectory("repl").toFile();
        File script = new File(dir, "run.bsh");
        // The keywords are marked by double underscores, so the check that no "__" is left only
        // holds if the script text uses double underscores for keywords alone.
        String text = "cd __TARGETDIR__\n\"__JAVA__\" -Dpviewer.home=\"__CHASEDIR__\" -jar \"__CHASEJAR__\" x\n";
        Files.write(script.toPath(), text.getBytes());
        Element env = new Element("env");
        env.addContent(new Element("host").setText("localhost"));
        // The target folder is stored URL-encoded, and the replaced script is expected to hold it
        // decoded, as "/work/p1/".
        env.addContent(new Element("targetdir").setText("%2Fwork%2Fp1%2F"));
        // The document is built as root, then the job-control element, then env with host and
        // targetdir, which is the shape the replacer is handed here.
        Element jc = new Element(JobController.JOBCONTROL).addContent(env);
        Document doc = new Document(new Element("phase-viewer").addContent(jc));

        // With no third argument, the test expects the result in a copy named "__run.bsh" next to
        // the script, and expects the script itself unchanged.
        new ScriptKeywordsReplacer().replace(new ScriptWrapper(script.getPath(), "bsh"), doc);
        String out = read(new File(dir, "__run.bsh"));
        assertTrue(out.startsWith("cd /work/p1/\n"));
        // __JAVA__ is expected to become the java executable under the running JVM's java.home,
        // written with the platform separator.
        assertTrue(out.contains("\"" + System.getProperty("java.home") + File.separator + "bin" + File.separator + "java\""));
        assertTrue(out.contains("-Dpviewer.home=\"" + System.getProperty("pviewer.home") + "\""));
        assertFalse(out.contains("__"));
        assertEquals(text, read(script));

        // Passing true rewrites the script in place, so its new text must match the copy made by
        // the first call.
        new ScriptKeywordsReplacer().replace(new ScriptWrapper(script.getPath(), "bsh"), doc, true);
        assertEquals(out, read(script));
    }

    @Test
    public void interpreterModeRunsTheScriptsInOneInterpreter() throws Exception {
        File dir = Files.createTempDirectory("interp").toFile();
        File result = new File(dir, "result");
        Files.write(new File(dir, "a.bsh").toPath(), "x = 6 * 7;\n".getBytes());
        Files.write(new File(dir, "b.bsh").toPath(), ("w = new java.io.FileWriter(\"" + result.getPath()
            + "\"); w.write(\"\" + x); w.close();\n").getBytes());
        // The value 42 reaches the file only if b.bsh runs after a.bsh in the same interpreter,
        // because x is defined only by a.bsh.
        Main.main(new String[] {"interpreter_mode", dir + "/a.bsh", dir + "/b.bsh"});
        assertEquals("42", read(result));
    }

    @Test
    public void savedHeaderKeepsInputNecessaryFilesAndScript() throws Exception {
        // This fixed folder under user.dir is where the necessary-files entry is expected to find
        // ScriptingTest.pp. The made flag records whether this test created the folder, so that
        // cleanup removes only what it made.
        File scripts = new File(System.getProperty("user.dir"), ".phase-viewer/scripts");
        boolean made = !scripts.exists();
        scripts.mkdirs();
        File pp = new File(scripts, "ScriptingTest.pp");
        File script = File.createTempFile("scf", ".bsh");
        try {
            Files.write(pp.toPath(), "pp\n".getBytes());
            // The header sits in the script's leading block comment as BEGIN_/END_ sections, and a
            // necessary-files line of the form source->target renames the file on copy, as the
            // check on Si.pp shows.
            Files.write(script.toPath(), ("/*\nBEGIN_DESCRIPTION\nold\nEND_DESCRIPTION\nBEGIN_INPUT\n"
                + "control{\n  cpumax = 1 hour\n}\nEND_INPUT\nBEGIN_NECESSARY_FILES\nScriptingTest.pp->Si.pp\n"
                + "END_NECESSARY_FILES\n*/\nprint(1);\n").getBytes());
            InputInterface input = ScriptUtils.getInputInterfaceFrom(script.getPath());
            assertTrue(input.toString().contains("cpumax"));

            assertTrue(ScriptUtils.saveScript(script.getPath(), input, "new description\n"));
            // The description is expected back with the platform line separator in place of the
            // "\n" that was saved.
            assertEquals("new description" + System.getProperty("line.separator"),
                ScriptUtils.getDescriptionFrom(script.getPath()));
            assertEquals(input.toString(), ScriptUtils.getInputInterfaceFrom(script.getPath()).toString());
            assertEquals("print(1);", ScriptUtils.getScriptText(script.getPath()).trim());

            File target = Files.createTempDirectory("proj").toFile();
            assertTrue(ScriptUtils.copyNecessaryFiles(script.getPath(), target.getPath()));
            assertEquals("pp\n", read(new File(target, "Si.pp")));

            // only the header comment is left out of the script text
            String body = "x = 1; /* one */\ns = \"/*\";\nprint(s);\n";
            Files.write(script.toPath(), ("/*\nBEGIN_DESCRIPTION\nd\nEND_DESCRIPTION\n*/\n" + body).getBytes());
            assertEquals(body, ScriptUtils.getScriptText(script.getPath()).replace(System.getProperty("line.separator"), "\n"));
            // a failed write is reported and the old script is kept
            String before = read(script);
            // A null description is the failing case used here.
            assertFalse(ScriptUtils.saveScript(script.getPath(), input, null));
            assertEquals(before, read(script));
        } finally {
            pp.delete();
            script.delete();
            // File.delete does nothing on a folder that is not empty, so the parent is removed
            // only if nothing else is left in it.
            if (made) {
                scripts.delete();
                scripts.getParentFile().delete();
            }
        }
    }
}
