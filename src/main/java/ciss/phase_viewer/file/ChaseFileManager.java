/*
 * Keeps the list of files a job uses, both as ChaseFile objects and as file elements inside the
 * fileinfo element of the project's job control document. At construction it reads the spec XML,
 * picks the fileinfo block named by getName, and keeps that block's file elements as templates and
 * its fileinfospec children as specs keyed by name. readJobControlDocument then binds the live
 * fileinfo element and wraps its files. Lookups match ident against each entry's identifier as a
 * regular expression, and several create an entry from the first matching template when none
 * exists. setProjectInfo must come before any save, which runs the subclass's saveSub and then
 * writes the job control file.
 */
package ciss.phase_viewer.file;

import ciss.phase_viewer.jdom.XMLUtils;
import ciss.phase_viewer.jobcontrol.JobController;
import ciss.phase_viewer.jobcontrol.JobControllerElement;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.hosts.HostList;

import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public abstract class ChaseFileManager implements JobControllerElement {
    private Logger logger = Logger.getLogger(ChaseFileManager.class.getName());
    protected File fileSpecFile = null; // for local file
    /**
     * URL of the spec XML, which parseSpecFile reads once during construction.
     */
    protected URL specFile = null;
    /**
     * The fileinfo element of the job control document, set by readJobControlDocument; every add
     * and remove edits its children so the XML stays in step with file_vector.
     */
    protected Element fileInf;
    protected HostInfo hostInfo = null;

    /**
     * Obtained in setProjectInfo and written out by saveFileInfo.
     */
    protected Document fileInfoDocument;
    protected ProjectInfo projectInfo = null;

    public static String BASEDIR = "basedir";
    public static String BLOCK = "block";

    /**
     * Template file elements from the chosen fileinfo block of the spec, in document order; stays
     * null if parsing stops early. The identifier text of each one is used as a regular
     * expression.
     */
    protected Element file_templates[] = null;
    /**
     * ChaseFile entries in the same order as the file elements under fileInf; matching and removal
     * scan it from front to back.
     */
    protected Vector file_vector = new Vector();

    // <fileinfospec>
    //   <chasefileinfospec>         (array)
    protected LinkedHashMap chaseFileInfoSpec = new LinkedHashMap();
    /**
     * Returned by getOutputDir; empty by default.
     */
    protected String outputDirectory = "";

    public ChaseFileManager(HostInfo hostInfo, URL specFile, File fileSpecFile) {
        this.hostInfo = hostInfo;
        this.specFile = specFile;
        this.fileSpecFile = fileSpecFile;
        if (fileSpecFile != null)
            logger.debug("specFile: " + specFile.toString() + " fileSpecFile: " + fileSpecFile.getAbsolutePath());
        // parseSpecFile calls the abstract getName before any subclass field initializer has run,
        // so getName should not depend on subclass instance fields.
        parseSpecFile();
    }

    public void setFileSpecFile(File fileSpecFile) {
        this.fileSpecFile = fileSpecFile;
    }

    /**
     * for ChaseFileManager that uses local files...
     */
    public ChaseFileManager(URL specFile, File fileSpecFile) {
        // Uses the host entry named localhost from the shared host list.
        this(HostList.getHostList().getHostInfo("localhost"), specFile, fileSpecFile);
    }

    /**
     * On any early return file_templates stays null and the spec map stays empty.
     */
    private void parseSpecFile() {
        Document document = XMLUtils.getDocumentFromURL(specFile);
        Element fileinf = null;
        if (document == null) {
            logger.fatal("FATAL ERROR invalid fileinfo file");
            return;
        }

        Element rootElement = document.getRootElement();
        if (rootElement == null) {
            logger.fatal("FATAL ERROR invalid fileinfo file");
            return;
        }

        List fileinfos = rootElement.getChildren("fileinfo");
        if (fileinfos == null || fileinfos.size() == 0) {
            logger.fatal("no fileinfos in: " + specFile.toString());
            return;
        }
        for (int i = 0; i < fileinfos.size(); i++) {
            Element finfo = (Element) fileinfos.get(i);

            // A single fileinfo without a fileinfoname attribute abandons the whole parse, even if
            // a matching block was already seen.
            Attribute att = finfo.getAttribute("fileinfoname");
            if (att == null) {
                logger.fatal("invalid fileinfo.");
                return;
            }

            // There is no break, so if several blocks share the name, the last one wins.
            if (att.getValue().equals( getName())) {
                fileinf = finfo;
            }
        }

        if(fileinf == null){
            logger.fatal("couldn't find an appropriate file info.");
            return;
        }

        Element fispec = fileinf.getChild("fileinfospec");
        List fispecList = fispec.getChildren();
        for (int i = 0; i < fispecList.size(); i++) {
            Element ele = (Element) fispecList.get(i);
            ChaseFileInfoSpec cfispec = new ChaseFileInfoSpec(ele);
            // A spec whose name repeats replaces the earlier value, while the LinkedHashMap keeps
            // the first one's position in iteration order.
            chaseFileInfoSpec.put(cfispec.getName(), cfispec);
        }

        List li = fileinf.getChildren("file");

        file_templates = new Element[li.size()];
        for (int i = 0; i < li.size(); i++) {
            file_templates[i] = (Element) li.get(i);
        }
    }

    public ChaseFileInfoSpec[] getFileInfoSpecs() {
        Collection col = chaseFileInfoSpec.values();
        ChaseFileInfoSpec[] specs = new ChaseFileInfoSpec[col.size()];
        col.toArray(specs);
        return specs;
    }

    public ChaseFileInfoSpec getFileInfoSpec(Object key) {
        Object obj = chaseFileInfoSpec.get(key);
        if (obj instanceof ChaseFileInfoSpec) {
            return (ChaseFileInfoSpec) obj;
        }
        else return null;
    }

    public void setProjectInfo(ProjectInfo projectInfo) {
        this.projectInfo = projectInfo;
        logger.debug("at setProjectInfo");
        // The document must be in place before the save below, which writes it to the project
        // directory.
        fileInfoDocument = JobController.getJobControlDocument(projectInfo, this);
        logger.debug("got fileInfoDocument...");
        // This is a reference comparison: the project's document is replaced only when a different
        // object came back.
        if (fileInfoDocument != projectInfo.getProjectPropertyDocument())
            projectInfo.setProjectPropertyDocument(fileInfoDocument);
        else {
            logger.debug("fileTransferDocument == projectInfo.getProjectPropertyDocument()");
        }
        save();
    }


    public ProjectInfo getProjectInfo() {
        return projectInfo;
    }

    /**
     * Returns the first entry in file_vector order whose stored identifier, used as a regular
     * expression, matches the whole of ident; for example, identifier band.* matches band_3 but
     * not xband. A blank or null fname skips the filename test; otherwise fname must equal
     * getFileName exactly.
     */
    private ChaseFile findFile(String ident, String fname) {

        boolean useFname = true;
        if (fname == null || fname.trim().length() == 0) {
            useFname = false;
        }

        for (int i = 0; i < file_vector.size(); i++) {
            ChaseFile cfi = (ChaseFile) file_vector.get(i);
            if (useFname == false) {
                if (ident.matches(cfi.getIdentifier().getValue())) {
                    return cfi;
                }
            }
            else {
                if (ident.matches(cfi.getIdentifier().getValue()) && fname.equals(cfi.getFileName())) {
                    return cfi;
                }
            }
        }
        return null;
    }

    /**
     * Wraps element without the spec map and appends it to fileInf, which must already have been
     * set by readJobControlDocument.
     */
    public ChaseFile addFile(Element element) {
        ChaseFile cfi = new ChaseFile(element);
        fileInf.addContent(element);
        file_vector.addElement(cfi);
        return cfi;
    }

    /**
     * Clones the first template whose identifier pattern matches ident, so the template itself
     * stays untouched for later calls. If both key and value are given, the clone's child named
     * key gets value as its text, and that child must exist. Returns null and adds nothing when no
     * template matches.
     */
    public ChaseFile addFileByKey(String ident, String key, String value) {
        for (int i = 0; i < file_templates.length; i++) {
            String ide = file_templates[i].getChildTextTrim("identifier");
            if (ident.matches(ide)) {
                logger.debug("at addFileByKey. ident: " + ident + " key: " + key + " value: " + value);
                Element elem = (Element) file_templates[i].clone();
                if (key != null && value != null) {
                    elem.getChild(key).setText(value);
                }
                fileInf.addContent(elem);
                ChaseFile cfi = new ChaseFile(elem, chaseFileInfoSpec);
                file_vector.addElement(cfi);
                return cfi;
            }
        }
        return null;
    }

    /**
     * Uses the same template search as addFileByKey, then sets relative_path and filename through
     * ChaseFile.update once the clone is in fileInf.
     */
    public ChaseFile addFile(String relative_path, String ident, String filename) {
        for (int i = 0; i < file_templates.length; i++) {
            String ide = file_templates[i].getChildTextTrim("identifier");
            if (ident.matches(ide)) {
                Element elem = (Element) file_templates[i].clone();
                fileInf.addContent(elem);
                ChaseFile cfi = new ChaseFile(elem, chaseFileInfoSpec);
                cfi.update("relative_path", relative_path);
                cfi.update("filename", filename);
                file_vector.addElement(cfi);
                return cfi;
            }
        }
        return null;
    }

    public ChaseFile addFileAt(int ind, String relative_path, String ident, String filename) {
        for (int i = 0; i < file_templates.length; i++) {
            String ide = file_templates[i].getChildTextTrim("identifier");
            if (ident.matches(ide)) {
                Element elem = (Element) file_templates[i].clone();
                // The element goes before the one of the entry now at ind, as the entry goes into
                // file_vector; a negative or past-the-end ind appends to both.
                if (ind >= file_vector.size() || ind < 0) fileInf.addContent(elem);
                else fileInf.addContent(fileInf.indexOf(((ChaseFile) file_vector.get(ind)).getElement()), elem);
                ChaseFile cfi = new ChaseFile(elem, chaseFileInfoSpec);
                cfi.update("relative_path", relative_path);
                cfi.update("filename", filename);
                // This repeats the test above, and file_vector has not changed in between, so the
                // list and the XML insert at matching positions; for example, ind 1 with entries
                // [a, b] gives [a, new, b].
                if (ind >= file_vector.size() || ind < 0) {
                    file_vector.add(cfi);
                }
                else {
                    file_vector.add(ind, cfi);
                }
                return cfi;
            }
        }
        return null;
    }

    /**
     * A missing entry is created from a template with key set to val; fname only narrows the
     * search and is not written to the new entry. Nothing is saved here.
     */
    public void updateFile(String ident, String fname, String key, String val) {
        ChaseFile cfi = findFile(ident, fname);
        if (cfi == null) {
            addFileByKey(ident, key, val);
        }
        else {
            cfi.update(key, val);
        }
    }

    public void updateFile(String ident, String fname, String key, boolean b) {
        // Stored as the text true or false.
        String val = Boolean.toString(b);
        updateFile(ident, fname, key, val);
    }

    /**
     * Without a file name, the first entry whose identifier matches is updated.
     */
    public void updateFile(String ident, String key, String val) {
        updateFile(ident, null, key, val);
    }

    public void updateFile(String ident, String key, boolean b) {
        String val = Boolean.toString(b);
        updateFile(ident, key, val);
    }

    /**
     * Compares by reference, removes only the first such entry and detaches its element from
     * fileInf so the document loses it too; an object not in the list is ignored.
     */
    public void removeFile(Object file) {
        Object obj;
        for (int i = 0; i < file_vector.size(); i++) {
            obj = file_vector.get(i);
            if (obj == file) {
                logger.debug("found file to remove...");
                file_vector.remove(i);
                if (file instanceof ChaseFile) {
                    ((ChaseFile) file).getElement().detach();
                }
                return;
            }
        }
    }

    /**
     * Returns every entry whose identifier pattern matches ident. When there are none, one is
     * created from a matching template and the list is scanned again; the result is null only when
     * no template matches either. Unlike getFile, the new entry is not saved.
     */
    public ChaseFile[] getFiles(String ident) {
        Vector tmp = new Vector();
        for (int i = 0; i < file_vector.size(); i++) {
            ChaseFile cf = (ChaseFile) file_vector.get(i);
            if (ident.matches(cf.getIdentifier().getValue())) {
                tmp.addElement(cf);
            }
        }
        if (tmp.size() == 0) {
            addFileByKey(ident, null, null);
            for (int i = 0; i < file_vector.size(); i++) {
                ChaseFile cf = (ChaseFile) file_vector.get(i);
                if (ident.matches(cf.getIdentifier().getValue())) {
                    tmp.addElement(cf);
                }
            }
            if (tmp.size() == 0) return null;
        }
        ChaseFile ret[] = new ChaseFile[tmp.size()];
        tmp.copyInto(ret);
        return ret;
    }

    public ChaseFile getFile(String ident) {
        for (int i = 0; i < file_vector.size(); i++) {
            ChaseFile cf = (ChaseFile) file_vector.get(i);
            if (ident.matches(cf.getIdentifier().getValue())) {
                return cf;
            }
        }
        // No entry matched, so one is created from a template and saved at once; the save runs
        // even when no template matched and null is returned.
        ChaseFile ret = addFileByKey(ident, null, null);
        save();
        return ret;
    }

    /**
     * Returns a copy, so later adds and removes don't change the array.
     */
    public ChaseFile[] getFiles() {
        ChaseFile[] ret = new ChaseFile[file_vector.size()];
        file_vector.copyInto(ret);
        return ret;
    }

    public HostInfo getHostInfo() {
        return hostInfo;
    }

    public void setHostInfo(HostInfo hostInfo) {
        this.hostInfo = hostInfo;
    }

    /**
     * saveSub runs before the job control file is written; projectInfo must already be set.
     */
    public void save() {
        saveSub();
        saveFileInfo();
    }

    abstract protected void saveSub();

    abstract protected void postInit();

    abstract protected void postRead();

    protected void saveFileInfo() {
        if (fileInfoDocument == null) {
            logger.error("fileInfoDocument is NNNNNUUUULLLLL!!!!");
        }
        // A null document is only logged and the write below still runs; projectInfo must be
        // non-null here.
        logger.debug("projectdir at this point: " + projectInfo.getProjectDirectory());
        JobController.saveJobControlFile(projectInfo.getProjectDirectory(), fileInfoDocument);
    }

    /**
     * Name of the fileinfo block to take from the spec; it is called during construction.
     */
    abstract public String getName();

    /**
     * Builds a fresh fileinfo element under the jobcontrol child from the templates that have a
     * non-blank filename or defaultname, then calls postInit. It does not set fileInf, so the add
     * methods still need readJobControlDocument.
     */
    public void initJobControlDocument(Document doc) {
        Element root = doc.getRootElement().getChild(JobController.JOBCONTROL);
        Element fileInfo = new Element("fileinfo");
        for (int i = 0; i < file_templates.length; i++) {
            String fname = file_templates[i].getChildTextTrim("filename");
            String defname = file_templates[i].getChildTextTrim("defaultname");
            // only templates with a filename or a defaultname are copied
            if (fname == null || fname.trim().length() == 0) {
                if (defname == null || defname.trim().length() == 0) {
                    continue;
                }
            }
            fileInfo.addContent((Element) file_templates[i].clone());
        }
        root.addContent(fileInfo);
        postInit();
    }

    public String getOutputDir() {
        return outputDirectory;
    }

    /**
     * Returns false when the root, jobcontrol, fileinfo or file elements are missing. fileInf is
     * bound as soon as fileinfo is found, even with no files, and postRead runs only after at
     * least one file was read. Entries are appended to file_vector without clearing it, so a
     * second call adds them again.
     */
    public boolean readJobControlDocument(Document doc) {
        boolean ret = true;
        Element root = doc.getRootElement();
        if (root == null) {
            logger.debug("no root element...");
            ret = false;
        }
        else {
            Element jobControlElement = root.getChild(JobController.JOBCONTROL);
            if (jobControlElement == null) {
                logger.debug("no jobcontrol element...");
                ret = false;
            }
            else {
                Element elem = jobControlElement.getChild("fileinfo");
                if (elem == null) {
                    logger.debug("no fileinfo...");
                    ret = false;
                }
                else {
                    fileInf = elem;
                    List files = elem.getChildren("file");
                    if (files == null || files.size() == 0) {
                        ret = false;
                    }
                    else {
                        Element file;
                        for (int i = 0; i < files.size(); i++) {
                            file = (Element) files.get(i);
                            logger.debug("ident: " + file.getChildTextTrim("identifier"));
                            file_vector.addElement(new ChaseFile(file, chaseFileInfoSpec));
                        }
                        postRead();
                    }
                }
            }
        }
        return ret;
    }

}
