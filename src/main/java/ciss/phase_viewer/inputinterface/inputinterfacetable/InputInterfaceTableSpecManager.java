package ciss.phase_viewer.inputinterface.inputinterfacetable;

import ciss.phase_viewer.inputinterface.InputInterface;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads the table specs (DefaultInputInterfaceTableSpec.xml): for each table, named by the full
 * name of its block, one spec per &lt;columns&gt; set. A null URL gives no specs.
 */
public class InputInterfaceTableSpecManager {
    private static Logger logger = Logger.getLogger(InputInterfaceTableSpecManager.class.getName());

    private InputInterface inputInterface;
    /** lower-cased table name to a Vector of InputInterfaceTableSpec */
    private HashMap specs = new HashMap();

    public InputInterfaceTableSpecManager(URL url, InputInterface inputInterface) {
        this.inputInterface = inputInterface;
        if (url == null) {
            return;
        }
        try {
            Document doc = new SAXBuilder().build(url);
            Iterator it = doc.getRootElement().getChildren("table").iterator();
            while (it.hasNext()) {
                Element table = (Element) it.next();
                // Lower-cased and trimmed the same way getTableSpec trims and lower-cases, so
                // lookups ignore case and blanks. A later table with the same name replaces the
                // earlier one.
                String name = table.getAttributeValue("name").trim().toLowerCase();
                Vector vec = new Vector();
                // A table without <columns> is stored with an empty Vector, so getTableSpec
                // returns null for it.
                Iterator cols = table.getChildren("columns").iterator();
                while (cols.hasNext()) {
                    vec.addElement(new InputInterfaceTableSpec(this, table, (Element) cols.next()));
                }
                specs.put(name, vec);
            }
        } catch (Exception exc) {
            logger.error("failed to read table spec: " + url);
            exc.printStackTrace();
        }
    }

    public InputInterface getInputInterface() {
        return inputInterface;
    }

    public InputInterfaceTableSpec getTableSpec(String name) {
        return getTableSpec(name, 0);
    }

    /**
     * The index-th column set of the table, or null.
     */
    public InputInterfaceTableSpec getTableSpec(String name, int index) {
        if (name == null) return null;
        Vector vec = (Vector) specs.get(name.trim().toLowerCase());
        // An unknown name or an index out of range gives null rather than an exception.
        if (vec == null || index < 0 || index >= vec.size()) {
            return null;
        }
        return (InputInterfaceTableSpec) vec.get(index);
    }
}
