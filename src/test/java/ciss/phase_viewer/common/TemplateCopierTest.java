/*
 * Calls copyTemplate on a background thread, since it opens a chooser and returns only when that
 * chooser is answered. The test thread finds the chooser among the open windows and picks the
 * template on the event thread. It then checks the return value and that the project file holds
 * the template's bytes.
 */
package ciss.phase_viewer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * TemplateCopier copies the template chosen in its ChaseFileChooser to the project's file.
 */
public class TemplateCopierTest {

    @Test
    public void templateIsCopiedIntoTheProject() throws Exception {
        File templates = Files.createTempDirectory("templates").toFile();
        final File template = new File(templates, "Si.data");
        Files.write(template.toPath(), "template\n".getBytes());
        File project = Files.createTempDirectory("project").toFile();
        // The first argument is null, so no parent component is given. The target is nfinp.data in
        // the project folder.
        final TemplateCopier copier = new TemplateCopier(null, new File(project, "nfinp.data").getPath());
        copier.setTemplatePath(templates.getPath());
        // A one-element array lets the anonymous thread hand its result back to the test.
        final boolean[] ret = new boolean[1];
        Thread t = new Thread() {
            public void run() {
                ret[0] = copier.copyTemplate();
            }
        };
        t.start();
        final ChaseFileChooser[] chooser = new ChaseFileChooser[1];
        // Polls up to 50 times, 100 ms apart (about 5 seconds), for a showing dialog whose first
        // content component is the chooser.
        for (int i = 0; i < 50 && chooser[0] == null; i++) {
            Thread.sleep(100);
            Window[] ws = Window.getWindows();
            for (int j = 0; j < ws.length; j++) {
                if (ws[j].isShowing() && ws[j] instanceof JDialog
                    && ((JDialog) ws[j]).getContentPane().getComponent(0) instanceof ChaseFileChooser) {
                    chooser[0] = (ChaseFileChooser) ((JDialog) ws[j]).getContentPane().getComponent(0);
                }
            }
        }
        // Selection and approval run on the event thread, as Swing components require.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser[0].setSelectedFile(template);
                chooser[0].approveSelection();
            }
        });
        // join waits at most 5 seconds. If copyTemplate has not returned by then, ret[0] is still
        // false and the assertion fails.
        t.join(5000);
        assertTrue(ret[0]);
        assertEquals("template\n", new String(Files.readAllBytes(new File(project, "nfinp.data").toPath())));
    }
}
