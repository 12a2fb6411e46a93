package ciss.phase_viewer.common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * File copies that the program once left to an external copy command.
 */
public class ExternalProgramExecuter {

    /** Copies a text file line by line, writing this platform's line separators. */
    public static void copy(String from, String to) throws IOException {
        // Reader and writer use the platform's default charset.
        BufferedReader in = new BufferedReader(new FileReader(from));
        PrintWriter out = new PrintWriter(new FileWriter(to));
        try {
            String line;
            // readLine drops \n or \r\n and println writes line.separator, so line ends are
            // converted and a missing final newline is added.
            while ((line = in.readLine()) != null) {
                out.println(line);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** Copies a file byte for byte, replacing the target. */
    public static void copyBinary(String from, String to) throws IOException {
        // The target is overwritten; a missing source throws.
        Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
    }
}
