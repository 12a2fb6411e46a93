/*
 * Wraps a JDOM project or subproject element: init() reads its name, date, type, directory,
 * comment, editable flag, parent directory and subproject children into fields, and takes the root
 * directory from the localhost host's basedir. A root project writes its name, its directory and,
 * when blank, the current date back into the element. Subproject child elements become nested
 * ProjectInfo objects, built recursively by the same init(). Directory paths are rebuilt by
 * walking the parent elements up to the root. Setters store collaborators and then call changed(),
 * which notifies registered listeners while blocking nested rounds; update() reruns init() after
 * edits.
 */
package ciss.phase_viewer.projectbrowser;

import ciss.phase_viewer.file.ChaseFileManager;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.jdom.MyElement;
import ciss.phase_viewer.jdom.XMLUtils;
import ciss.phase_viewer.jobcontrol.DefaultScriptCreator;
import ciss.phase_viewer.outputinterface.OutputInterface;
import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.hosts.HostList;

import java.awt.Dimension;
import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class ProjectInfo implements Serializable {
    private static final long serialVersionUID = 6020378635554945716L;

    /**
     * Values for infoType. init() sets BASE for a "project" element and SUB for a "subproject"
     * element; any other element name keeps the previous value, which is BASE at first.
     */
    public static final int BASE = 1;
    public static final int SUB = 2;

    private static Logger logger = Logger.getLogger(ProjectInfo.class.getName());

    // subclass か否か
    private int infoType = BASE;
    // プロジェクトの名前
    private String name;
    // プロジェクトの日付
    private String date;
    // プロジェクトがもつ sub project の vector
    private Vector subprojects = new Vector();

    private Element element;
    private ChaseFileManager chaseFileManager;
    private ProjectBrowser parent;
    private Document doc;
    private InputInterface inputInterface;
    private OutputInterface outputInterface;
    private DataManager dm;
    private DefaultScriptCreator defaultScriptCreator;

    private String comment;

    // for each sub project.
    private boolean readProjectPropertyDoc = false;
    // base directory of this project
    private String rootDir = System.getProperty("user.home");
    // ProjectInfo holds host information.
    private HostInfo hostInfo;

    // project のタイプ
    private String projectType;

    private boolean editable = true;

    /**
     * Default size of 680 by 500. setInitialBrowserSize replaces it, and nothing in this class
     * reads it back except the getter.
     */
    private Dimension initBrowserSize = new Dimension(680, 500);

    private Class[] stdoutGUIs;
    /**
     * Keyed by class name: registerGUI stores under the component's runtime class name, and getGUI
     * looks up clazz.getName(). Looking up a superclass or interface therefore finds nothing, and
     * registering a second object of the same class replaces the first.
     */
    private HashMap guiComponents = new HashMap();

    public ProjectInfo(Element element) {
        this.element = element;
        init();
    }

    public ProjectInfo(Element element, boolean readProjectPropertyDoc) {
        this.element = element;
        this.readProjectPropertyDoc = readProjectPropertyDoc;
        init();
    }

    // /
    // / add, change, remove functions
    // /
    public void addSubProjectInfo(ProjectInfo info) {
        // Ignored on a SUB info. init() clears subprojects, so an info added here is dropped the
        // next time update() runs.
        if (infoType == BASE) subprojects.addElement(info);
    }

    // /
    // / get functions
    // /
    public ChaseFileManager getChaseFileManager() {
        logger.debug("at getChaseFileManager:");
        if (chaseFileManager == null) logger.debug("chasefilemanager is null...");
        return chaseFileManager;
    }

    public String getComment() {
        // A comment that is empty or only whitespace is reported as null.
        if (comment != null) if (comment.trim().length() == 0) return null;
        return comment;
    }

    public String getDate() {
        return date;
    }

    public DefaultScriptCreator getDefaultScriptCreator() {
        return defaultScriptCreator;
    }

    public Object getGUI(Class clazz) {
        return guiComponents.get(clazz.getName());
    }

    public HostInfo getHostInfo() {
        return hostInfo;
    }

    public int getInfoType() {
        return infoType;
    }

    public Dimension getInitialBrowserSize() {
        return initBrowserSize;
    }

    public DataManager getInputDataManager() {
        return dm;
    }

    /***************************************************************************
     * インプットをつくるクラス.
     */
    public InputInterface getInputInterface() {
        return inputInterface;
    }

    public OutputInterface getOutputInterface() {
        return outputInterface;
    }

    public ProjectBrowser getParent() {
        return parent;
    }

    public String getParentDir() {
        return parentDir;
    }

    /**
     * Collects this project's name, then each ancestor's decoded name, stopping before the first
     * ancestor whose type is "root". It emits them outermost first, each followed by the
     * delimiter. Example: root > "a" > "b" (this) gives the vector [b, a] and returns "a/b/".
     * Every ancestor below the root needs a type child, because equals is called on its text.
     */
    private String getPathFromElement(String delimiter) {
        // get subproject directory (relative path from the root path)
        Element parent = element;
        String dir = "";
        Vector vector = new Vector();
        vector.addElement(getProjectName());
        while ((parent = parent.getParentElement()) != null) {
            if (parent.getChildTextTrim("type").equals("root")) break;
            vector.addElement(MyElement.decode(parent.getChildTextTrim("name")));
        }
        for (int i = vector.size() - 1; i >= 0; i--) {
            dir += vector.get(i) + delimiter;
        }
        return dir;
    }

    public URL getProjectDescriptionURL() {
        return projectdescriptionURL;
    }

    /***************************************************************************
     * absolute directory of project path.
     * 
     * @return absolute directory of project path
     */
    public String getProjectDirectory() {
        // A root project returns rootDir unchanged. Any other project appends the relative path,
        // which ends in a separator: rootDir "/home/u" and path "a/b/" give "/home/u/a/b/".
        if (isRoot()) return rootDir;
        String dir = getPathFromElement(System.getProperty("file.separator"));
        logger.debug("ProjectDirectory: " + dir);
        return rootDir + System.getProperty("file.separator") + dir;
    }

    public Element getProjectElement() {
        return element;
    }

    public String getProjectName() {
        return name;
    }

    public Document getProjectPropertyDocument() {
        return doc;
    }

    public String getProjectType() {
        return projectType;
    }

    public Class[] getStdoutGUIs() {
        return stdoutGUIs;
    }

    public Vector getSubProjects() {
        return subprojects;
    }

    /***************************************************************************
     * target directory in the specified host Calculations and other analysis
     * need be run or executed on this directory.
     * 
     * @return target directory.
     */
    public String getTargetDirectory() {
        return targetDir;
    }

    /**
     * Member Functions : for recursive info.
     * 
     */
    private void init() {

        // Runs on every init(), so update() puts hostInfo back to localhost even after setHostInfo
        // chose another host.
        hostInfo = HostList.getHostList().getHostInfo("localhost");
        String bdir = hostInfo.getProperty("basedir");
        // basedir is used only when it names an existing directory. Otherwise rootDir keeps
        // user.home, or its earlier value when init() runs again.
        if (bdir != null && bdir.trim().length() != 0 && new File(bdir).exists() && new File(bdir).isDirectory()) {
            rootDir = bdir;
        }

        String elemName = element.getName();
        if (elemName.equals("project")) infoType = BASE;
        else if (elemName.equals("subproject")) infoType = SUB;

        name = MyElement.decode(element.getChildTextTrim("name"));
        date = MyElement.decode(element.getChildTextTrim("date"));
        projectType = MyElement.decode(element.getChildTextTrim("type"));
        projdir = MyElement.decode(element.getChildTextTrim("directory"));
        comment = MyElement.decode(element.getChildTextTrim("comment"));

        Element edi = element.getChild("editable"); // <editable>true</editable>
        // Boolean parsing yields true only for "true", in any case. When the editable child is
        // absent, the previous value is kept, true at first.
        if (edi != null) editable = new Boolean(edi.getTextTrim()).booleanValue();

        // isRoot() needs a type child, since projectType is dereferenced there.
        if (isRoot()) {
            // root directory
            name = new File(rootDir).getName();
            Element en = element.getChild("name");
            if (en == null) {
                en = new Element("name");
                element.addContent(en);
            }
            en.setText(MyElement.encode(name));
            logger.debug("root name: " + name);
            projdir = rootDir;
            Element dir = element.getChild("directory");
            if (dir == null) {
                dir = new Element("directory");
                element.addContent(dir);
            }
            dir.setText(MyElement.encode(projdir));
            if (date == null || date.trim().length() == 0) {
                date = Calendar.getInstance().getTime().toString();
                Element de = element.getChild("date");
                if (de == null) {
                    de = new Element("date");
                    element.addContent(de);
                }
                de.setText(MyElement.encode(date));
            }
        }

        // parent projが分かるようにする
        Element associated = element.getChild("associated_directory");
        // parentDir is taken only from an associated_directory whose trimmed type attribute is
        // "parent". Once it is set, setParentDir no longer changes it.
        if (associated != null) {
            Attribute attr = associated.getAttribute("type");
            if (attr != null) {
                if (attr.getValue().trim().equals("parent")) parentDir = MyElement.decode(associated.getTextTrim());
            }
        }

        String hasSubs = element.getAttributeValue("hassub");
        boolean bhasSubs = false;
        // A missing hassub attribute, or any value other than "true", means no subprojects are
        // read.
        if (hasSubs != null) bhasSubs = (new Boolean(hasSubs)).booleanValue();

        // update() runs this again, so the subprojects are built afresh, not appended twice.
        subprojects.removeAllElements();
        if (bhasSubs) {
            // subident names the child tag that holds subprojects. Each such child becomes a
            // ProjectInfo built with the same readProjectPropertyDoc flag, so the whole tree is
            // built recursively.
            String subident = element.getAttributeValue("subident");
            if (subident == null) {
                logger.error("invalid `subident' attribute");
            }
            List list = element.getChildren(subident);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    subprojects.addElement(new ProjectInfo((Element) list.get(i), readProjectPropertyDoc));
                }
            }
        }

        if (infoType == SUB && readProjectPropertyDoc) {

        }
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isRoot() {
        // Throws when the element had no type child, since projectType is then null.
        return projectType.equals("root");
    }

    /***************************************************************************
     * GUI を登録する。
     * 
     * @param component
     *            GUI object to define.
     */
    public void registerGUI(Object component) {
        guiComponents.put(component.getClass().getName(), component);
    }

    // /
    // / projectinfo has any hash information.
    private HashMap objMap = new HashMap();

    public void put(Object key, Object obj) {
        objMap.put(key, obj);
    }

    public Object get(Object key) {
        return objMap.get(key);
    }

    /**
     * Only a BASE info removes anything.
     */
    public void removeSubProjectInfo(ProjectInfo info) {
        if (infoType == BASE) subprojects.remove(info);
    }

    /**
     * projdir is read from the directory child or set by setProjectDirectory. getProjectDirectory
     * does not use it; only toString shows it.
     */
    private String projdir;
    private String parentDir = null;
    /**
     * Stays null until setTargetDirectory runs, through setHostInfo or setProjectDirectory;
     * update() does not recompute it.
     */
    private String targetDir;

    /**
     * project property document を保存する。
     * 
     */
    public void saveProjectPropertyDocument() {
        // Writes doc to phase-viewer.xml in the project directory, then sets doc again so that
        // listeners get a change event. doc must be set before this is called.
        String chaseXML = getProjectDirectory() + System.getProperty("file.separator") + "phase-viewer.xml";
        XMLUtils.saveDocumentTo(doc, chaseXML);
        setProjectPropertyDocument(doc);
    }

    public void setChaseFileManager(ChaseFileManager chaseFileManager) {
        // The manager is given this info back, so it can reach the project. A null manager is
        // logged but still stored.
        this.chaseFileManager = chaseFileManager;
        if (chaseFileManager == null) {
            logger.error("ChaseFileManager for this project seems to be null...");
        }
        else {
            chaseFileManager.setProjectInfo(this);
        }
        changed();
    }

    public void setComment(String comment) {
        this.comment = comment;
        changed();
    }

    public void setDefaultScriptCreator(DefaultScriptCreator defaultScriptCreator) {
        this.defaultScriptCreator = defaultScriptCreator;
        changed();
    }

    public void setHostInfo(HostInfo hostInfo) {
        this.hostInfo = hostInfo;
        // setTargetDirectory already fires changed(), so listeners receive two separate events
        // from this setter.
        setTargetDirectory(hostInfo);
        changed();
    }

    public void setInitialBrowserSize(Dimension dim) {
        initBrowserSize = dim;
        changed();
    }

    public void setInputDataManager(DataManager dm) {
        this.dm = dm;
        changed();
    }

    public void setInputInterface(InputInterface inputInterface) {
        this.inputInterface = inputInterface;
        changed();
    }

    public void setOutputInterface(OutputInterface outputInterface) {
        this.outputInterface = outputInterface;
        // outputInterface must be non-null, because it is linked back to this info before the
        // event fires.
        outputInterface.setProjectInfo(this);
        changed();
    }

    public void setParent(ProjectBrowser parent) {
        this.parent = parent;
        changed();
    }

    // Parent Directory の設定。既に設定済みなら何もしない。
    public void setParentDir(String parentDir) {
        // Only the first non-null value is kept. Later calls are ignored and fire no event,
        // including when init() already set the value from the element.
        if (this.parentDir != null) return;
        this.parentDir = parentDir;
        changed();
    }

    private URL projectdescriptionURL = null;

    public void setProjectDescriptionURL(URL projectdescriptionURL) {
        this.projectdescriptionURL = projectdescriptionURL;
        changed();
    }

    public void setProjectDirectory(String projdir) {
        this.projdir = projdir;
        // The name becomes the last path component: "/home/u/work/si" gives "si". The target
        // directory is then rebuilt from rootDir and element names, not from the path passed in.
        // setTargetDirectory fires its event before the name element is rewritten, and hostInfo
        // must already be set.
        name = new File(projdir).getName();
        setTargetDirectory(hostInfo);

        Element nam = element.getChild("name");

        if (nam != null) {
            nam.setText(MyElement.encode(name));
        }
        else {
            Element ele = new Element("name").setText(MyElement.encode(name));
            element.addContent(ele);
        }

        changed();
    }

    /***************************************************************************
     * name を設定する。
     * 
     * @param name
     *            プロジェクトのネーム。必ずディレクトリ名と一致している必要がある。 name とディレクトリ名が対応していることを確認してから
     *            method を使うこと。
     */
    public void setProjectName(String name) {
        // The element is not updated, so a later update() restores the name held in the element.
        this.name = name;
        changed();
    }

    /**
     * プロジェクトディレクトリの下のディレクトリの記述 xml ドキュメントは project property document
     * 
     * @param doc
     *            project property document
     */
    public void setProjectPropertyDocument(Document doc) {
        this.doc = doc;
        changed();
    }

    public void setStdoutGUIs(Class[] clazz) {
        stdoutGUIs = clazz;
        changed();
    }

    /***************************************************************************
     * Set specific host information to ProjectInfo and define target directory.
     * This configuration is done, based on [rootDir and name of the
     * ProjectInfo]
     * 
     * @param hostInfo
     *            host information to specify.
     */
    public void setTargetDirectory(HostInfo hostInfo) {
        // For "localhost" (an exact match) the target is the local project directory. Any other
        // host gets basedir, or the literal "$HOME" when it is blank, plus "/" plus the relative
        // path: basedir "/work" with path "a/b/" gives "/work/a/b/".
        this.hostInfo = hostInfo;
        String baseDir = hostInfo.getProperty("basedir");
        if (baseDir == null || baseDir.trim().length() == 0) {
            baseDir = "$HOME";
        }
        if (hostInfo.getName().equals("localhost")) {
            targetDir = getProjectDirectory();
        }
        else {
            String dir = getPathFromElement("/");
            targetDir = baseDir + "/" + dir;
        }
        logger.debug("set targetdir: " + targetDir);
        changed();
    }

    /**
     * 継承された toString()。開発などの際、 何かの情報の要約を出力する。
     */
    @Override
    public String toString() {
        String ls = System.getProperty("line.separator");
        String retValue = "project info: " + ls;
        if (infoType == BASE) retValue += " project info type: base" + ls;
        else if (infoType == SUB) retValue += " project info type: sub" + ls;
        retValue += "name: " + name + " date: " + date + " type: " + projectType + " dir: " + projdir;
        return retValue;
    }

    /**
     * change した後の reinitialize のため。
     * 
     */
    public void update() {
        // Rebuilds every subproject as a new object, so earlier child references and their
        // listeners no longer belong to the tree. Also resets hostInfo to localhost, then fires
        // one event.
        init();
        changed();
    }

    /**
     * Set while listeners run. A setter called from inside a listener fires no event of its own.
     */
    private boolean callingListener = false;

    private Vector listeners;

    public void addProjectInfoListener(ProjectInfoListener listener) {
        if (listeners == null) listeners = new Vector();
        listeners.add(listener);
    }

    public void removeProjectInfoListener(ProjectInfoListener listener) {
        if (listeners == null) return;
        listeners.remove(listener);
    }

    private void changed() {
        // The size is read on each pass, so a listener added during a round is called in that same
        // round.
        if (listeners == null || callingListener) return;
        callingListener = true;
        ProjectInfoChangeEvent ev = new ProjectInfoChangeEvent(this);
        for (int i = 0; i < listeners.size(); i++) {
            ((ProjectInfoListener) listeners.get(i)).projectInfoChanged(ev);
        }
        callingListener = false;
    }
}
