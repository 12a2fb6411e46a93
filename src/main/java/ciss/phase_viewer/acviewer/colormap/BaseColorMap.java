package ciss.phase_viewer.acviewer.colormap;

import java.awt.Color;

import javax.media.j3d.BranchGroup;
import javax.vecmath.Color3f;

/**
 * Common part of the colour maps: subclasses give getColor(float) for values 0..1 and the
 * resolution; this class adds inversion, Color3f, the name, the supported maps and the log/linear
 * scaling between data values and 0..1.
 */
public abstract class BaseColorMap implements ColorMap {

    public abstract Color getColor(float val);

    public abstract int getResolution();

    /** the class name without "ColorMap", e.g. "Red" */
    public String getName() {
        String name = getClass().getName();
        name = name.substring(name.lastIndexOf('.') + 1);
        // The pattern is anchored at the end, so "RedColorMap" gives "Red". A name not ending in
        // "ColorMap" is kept whole.
        return name.replaceAll("ColorMap$", "");
    }

    public String toString() {
        return getName();
    }

    public Color getColor(float val, boolean invert) {
        // Inverting mirrors the value, so 0.2 becomes 0.8.
        return getColor(invert ? 1.0f - val : val);
    }

    public Color3f getColor3f(float val) {
        return new Color3f(getColor(val));
    }

    public Color3f getColor3f(float val, boolean invert) {
        return new Color3f(getColor(val, invert));
    }

    public BranchGroup getColorBar() {
        return new ColorBar(this, false, null);
    }

    public static ColorMap[] getSupportedColorMaps() {
        // Each call creates new instances.
        return new ColorMap[] {new RedColorMap(), new GreenColorMap(), new BlueColorMap(),
                               new GrayscaleColorMap()};
    }

    /** 0..1 on a log scale between min and max; linear when min is not positive */
    public static double getLogScaledValue(double min, double max, double value) {
        // The log scale is used only when both min and value are positive. With min 1, max 100 and
        // value 10 the result is 0.5.
        if (min <= 0 || value <= 0) {
            return getLinearScaledValue(min, max, value);
        }
        return (Math.log(value) - Math.log(min)) / (Math.log(max) - Math.log(min));
    }

    public static double getLinearScaledValue(double min, double max, double value) {
        // With min 0, max 4 and value 1 the result is 0.25.
        return (value - min) / (max - min);
    }

    /** inverse of getLogScaledValue */
    public static double getValueFromLogScaledValue(double min, double max, double scaled) {
        // Only min decides the scale here. With min 1, max 100 and scaled 0.5 the result is 10.
        if (min <= 0) {
            return getValueFromLinearScaledValue(min, max, scaled);
        }
        return Math.exp(Math.log(min) + scaled * (Math.log(max) - Math.log(min)));
    }

    public static double getValueFromLinearScaledValue(double min, double max, double scaled) {
        return min + scaled * (max - min);
    }
}
