/*
 * Holds the drawing and picking options of a Wigner-Seitz cell as public fields with built-in
 * defaults, which the constructor then overrides from the global settings. loadFromProps reads
 * each key through one of three parsers, for colours, numbers and flags. Each parser falls back to
 * the field's current value.
 */
package ciss.phase_viewer.acviewer.fbz;

import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import javax.vecmath.Color3f;

import org.apache.log4j.Logger;

/**
 * How a WignerSeitzCell is drawn and which of its points can be picked. The defaults can be
 * overridden by the viewer's settings (keys wscell_*).
 */
public class WignerSeitzAttributes {
    private Logger logger = Logger.getLogger(WignerSeitzAttributes.class.getName());

    public Color3f symmetricLineColor = new Color3f(1f, 0.2f, 0.2f);
    public Color3f planeColor = new Color3f(0.5f, 0.7f, 1f);
    public Color3f edgeColor = new Color3f(0.9f, 0.9f, 0.9f);
    public Color3f axisColor = new Color3f(0.2f, 0.9f, 0.2f);
    public float symmetricLineWidth = 3f;
    public float planeTransparency = 0.6f;
    public double edgeWidth = 0.008;
    public double axisWidth = 0.008;

    public boolean drawEdge = true;
    public boolean drawPlane = true;
    public boolean drawAxis = true;
    public boolean drawSymmetryPoints = true;
    /**
     * Not read from the settings, so only direct assignment changes it.
     */
    public boolean isReciprocalSpace = true;
    public boolean gammaIsSymmetric = true;
    public boolean vertexIsSymmetric = true;
    public boolean centerOfPlaneIsSymmetric = true;
    public boolean centerOfEdgeIsSymmetric = true;

    public WignerSeitzAttributes() {
        loadFromProps();
    }

    /**
     * Reads the wscell_* settings; a missing or malformed one keeps its current value.
     */
    public void loadFromProps() {
        // All keys come from the global properties at index 1. Calling this again re-reads them
        // over the current values.
        GlobalProperties gp = PropertiesManager.getGlobalProperties(1);
        symmetricLineColor = color(gp, "wscell_symmetric_line_color", symmetricLineColor);
        planeColor = color(gp, "wscell_plane_color", planeColor);
        edgeColor = color(gp, "wscell_edge_color", edgeColor);
        axisColor = color(gp, "wscell_axis_color", axisColor);
        // These two values are parsed as double and narrowed to float.
        symmetricLineWidth = (float) number(gp, "wscell_symmetric_line_width", symmetricLineWidth);
        planeTransparency = (float) number(gp, "wscell_plane_transparency", planeTransparency);
        edgeWidth = number(gp, "wscell_edge_width", edgeWidth);
        axisWidth = number(gp, "wscell_axis_width", axisWidth);
        drawEdge = flag(gp, "wscell_draw_edge", drawEdge);
        drawPlane = flag(gp, "wscell_draw_plane", drawPlane);
        drawAxis = flag(gp, "wscell_draw_axis", drawAxis);
        drawSymmetryPoints = flag(gp, "wscell_draw_symmetry_points", drawSymmetryPoints);
        gammaIsSymmetric = flag(gp, "wscell_gamma_is_symmetric", gammaIsSymmetric);
        vertexIsSymmetric = flag(gp, "wscell_vertex_is_symmetric", vertexIsSymmetric);
        centerOfPlaneIsSymmetric = flag(gp, "wscell_center_of_plane_is_symmetric", centerOfPlaneIsSymmetric);
        centerOfEdgeIsSymmetric = flag(gp, "wscell_center_of_edge_is_symmetric", centerOfEdgeIsSymmetric);
    }

    private Color3f color(GlobalProperties gp, String key, Color3f def) {
        try {
            // Expects "r,g,b", e.g. "0.5,0.7,1", and ignores any extra parts. A missing key
            // (null), fewer than three parts or a non-number throws, and the catch returns the
            // default.
            String[] c = gp.getProperty(key).split(",");
            return new Color3f(Float.parseFloat(c[0]), Float.parseFloat(c[1]), Float.parseFloat(c[2]));
        } catch (Exception exc) {
            return def;
        }
    }

    private double number(GlobalProperties gp, String key, double def) {
        try {
            // A missing key also makes parseDouble throw, which likewise ends in the default.
            return Double.parseDouble(gp.getProperty(key));
        } catch (Exception exc) {
            return def;
        }
    }

    private boolean flag(GlobalProperties gp, String key, boolean def) {
        String s = gp.getProperty(key);
        if (s == null) return def;
        // Only a missing key keeps the default. Any value present other than "true", ignoring case
        // and surrounding spaces, gives false.
        return Boolean.valueOf(s.trim()).booleanValue();
    }
}
