/*
 * Declares a Java 3D view panel: its scene graph roots (root branch, root and rotating
 * transforms), SimpleUniverse and Canvas3D, and redraws bracketed by prepareRedraw and postRedraw
 * plus a redraw flag. It also covers projection policy, export to files and VRML, windows and
 * frames to dispose on exit, and teardown through destroy and postCleanUp.
 */
package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.settings.GlobalProperties;

import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Window;
import java.io.IOException;
import java.util.Vector;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.TransformGroup;

 public interface J3DPanel
{
    public BranchGroup getRootBranch();
    
    public PluginParser getPluginParser();

    public boolean isHeavyWeight();
    
    public SimpleUniverse getUniverse();
    
    public void destroy();
    
    public void postCleanUp();
    
    public Vector getDisposeOnExit();
    
    public void addDisposeOnExit(Window window);

    public void addDisposeOnExit(InternalFrameChase frame);
    
    public void export(String extension) throws IOException;
    
    public void export() throws IOException;
    
    public String getParentDirectory();
    
    public void doExportVRML(String path) throws IOException;

    public Canvas3D getCanvas();
    
    public J3DDataManager getJ3DDataManager();
    
    public boolean doRedraw();

    public void doRedraw(boolean doRedraw);
    
    public void prepareRedraw();

    public void setProjectionPolicy(int policy);

    public int getProjectionPolicy();
    
    public void postRedraw();

    public GlobalProperties getJ3DProperties();

    public VolumetricData[] getAssociatedVolumetricData();

    public TransformGroup getRootTransform();

    public TransformGroup[] getRotatingTransform();

    public boolean supportsFrame();
}
