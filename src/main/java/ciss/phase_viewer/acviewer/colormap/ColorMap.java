/*
 * Contract for color maps: a scalar becomes an AWT or Java 3D color, optionally inverted, along
 * with a band count and a color bar node.
 */
package ciss.phase_viewer.acviewer.colormap;

import java.awt.Color;

import javax.media.j3d.BranchGroup;
import javax.vecmath.Color3f;

public interface ColorMap{
    public String getName();
    public Color3f getColor3f(float val);
    public Color3f getColor3f(float val, boolean invert);
    public Color getColor(float val);
    public Color getColor(float val, boolean invert);
    public int getResolution();
    public BranchGroup getColorBar();
}
