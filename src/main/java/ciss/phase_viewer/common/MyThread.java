package ciss.phase_viewer.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Runs an external program on its own thread; the thread starts itself on construction. The
 * program's output is passed to the log.
 */
public class MyThread extends Thread {

    private static Logger logger = Logger.getLogger(MyThread.class.getName());

    private String command;
    private String[] envp;
    private File dir;

    public MyThread(String command) {
        this(command, "", null);
    }

    /**
     * @param env environment entries "KEY=value" separated by blanks; "" keeps this process's
     * environment
     * @param dir the working directory, or null for the current one
     */
    public MyThread(String command, String env, File dir) {
        this.command = command;
        // Entries are split on whitespace, so a value cannot contain blanks. A null envp makes
        // exec inherit this process's environment.
        this.envp = env == null || env.trim().length() == 0 ? null : env.trim().split("\\s+");
        this.dir = dir;
        // The thread starts inside the constructor, so every field it reads must be set before
        // this call.
        start();
    }

    public void run() {
        try {
            // a double-quoted part is one argument, without its quotes
            List<String> args = new ArrayList<String>();
            Matcher m = Pattern.compile("\"([^\"]*)\"|\\S+").matcher(command);
            while (m.find()) {
                args.add(m.group(1) != null ? m.group(1) : m.group());
            }
            Process p = Runtime.getRuntime().exec(args.toArray(new String[0]), envp, dir);
            // The program gets no input. Closing stdin lets a program that reads it see end of
            // file.
            p.getOutputStream().close();
            // Stdout is read to its end before stderr, so each stream is logged as one block.
            log(p.getInputStream());
            log(p.getErrorStream());
            // The exit code is only logged and never acted on.
            logger.debug(command + " exited with " + p.waitFor());
        } catch (IOException e) {
            logger.error("failed to run " + command, e);
        } catch (InterruptedException e) {
            logger.warn("interrupted: " + command);
        }
    }

    private void log(InputStream in) throws IOException {
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            // Chunks are cut at 4096 bytes, not at line ends, and decoded with the default
            // charset. One line may be split across two log entries.
            logger.info(new String(buf, 0, n).trim());
        }
        in.close();
    }
}
