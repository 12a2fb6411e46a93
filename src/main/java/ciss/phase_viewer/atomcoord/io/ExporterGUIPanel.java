/*
 * Builds the export dialog's content and writes the caller's coordinates with the exporter picked
 * in the format combo. The constructor instantiates the exporters through
 * ImporterGUIPanel.getSupported and lists their types in the same order, so a combo index is also
 * an index into the exporters vector. The shared layout supplies the browse, export and cancel
 * buttons. Export either writes at once or, when the exporter has options, gives the exporter's
 * options panel a listener that does the write. After a successful write the frame is disposed and
 * the caller gets the frames, file and type.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.AtomCoords;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Content of the export dialog: the format (the exporters listed in supported.xml), the file, and
 * the export button. The exporter's options come first; then the caller's frames are written.
 */
class ExporterGUIPanel extends JPanel {

    private Exportable caller;
    private JInternalFrame frame;
    private Vector exporters;
    private JComboBox formats;
    private JTextField fileField = new JTextField(30);
    /**
     * Static, so every export panel's chooser opens in the directory last chosen by any of them;
     * it starts at the working directory.
     */
    private static String lastDir = System.getProperty("user.dir");

    ExporterGUIPanel(Exportable caller, JInternalFrame frame) {
        this.caller = caller;
        this.frame = frame;
        // If the supported list can't be read this vector is empty, the combo has no entries and
        // doExport does nothing.
        exporters = ImporterGUIPanel.getSupported("exporter");
        Vector types = new Vector();
        for (int i = 0; i < exporters.size(); i++) {
            types.add(((Exporter) exporters.get(i)).getType());
        }
        formats = new JComboBox(types);
        init();
    }

    private void init() {
        JButton[] buttons = ImporterGUIPanel.layOut(this, formats, fileField, "export");
        JButton browse = buttons[0], ok = buttons[1], cancel = buttons[2];

        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser(lastDir);
                Exporter exp = getSelectedExporter();
                if (exp != null) {
                    chooser.setFileFilter(exp.getFileFilter());
                }
                // Cancelling the save dialog leaves the file field and lastDir unchanged.
                if (chooser.showSaveDialog(ExporterGUIPanel.this) == JFileChooser.APPROVE_OPTION) {
                    lastDir = chooser.getSelectedFile().getParent();
                    fileField.setText(chooser.getSelectedFile().getPath());
                }
            }
        });
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doExport();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                frame.dispose();
            }
        });
    }

    private Exporter getSelectedExporter() {
        int i = formats.getSelectedIndex();
        return i < 0 ? null : (Exporter) exporters.get(i);
    }

    /** asks the exporter's options, then writes the file */
    void doExport() {
        final Exporter exporter = getSelectedExporter();
        final String file = fileField.getText().trim();
        // Returns silently, with no message, when no format is chosen, the path is blank or it
        // names an existing directory.
        if (exporter == null || file.length() == 0 || new File(file).isDirectory()) {
            return;
        }
        if (exporter.hasOptions()) {
            // The write happens only when the exporter fires this listener; the event's contents
            // are ignored. The flag tells the exporter whether the dialog is the heavyweight kind.
            exporter.createOptionsPanel(frame instanceof ExporterGUIHeavy, new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    write(exporter, file);
                }
            }, file);
        } else {
            write(exporter, file);
        }
    }

    private void write(Exporter exporter, String file) {
        // The frames are fetched when the write runs, not when the dialog opened.
        AtomCoords[] coords = caller.getCoordsToExport();
        if (!exporter.writeAtomCoordsTo(coords, file)) {
            JOptionPane.showInternalMessageDialog(frame, "failed to export " + file);
            return;
        }
        // The frame stays open on failure so another file or format can be tried; on success it is
        // disposed before the caller is told.
        frame.dispose();
        caller.coordsExported(coords, file, exporter.getType());
    }
}
