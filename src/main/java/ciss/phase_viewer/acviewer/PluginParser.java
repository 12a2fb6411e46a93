package ciss.phase_viewer.acviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads the list of viewer plugins from an XML resource: &lt;plugin name="..." class="..."/&gt;
 * entries under the root. A plugin is a class with a constructor taking the J3DPanel; each gets a
 * menu item that constructs it for the panel.
 */
public class PluginParser {
    private Logger logger = Logger.getLogger(PluginParser.class.getName());

    private J3DPanel parent;
    /** name and class name of each plugin */
    private Vector plugins = new Vector();

    public PluginParser(J3DPanel parent, String path) {
        this.parent = parent;
        try {
            // A path not starting with "/" is resolved relative to this class's package.
            InputStream in = PluginParser.class.getResourceAsStream(path);
            // A missing resource leaves the list empty, so getMenuItems returns no items.
            if (in == null) {
                logger.error("plugin list not found: " + path);
                return;
            }
            Document doc = new SAXBuilder().build(in);
            in.close();
            // Only direct children of the root named "plugin" are read.
            List elems = doc.getRootElement().getChildren("plugin");
            for (int i = 0; i < elems.size(); i++) {
                Element e = (Element) elems.get(i);
                // A missing attribute is stored as null.
                plugins.addElement(new String[] {e.getAttributeValue("name"), e.getAttributeValue("class")});
            }
        } catch (Exception exc) {
            // Entries read before the failure stay in the list.
            logger.error("failed to read the plugin list " + path, exc);
        }
    }

    public JMenuItem[] getMenuItems() {
        JMenuItem[] items = new JMenuItem[plugins.size()];
        for (int i = 0; i < items.length; i++) {
            // The variable is final so the listener can capture it; each click starts a new
            // instance.
            final String[] plugin = (String[]) plugins.get(i);
            items[i] = new JMenuItem(plugin[0]);
            items[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    start(plugin[1]);
                }
            });
        }
        return items;
    }

    /**
     * Constructs the plugin class for the panel.
     */
    public Object start(String className) {
        try {
            // The class needs a public constructor taking exactly one J3DPanel.
            return Class.forName(className).getConstructor(new Class[] {J3DPanel.class})
                    .newInstance(new Object[] {parent});
        } catch (Exception exc) {
            logger.error("failed to start plugin " + className, exc);
            // On failure the error is both logged and shown, and null is returned.
            JOptionPane.showMessageDialog(null, "failed to start plugin " + className + ": " + exc);
            return null;
        }
    }
}
