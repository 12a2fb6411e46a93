/*
 * Builds the import dialog's content and reads a file with the importer picked in the format
 * combo, handing the frames to the caller. It also holds two helpers the export panel uses:
 * getSupported instantiates the classes listed in the supported-types file, and layOut arranges
 * the format, file and button rows. Browsing can switch the selected format to one that accepts
 * the chosen file. Import checks the file, asks the importer's options if it has any, then reads.
 * A successful read disposes the frame before coordsImported is called. The last browsed directory
 * is static and shared by all import panels.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.main.PluginLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Content of the import dialog: the format (the importers listed in supported.xml), the file, and
 * the import button. The importer's options come first; the frames read go to the caller.
 */
class ImporterGUIPanel extends JPanel {

    private static Logger logger = Logger.getLogger(ImporterGUIPanel.class.getName());

    private Importable caller;
    private JInternalFrame frame;
    private Vector importers;
    private JComboBox formats;
    private JTextField fileField = new JTextField(30);
    private static String lastDir = System.getProperty("user.dir");

    ImporterGUIPanel(Importable caller, JInternalFrame frame) {
        this.caller = caller;
        this.frame = frame;
        importers = getSupported("importer");
        Vector types = new Vector();
        for (int i = 0; i < importers.size(); i++) {
            types.add(((Importer) importers.get(i)).getType());
        }
        formats = new JComboBox(types);
        init();
    }

    /**
     * New instances of the classes listed under the given tag ("importer" or "exporter") in
     * supported.xml.
     */
    static Vector getSupported(String tag) {
        Vector ret = new Vector();
        try {
            // Each child element with the given tag names a class in its class attribute. Any
            // exception stops the loop and is logged, but the instances already created are still
            // returned.
            Document doc = new SAXBuilder().build(AtomCoordsIO.SUPPORTED_FILETYPE);
            List list = doc.getRootElement().getChildren(tag);
            for (int i = 0; i < list.size(); i++) {
                ret.add(PluginLoader.instantiate(((Element) list.get(i)).getAttributeValue("class"), null));
            }
        } catch (Exception e) {
            logger.error("failed to read supported file types", e);
        }
        return ret;
    }

    /**
     * Lays out the format combo, the file field with its browse button, and the action and cancel
     * buttons; returns browse, action and cancel.
     */
    static JButton[] layOut(JPanel panel, JComboBox formats, JTextField fileField, String action) {
        // Replaces the panel's layout: format row north, file row with browse in the centre,
        // action and cancel south.
        panel.setLayout(new BorderLayout());
        JPanel top = new JPanel();
        top.add(new JLabel("format"));
        top.add(formats);
        JPanel mid = new JPanel();
        mid.add(new JLabel("file"));
        mid.add(fileField);
        JButton browse = new JButton("browse...");
        mid.add(browse);
        JPanel btns = new JPanel();
        JButton ok = new JButton(action);
        JButton cancel = new JButton("cancel");
        btns.add(ok);
        btns.add(cancel);
        panel.add(top, BorderLayout.NORTH);
        panel.add(mid, BorderLayout.CENTER);
        panel.add(btns, BorderLayout.SOUTH);
        // Callers unpack this array by position, so the order browse, action, cancel must stay
        // fixed.
        return new JButton[] {browse, ok, cancel};
    }

    private void init() {
        JButton[] buttons = layOut(this, formats, fileField, "import");
        JButton browse = buttons[0], ok = buttons[1], cancel = buttons[2];

        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browse();
            }
        });
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doImport();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                frame.dispose();
            }
        });
    }

    private Importer getSelectedImporter() {
        int i = formats.getSelectedIndex();
        return i < 0 ? null : (Importer) importers.get(i);
    }

    /** chooses a file with the filter of the selected format; a file of another format selects that */
    private void browse() {
        JFileChooser chooser = new JFileChooser(lastDir);
        for (int i = 0; i < importers.size(); i++) {
            chooser.addChoosableFileFilter(((Importer) importers.get(i)).getFileFilter());
        }
        if (getSelectedImporter() != null) {
            // JFileChooser lists its accept-all filter first, so the filters added above start at
            // index 1; format index 0 maps to filter 1.
            chooser.setFileFilter(chooser.getChoosableFileFilters()[formats.getSelectedIndex() + 1]);
        }
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        lastDir = file.getParent();
        fileField.setText(file.getPath());
        Importer sel = getSelectedImporter();
        // When the selected importer rejects the file, the first importer that accepts it becomes
        // selected; with several accepting, list order decides, and with none the selection stays.
        if (sel == null || !sel.isImportable(file.getPath())) {
            for (int i = 0; i < importers.size(); i++) {
                if (((Importer) importers.get(i)).isImportable(file.getPath())) {
                    formats.setSelectedIndex(i);
                    break;
                }
            }
        }
    }

    /** asks the importer's options, then reads the file */
    void doImport() {
        final Importer importer = getSelectedImporter();
        final String file = fileField.getText().trim();
        // No format or a blank path ends silently; a path that is not an existing file, or one the
        // importer rejects, gets a message naming the format.
        if (importer == null || file.length() == 0) {
            return;
        }
        if (!new File(file).isFile() || !importer.isImportable(file)) {
            JOptionPane.showInternalMessageDialog(frame, "not a " + importer.getType() + " file: " + file);
            return;
        }
        if (importer.hasOptions()) {
            // Reading starts only when the importer fires this listener; the event itself is not
            // inspected.
            importer.createOptionsPanel(frame instanceof ImporterGUIHeavy, new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    read(importer, file);
                }
            }, file);
        } else {
            read(importer, file);
        }
    }

    private void read(Importer importer, String file) {
        // Null or zero frames counts as failure; the frame stays open so another file can be
        // tried.
        AtomCoords[] coords = importer.getAtomCoordsFrom(file);
        if (coords == null || coords.length == 0) {
            JOptionPane.showInternalMessageDialog(frame, "failed to import " + file);
            return;
        }
        frame.dispose();
        caller.coordsImported(coords, file, importer.getType());
    }
}
