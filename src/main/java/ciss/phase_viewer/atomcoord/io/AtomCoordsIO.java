/*
 * Declares what every coordinate importer and exporter offers: a type label, a Swing file filter,
 * and an optional options step that reports completion through a PropertyChangeListener.
 */
package ciss.phase_viewer.atomcoord.io;

import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.HashMap;

import javax.swing.filechooser.FileFilter;

public interface AtomCoordsIO {
    public static final URL SUPPORTED_FILETYPE = AtomCoordsIO.class.getResource("/ciss/phase_viewer/atomcoord/io/supported.xml");
    public String getType();
    public FileFilter getFileFilter();
    public boolean hasOptions();
    public void createOptionsPanel(boolean isheavy, PropertyChangeListener listener, String fileName);
    public void setOptions(HashMap options);
}
