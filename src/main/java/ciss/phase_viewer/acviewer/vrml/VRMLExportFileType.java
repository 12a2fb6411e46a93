package ciss.phase_viewer.acviewer.vrml;

import ciss.phase_viewer.acviewer.J3DPanel;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;

import org.freehep.util.export.ExportFileType;

/**
 * FreeHEP export type that writes the 3D scene of the panel as VRML97 (VRMLExporter). The
 * components handed over by the export dialog are not used.
 */
public class VRMLExportFileType extends ExportFileType {

    private J3DPanel panel;

    public VRMLExportFileType(J3DPanel panel) {
        this.panel = panel;
    }

    public String getDescription() {
        return "VRML97 3D scene";
    }

    public String[] getExtensions() {
        // Both letter cases are listed so the dialog accepts either extension.
        return new String[] {"wrl", "WRL"};
    }

    public String[] getMIMETypes() {
        return new String[] {"model/vrml"};
    }

    public void exportToFile(OutputStream outputStream, Component[] component, Component target,
            Properties properties, String text) throws IOException {
        // The stream receives the scene as UTF-8 text.
        new VRMLExporter(panel).export(new OutputStreamWriter(outputStream, "UTF-8"));
    }

    public void exportToFile(File file, Component[] component, Component target,
            Properties properties, String text) throws IOException {
        // The file variant goes through the panel's own export by path.
        panel.doExportVRML(file.getPath());
    }
}
