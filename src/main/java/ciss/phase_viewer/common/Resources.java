/*
 * Holds classpath paths of toolbar icons and loads them on request. getIcon resolves a path
 * through Class.getResource and keeps each resulting ImageIcon in a private map keyed by the path
 * string. Repeated requests for the same path therefore return the cached instance instead of
 * reloading the image.
 */
package ciss.phase_viewer.common;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
   centralized icon repository.
 */
public class Resources{
    private static Logger logger = Logger.getLogger(Resources.class.getName());
    /**
     * Each constant is an absolute resource path, with a leading slash, resolved against the
     * classpath. The first four point into the toolbarButtonGraphics tree and the rest into the
     * javalobby icon tree. In that second tree, the numeric suffix of each name matches the pixel
     * size of its directory.
     */
    public static final String PROP16 = "/toolbarButtonGraphics/general/Properties16.gif";
    public static final String EXPORT16 = "/toolbarButtonGraphics/general/Export16.gif";
    public static final String SAVE16 = "/toolbarButtonGraphics/general/Save16.gif";
    public static final String SAVE24 = "/toolbarButtonGraphics/general/Save24.gif";
    public static final String EXIT16 = "/org/javalobby/icons/16x16/Exit.gif";
    public static final String BLUECIRCLE16 = "/org/javalobby/icons/16x16/BlueCircle.gif";
    public static final String HOME20 = "/org/javalobby/icons/20x20/Home.gif";
    public static final String MAGNIFYPLUS20 = "/org/javalobby/icons/20x20/MagnifyPlus.gif";
    public static final String MAGNIFYMINUS20 = "/org/javalobby/icons/20x20/MagnifyMinus.gif";
    public static final String ROTCWDOWN20 = "/org/javalobby/icons/20x20/RotCWDown.gif";
    public static final String ROTCCDOWN20 = "/org/javalobby/icons/20x20/RotCCDown.gif";
    public static final String VCRBack20 = "/org/javalobby/icons/20x20/VCRBack.gif";
    public static final String VCRForward20 = "/org/javalobby/icons/20x20/VCRForward.gif";
    public static final String VCRRewind20 = "/org/javalobby/icons/20x20/VCRRewind.gif";
    public static final String VCRFastForward20 = "/org/javalobby/icons/20x20/VCRFastForward.gif";
    public static final String VCRBegin20 = "/org/javalobby/icons/20x20/VCRBegin.gif";
    public static final String VCREnd20 = "/org/javalobby/icons/20x20/VCREnd.gif";
    public static final String VCRPlay20 = "/org/javalobby/icons/20x20/VCRPlay.gif";
    public static final String VCRStop20 = "/org/javalobby/icons/20x20/VCRStop.gif";
    public static final String PRINT20 = "/org/javalobby/icons/20x20/Print.gif";
    public static final String EXIT20 = "/org/javalobby/icons/20x20/Exit.gif";
    public static final String WIDEN20 = "/org/javalobby/icons/20x20/Widen.gif";
    public static final String DOWN20 = "/org/javalobby/icons/20x20/Down.gif";
    public static final String UP20 = "/org/javalobby/icons/20x20/Up.gif";
    public static final String DELETE20 = "/org/javalobby/icons/20x20/Delete.gif";
    public static final String LINEGRAPH20 = "/org/javalobby/icons/20x20/LineGraph.gif";
    public static final String ENVELOPE20 = "/org/javalobby/icons/20x20/Envelope.gif";
    public static final Vector iconCache = new Vector();
    public static final Vector keys = new Vector();
    private static final HashMap iconMap = new HashMap();
    private Resources(){}
    /**
     * Looks the key up in iconMap first. On a miss it loads the resource and stores the icon under
     * the same key before returning it.
     */
    public static final ImageIcon getIcon(String key){
	if(iconMap.get(key) != null) return (ImageIcon)iconMap.get(key);
	// The key must be a resource path that exists on the classpath, because Class.getResource
	// gives null for a missing one.
	ImageIcon icon = new ImageIcon(Resources.class.getResource(key));
	iconMap.put(key, icon);
	return icon;
    }
}
