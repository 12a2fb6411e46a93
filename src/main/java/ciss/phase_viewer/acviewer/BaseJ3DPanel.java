/*
 * Provides the base internal frame for Java 3D views. Construction makes the canvas, a
 * SimpleUniverse on it, an off-screen canvas added to the same view for image export, and a
 * J3DDataManager. Subclasses supply the root transform, the volumetric data and the scene under
 * rootBranch. Export renders one more image through the off-screen canvas and then either writes
 * it as JPEG or shows it in a FreeHEP dialog, whose file types draw the stored label back through
 * draw. Closing the frame calls destroy, which disposes or stops the attached windows and helpers,
 * detaches the scene and releases the universe.
 */
package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.acviewer.vrml.VRMLExportFileType;
import ciss.phase_viewer.acviewer.vrml.VRMLExporter;
import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.common.Drawable;
import ciss.phase_viewer.graph.export.PDFExportFileType;
import ciss.phase_viewer.graph.export.SVGExportFileType;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import com.sun.j3d.exp.swing.JCanvas3D;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Screen3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.VirtualUniverse;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.log4j.Logger;
import org.freehep.util.export.ExportDialog;

/**
 * Internal frame holding a Java 3D universe and its canvas: a heavyweight Canvas3D, or the
 * lightweight JCanvas3D when the system property "acviewer.jcanvas3d" is true. Subclasses put
 * their scene under rootBranch.
 */
public abstract class BaseJ3DPanel extends InternalFrameChase implements Drawable, J3DPanel
{
	private static Logger logger = Logger.getLogger(BaseJ3DPanel.class.getName());

	protected static Dimension defaultSize = new Dimension(640, 600);

	protected BranchGroup rootBranch;
	protected Canvas3D canvas3d;
	protected SimpleUniverse simpleU;
	/**
	 * destroy disposes JInternalFrame and JFrame entries and stops Stoppable ones; entries of any
	 * other kind are left alone.
	 */
	protected Vector associatedGUIs = new Vector();
	/**
	 * Holds the image shown in the export dialog for draw; it stays null until a dialog export has
	 * run.
	 */
	protected JLabel exportLabel;
	protected PluginParser pluginParser;
	/**
	 * Default export directory: the user's home, taken from the "user.home" system property.
	 */
	protected String parentDir = System.getProperty("user.home");
	protected J3DDataManager dataManager;
	protected boolean doRedraw = true;
	protected GlobalProperties prop = PropertiesManager.getGlobalProperties(1);

	private JCanvas3D jcanvas;
	private Canvas3D offscreen;

