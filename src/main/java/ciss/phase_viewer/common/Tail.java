package ciss.phase_viewer.common;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.log4j.Logger;

/**
 * Follows a local file like "tail -f": writes its content to the stream, then what is appended
 * to it, flushing after each chunk, until cancelled.
 */
public class Tail implements Runnable {
    private Logger logger = Logger.getLogger(Tail.class.getName());

    private File file;
    private OutputStream out;
    private volatile boolean cancelled = false;
    /**
     * Milliseconds to wait between checks of the file size.
     */
    private long interval = 500;

    public Tail(File file, OutputStream out) {
        this.file = file;
        this.out = out;
    }

    /** Starts following the file on its own thread. */
    public void doIt() {
        Thread thread = new Thread(this);
        // A daemon thread, so a tail that is never cancelled does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    public void cancel() {
        cancelled = true;
    }

    public void run() {
        long pos = 0;
        byte[] buf = new byte[4096];
        try {
            while (!cancelled) {
                long len = file.length();
                // If the file got shorter, it is sent again from its start.
                if (len < pos) pos = 0; // truncated: start again
                if (len > pos) {
                    // The file is reopened on each round, so it is not held open between polls.
                    RandomAccessFile raf = new RandomAccessFile(file, "r");
                    try {
                        raf.seek(pos);
                        int n;
                        // Reads up to the current end, checking cancel between chunks.
                        while (!cancelled && (n = raf.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            pos += n;
                        }
                    } finally {
                        raf.close();
                    }
                    // out is flushed but never closed here, because the caller owns it.
                    out.flush();
                }
                Thread.sleep(interval);
            }
        } catch (IOException ioe) {
            logger.error("failed to follow " + file + ": " + ioe.getMessage());
        } catch (InterruptedException ie) {
        }
    }
}
