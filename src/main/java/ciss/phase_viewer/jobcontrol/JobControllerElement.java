package ciss.phase_viewer.jobcontrol;

import org.jdom.Document;

/**
 * This interface gives any element of a jobcontroller a way
 * to interact with the jobcontroller document.
 */
public interface JobControllerElement {
    
    /**
     * reads a jdom document and builds the object from it.  Used
     * primarily on loading documents into a jobcontroller 
     * objects.
     *
     * @param doc
     * @return true if built correctly, false otherwise
     */
    public boolean readJobControlDocument(Document doc);

    /**
     * initializes the document from an object form.  Used
     * to save files or otherwise build the document.
     *
     * @param doc
     */
    public void initJobControlDocument(Document doc);
}