	public BaseJ3DPanel(String title, Dimension size)
	{
		super(title, size);
		initBaseJ3DPanel();
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				destroy();
			}
		});
	}

	/**
	 * The lightweight canvas needs off-screen (pbuffer) support, so it is used only on request.
	 */
	public static boolean useJCanvas3D()
	{
		// Boolean.getBoolean is true only when the system property's value equals "true", ignoring
		// case.
		return Boolean.getBoolean("acviewer.jcanvas3d");
	}

	/**
	 * absolute path in jar to xml file that contains all
	 * the configuration of the plugins.
	 */
	protected String getPluginPath()
	{
		return "/ciss/phase_viewer/acviewer/plugins.xml";
	}

	private void initBaseJ3DPanel()
	{
		// menus must open above the heavyweight canvas
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		// Tool tips are made heavyweight as well. Both calls set shared Swing settings, so they
		// hold for all popups the application creates afterwards.
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
		if ( useJCanvas3D())
		{
			jcanvas = new JCanvas3D(new GraphicsConfigTemplate3D());
			jcanvas.setPreferredSize(new Dimension(512, 512));
			jcanvas.setSize(new Dimension(512, 512));
			getContentPane().add(jcanvas, BorderLayout.CENTER);
			// With JCanvas3D the universe is built on that component's off-screen canvas, so
			// canvas3d refers to it.
			canvas3d = jcanvas.getOffscreenCanvas3D();
		}
		else
		{
			canvas3d = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
			canvas3d.setSize(512, 512);
			getContentPane().add(canvas3d, BorderLayout.CENTER);
		}
		simpleU = new SimpleUniverse(canvas3d);
		simpleU.getViewingPlatform().setNominalViewingTransform();
		// A minimum frame cycle of 30 ms limits rendering to about 33 frames per second.
		simpleU.getViewer().getView().setMinimumFrameCycleTime(30);
		// the export canvas joins the view now: Java3D must have set up its renderer before it renders
		offscreen = new Canvas3D(SimpleUniverse.getPreferredConfiguration(), true);
		Screen3D on = canvas3d.getScreen3D();
		Screen3D off = offscreen.getScreen3D();
		// The off-screen screen takes the on-screen screen's pixel size and physical size, so the
		// same view projects the same way into the export image.
		off.setSize(on.getSize());
		off.setPhysicalScreenWidth(on.getPhysicalScreenWidth());
		off.setPhysicalScreenHeight(on.getPhysicalScreenHeight());
		simpleU.getViewer().getView().addCanvas3D(offscreen);
		// Java 3D's threads get the priority of the thread that builds the panel.
		VirtualUniverse.setJ3DThreadPriority(Thread.currentThread().getPriority());
		dataManager = new J3DDataManager();
		dataManager.setParent(this);
	}

	public Component getJCanvas3D()
	{
		return jcanvas;
	}

	public BranchGroup getRootBranch()
	{
		return rootBranch;
	}

	public PluginParser getPluginParser()
	{
		if ( pluginParser == null)
		{
			// Created lazily from getPluginPath, which subclasses may override.
			pluginParser = new PluginParser(this, getPluginPath());
		}
		return pluginParser;
	}

	@Override
	public boolean isHeavyWeight()
	{
		return !useJCanvas3D();
	}

	public SimpleUniverse getUniverse()
	{
		return simpleU;
	}

	/**
	 * Disposes the attached windows, takes the scene down, releases the data below the root
	 * transform and then the universe.
	 */
	public void destroy()
	{
		// Attached windows are handled first, so each is disposed or stopped even if releasing the
		// 3D view fails below.
		for ( int i = 0;i < associatedGUIs.size();i++)
		{
			Object editor = associatedGUIs.get(i);
			if ( editor instanceof JInternalFrame)
			{
				((JInternalFrame)editor).dispose();
			}
			else if ( editor instanceof JFrame)
			{
				((JFrame)editor).dispose();
			}
			else if ( editor instanceof Stoppable)
			{
				((Stoppable)editor).stop();
			}
		}
		try {
			// The root transform is fetched before the scene is detached, and cleanUp runs on it
			// only when it is a ChaseTransformGroup.
			TransformGroup root = getRootTransform();
			removeFromDesktop();
			if ( root instanceof ChaseTransformGroup)
				((ChaseTransformGroup)root).cleanUp();
			if ( simpleU != null)
			{
				// Canvases and locales are removed before cleanup; after this getUniverse returns
				// null.
				simpleU.getViewer().getView().removeAllCanvas3Ds();
				simpleU.removeAllLocales();
				simpleU.cleanup();
			}
			simpleU = null;
		} catch ( Exception exc) {
			logger.error("failed to release the 3D view", exc);
		}
	}

	/**
	 * Takes the scene off the universe; the universe and canvas stay, so the panel can be built
	 * again (MainPanel.heavyRedraw).
	 */
	protected void removeFromDesktop()
	{
		if ( rootBranch != null)
		{
			// Detaching takes the whole scene off the universe. rootBranch is set to null even
			// when it was never built, and postCleanUp is an empty hook here.
			rootBranch.detach();
		}
		rootBranch = null;
		postCleanUp();
	}

	public void postCleanUp()
	{
	}

	public Vector getDisposeOnExit()
	{
		return associatedGUIs;
	}

	public void addDisposeOnExit(Window window)
	{
		associatedGUIs.addElement(window);
	}

	public void addDisposeOnExit(InternalFrameChase window)
	{
		associatedGUIs.addElement(window);
	}

	public void export(String fileName) throws IOException
	{
		doExport(fileName);
	}

	public void export() throws IOException
	{
		doExport("");
	}

	protected String getExportFileNamePrefix()
	{
		return "atomic_config";
	}

	public String getParentDirectory()
	{
		return parentDir;
	}

	public void doExportVRML(String fileName) throws IOException
	{
		VRMLExporter exp = new VRMLExporter(this);
		exp.doExport(fileName);
	}

	private void doExport(String fileName) throws IOException
	{
		BufferedImage image = createImage();
		// A blank name opens the export dialog, and any other name is taken as the path of a JPEG
		// file.
		if ( fileName.trim().length() == 0)
		{
			int width = canvas3d.getSize().width;
			int height = canvas3d.getSize().height;
			exportLabel = new JLabel(new ImageIcon(image));
			exportLabel.setSize(width, height);
			// only the types added below: FreeHEP's own registry of all types fails on Java 9+
			ExportDialog exportD = new ExportDialog(null, false);
			Properties p = new Properties();
			// The dialog suggests parentDir joined with the export prefix as its file.
			p.setProperty("org.freehep.util.export.ExportDialog.SaveAsFile",
					parentDir + File.separator + getExportFileNamePrefix());
			exportD.setUserProperties(p);
			exportD.addExportFileType(new PDFExportFileType(this));
			exportD.addExportFileType(new SVGExportFileType(this));
			exportD.addExportFileType(new VRMLExportFileType(this));
			exportD.showExportDialog(this, "export view as ...", exportLabel, getExportFileNamePrefix());
		}
		else
		{
			ImageIO.write(image, "jpg", new File(fileName));
			logger.info("exported image to file: " + fileName);
		}
	}

	public void draw(Graphics2D g2d, Rectangle2D rec)
	{
		// Prints the label built by the last dialog export, so this works only after that export
		// has run.
		exportLabel.print(g2d);
	}

	public Canvas3D getCanvas()
	{
		return canvas3d;
	}

	/**
	 * Renders the view once more into the off-screen canvas at the same size and view, and returns
	 * that image (reading the on-screen buffer back gives black pixels on some GL drivers).
	 */
	private BufferedImage createImage()
	{
		int width = canvas3d.getSize().width;
		int height = canvas3d.getSize().height;
		// getLocationOnScreen throws IllegalComponentStateException for a canvas that is not
		// showing, so the location is set only when it is.
		if ( canvas3d.isShowing())
			offscreen.setOffScreenLocation(canvas3d.getLocationOnScreen());
		// The image takes the canvas size; a canvas of zero width or height makes the
		// BufferedImage constructor throw IllegalArgumentException.
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		offscreen.setOffScreenBuffer(new ImageComponent2D(ImageComponent.FORMAT_RGB, bi));
		offscreen.renderOffScreenBuffer();
		// Blocks until rendering ends, so the buffer holds the complete image when it is read.
		offscreen.waitForOffScreenRendering();
		return offscreen.getOffScreenBuffer().getImage();
	}

	public J3DDataManager getJ3DDataManager()
	{
		return dataManager;
	}

	public boolean doRedraw()
	{
		return doRedraw;
	}

	public void doRedraw(boolean doRedraw)
	{
		this.doRedraw = doRedraw;
	}

	public void prepareRedraw()
	{
		try {
			// Stops rendering while the scene is rebuilt; postRedraw starts it again.
			canvas3d.getView().stopView();
		} catch ( Exception exc) {
			// not attached yet on the first build
		}
	}

	public void postRedraw()
	{
		try {
			canvas3d.getView().startView();
		} catch ( Exception exc) {
			// not attached yet on the first build
		}
	}

	public void setProjectionPolicy(int projectionPolicy)
	{
		// The off-screen export canvas shares this view, so exported images use the same
		// projection.
		canvas3d.getView().setProjectionPolicy(projectionPolicy);
	}

	public int getProjectionPolicy()
	{
		return canvas3d.getView().getProjectionPolicy();
	}

	public GlobalProperties getJ3DProperties()
	{
		return prop;
	}

	public abstract VolumetricData[] getAssociatedVolumetricData();

	public abstract TransformGroup getRootTransform();

	public TransformGroup[] getRotatingTransform()
	{
		// By default only the root transform turns; subclasses can return more groups.
		return new TransformGroup[] {getRootTransform()};
	}

	public abstract boolean supportsFrame();
}
