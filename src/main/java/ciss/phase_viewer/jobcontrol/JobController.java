package ciss.phase_viewer.jobcontrol;

import ciss.phase_viewer.jdom.XMLUtils;
import ciss.phase_viewer.projectbrowser.ProjectInfo;

import java.io.File;

import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The job control of a project: its part of the project property document
 * (&lt;projectdir&gt;/phase-viewer.xml, element JOBCONTROL under the root) and the panel of the
 * project window that submits the job, fetches its results and follows its output.
 */
public class JobController extends JPanel {
    private static Logger logger = Logger.getLogger(JobController.class.getName());

    public static String JOBCONTROL = "jobcontrol";
    public static String PROJECT_PROPERTY_FILE = "phase-viewer.xml";
    public static String ROOT = "phase-viewer";

    /**
     * The project's property document (loaded from its directory when the project holds none,
     * created when there is no file) with the JOBCONTROL element. The element reads its part of
     * the document; when that part is missing it writes it first and then reads it.
     */
    public static Document getJobControlDocument(ProjectInfo projectInfo, JobControllerElement element) {
        Document doc = projectInfo.getProjectPropertyDocument();
        if (doc == null) {
            File file = new File(projectInfo.getProjectDirectory(), PROJECT_PROPERTY_FILE);
            if (file.exists()) doc = XMLUtils.getDocumentFromFile(file);
        }
        if (doc == null || !doc.hasRootElement()) {
            doc = new Document(new Element(ROOT));
        }
        Element root = doc.getRootElement();
        if (root.getChild(JOBCONTROL) == null) {
            root.addContent(new Element(JOBCONTROL));
        }
        if (!element.readJobControlDocument(doc)) {
            logger.debug("initializing job-control document of " + projectInfo.getProjectName());
            element.initJobControlDocument(doc);
            element.readJobControlDocument(doc);
        }
        return doc;
    }

    /**
     * Writes the document to projectDir/phase-viewer.xml.
     */
    public static void saveJobControlFile(String projectDir, Document doc) {
        if (doc == null) return;
        XMLUtils.saveDocumentTo(doc, projectDir + File.separator + PROJECT_PROPERTY_FILE);
    }
}
