package ciss.phase_viewer.file;

import ciss.phase_viewer.jdom.MyElement;

import java.util.LinkedHashMap;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * One file of a project's job: a &lt;file&gt; element of the job-control document with the
 * children identifier, filename, defaultname (attribute regexp="true" when it is a pattern),
 * relative_path, upload, download, transfer and duplicate_file. Text is URL-encoded (MyElement).
 * A child that is missing takes the default of its ChaseFileInfoSpec.
 */
public class ChaseFile {
    private Logger logger = Logger.getLogger(ChaseFile.class.getName());

    // transfer: all matches of a pattern, or only the newest
    public static final String ALL = "all";

    // duplicate_file: what to do when the file already exists at the destination
    public static final String OVERWRITE = "overwrite";
    public static final String DO_NOTHING = "do_nothing";
    public static final String APPEND = "append";
    public static final String RENAME = "rename";
    public static final String RENAME_LOCAL = "rename_local";

    private Element element;
    private LinkedHashMap specs;

    public ChaseFile(Element element) {
        // Without specs, every missing child reads as "".
        this(element, new LinkedHashMap());
    }

    public ChaseFile(Element element, LinkedHashMap specs) {
        this.element = element;
        this.specs = specs;
    }

    public Element getElement() {
        return element;
    }

    /**
     * The decoded text of the child key, or the spec's default when the child is missing.
     */
    public String get(String key) {
        Element child = element.getChild(key);
        if (child == null) {
            Object spec = specs.get(key);
            // A missing child falls back to its spec's default, and a key without a spec gives "".
            return (spec instanceof ChaseFileInfoSpec) ? ((ChaseFileInfoSpec) spec).getDefault() : "";
        }
        // Text is trimmed before decoding, so leading and trailing blanks are lost.
        return MyElement.decode(child.getTextTrim());
    }

    /**
     * Sets the child key to value (encoded), adding the child when missing.
     */
    public void update(String key, String value) {
        Element child = element.getChild(key);
        if (child == null) {
            child = new Element(key);
            // A new child goes at the end of the element.
            element.addContent(child);
        }
        // Stored encoded so that get returns exactly value after decoding.
        child.setText(MyElement.encode(value));
        logger.debug("updated " + key + ": " + value);
    }

    public ChaseFileValue getIdentifier() {
        return new ChaseFileValue(get("identifier"), false);
    }

    public ChaseFileValue getDefaultName() {
        Element child = element.getChild("defaultname");
        // Only the exact attribute value "true" makes the default name a pattern.
        boolean regexp = child != null && "true".equals(child.getAttributeValue("regexp"));
        return new ChaseFileValue(get("defaultname"), regexp);
    }

    /**
     * The file name, or the default name when no file name is set.
     */
    public String getFileName() {
        String name = get("filename");
        // An empty file name, whether set or defaulted, falls back to defaultname.
        if (name.length() == 0) name = get("defaultname");
        return name;
    }

    public String getRelativePath() {
        return get("relative_path");
    }

    public String getTransfer() {
        return get("transfer");
    }

    public String getDuplicateFile() {
        return get("duplicate_file");
    }

    /**
     * @param mode "upload" or "download"
     * @return true when this file is sent in that direction.
     */
    public boolean upload_or_download(String mode) {
        // Boolean.valueOf is true only for "true" in any case, so a missing child without a spec
        // gives false.
        return Boolean.valueOf(get(mode)).booleanValue();
    }

    public String toString() {
        return get("identifier") + ": " + getFileName();
    }
}
