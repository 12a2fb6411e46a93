package ciss.phase_viewer.jdom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Reads and writes JDOM documents. Text stays as it is in the file: MyElement decodes it.
 */
public class XMLUtils {

    private static Logger logger = Logger.getLogger(XMLUtils.class.getName());

    /** The document at url, or null if it can't be read. */
    public static Document getDocumentFromURL(URL url) {
        try {
            // Errors are only logged, so callers must check for null.
            return new SAXBuilder().build(url);
        } catch (JDOMException e) {
            logger.error("could not parse " + url, e);
        } catch (IOException e) {
            logger.error("could not read " + url, e);
        }
        return null;
    }

    /** The document in file, or null if it can't be read. */
    public static Document getDocumentFromFile(File file) {
        try {
            // Errors are only logged, so callers must check for null.
            return new SAXBuilder().build(file);
        } catch (JDOMException e) {
            logger.error("could not parse " + file, e);
        } catch (IOException e) {
            logger.error("could not read " + file, e);
        }
        return null;
    }

    public static boolean saveDocumentTo(Document doc, File file) {
        // file must not be null.
        return saveDocumentTo(doc, file.getPath());
    }

    /** Writes the document to path; false if it can't be written. */
    public static boolean saveDocumentTo(Document doc, String path) {
        OutputStream out = null;
        try {
            // Opening the stream truncates an existing file, so a write that fails part way leaves
            // it incomplete.
            out = new FileOutputStream(path);
            // Pretty format re-indents and trims text, so whitespace read from the file is not
            // written back as it was.
            new XMLOutputter(Format.getPrettyFormat()).output(doc, out);
            return true;
        } catch (IOException e) {
            logger.error("could not write " + path, e);
            return false;
        } finally {
            try {
                // A failure on close is ignored, and the value already returned stands.
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
