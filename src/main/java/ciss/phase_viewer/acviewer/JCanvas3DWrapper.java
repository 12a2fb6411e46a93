/*
 * Creates a Swing JCanvas3D of 512 by 512 pixels with a default GraphicsConfigTemplate3D. It
 * exposes that canvas both as a JPanel for layout and as the offscreen Canvas3D that Java 3D
 * renders into.
 */
package ciss.phase_viewer.acviewer;

import com.sun.j3d.exp.swing.JCanvas3D;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Dimension;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class JCanvas3DWrapper{

    private Logger logger = Logger.getLogger(JCanvas3DWrapper.class.getName());
    private JCanvas3D jCanvas3D;

    public JCanvas3DWrapper(){
        SimpleUniverse.getPreferredConfiguration();
        jCanvas3D = new JCanvas3D(new GraphicsConfigTemplate3D());
        jCanvas3D.setPreferredSize(new Dimension(512,512));
        jCanvas3D.setSize(new Dimension(512,512));
    }

    public JPanel getPanel(){
        return jCanvas3D;
    }

    public Canvas3D getCanvas3D(){
        return jCanvas3D.getOffscreenCanvas3D();
    }

}
