/*
 * Hosts a Java 3D scene on a Swing JCanvas3D whose offscreen Canvas3D drives a SimpleUniverse, and
 * leaves the scene content, root transform, volumetric data and frame support to subclasses.
 * Subclasses must assign canvas3d and rootBranch, because the export, projection and redraw
 * methods dereference canvas3d. Export grabs the rendered pixels, then either writes a JPEG or
 * opens a FreeHEP dialog that reaches this panel again through draw. prepareRedraw and postRedraw
 * bracket a redraw by stopping and restarting the view. destroy disposes the registered helper
 * windows before tearing down the scene graph and universe.
 */
package ciss.phase_viewer.acviewer.test;

import ciss.phase_viewer.acviewer.ChaseTransformGroup;
import ciss.phase_viewer.acviewer.J3DDataManager;
import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.acviewer.PluginParser;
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
import javax.media.j3d.DepthComponentFloat;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.GraphicsContext3D;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Raster;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.VirtualUniverse;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.vecmath.Point3f;

import org.apache.log4j.Logger;
import org.freehep.util.export.ExportDialog;

public abstract class Light3DPanel extends InternalFrameChase implements Drawable, J3DPanel {

	private Logger logger = Logger.getLogger(Light3DPanel.class.getName());

	protected BranchGroup rootBranch;
	protected Canvas3D canvas3d;
	protected SimpleUniverse simpleU;
	/**
	 * Filled by addDisposeOnExit; destroy disposes only the JInternalFrame and JFrame entries, so
	 * an entry of any other type stays open.
	 */
	protected Vector associatedGUIs = new Vector();
	protected JLabel exportLabel;
	protected PluginParser pluginParser;
	protected String parentDir = System.getProperty("user.home");
	protected J3DDataManager dataManager;
	/**
	 * Only stored and returned in this class; readers decide what a false value means.
	 */
	protected boolean doRedraw = true;

	protected GlobalProperties prop = PropertiesManager.getGlobalProperties(1);

	public Light3DPanel(String title, Dimension initSize) {
		super(title, initSize);
		initBaseJ3DPanel();
	}

	/**
	 * absolute path in jar to xml file that contains all
	 * the configuration of the plugins.
	 */
	protected String getPluginPath() {
		return "/ciss/phase_viewer/acviewer/plugins.xml";
	}
	
	private void initBaseJ3DPanel() {
		try {	
			// The universe attaches to the offscreen canvas of the JCanvas3D, and the panel starts
			// at a fixed 512 by 512 size.
			rootPanel = new JCanvas3D(new GraphicsConfigTemplate3D());
			rootPanel.setPreferredSize(new Dimension(512, 512));
			rootPanel.setSize(new Dimension(512, 512));
			simpleU= new SimpleUniverse(rootPanel.getOffscreenCanvas3D());
			simpleU.getViewingPlatform().setNominalViewingTransform();
			// Setting a minimum frame time of 30 ms caps rendering at about 33 frames per second.
			simpleU.getViewer().getView().setMinimumFrameCycleTime(30);
			VirtualUniverse.setJ3DThreadPriority(Thread.currentThread().getPriority());
			dataManager = new J3DDataManager();
			dataManager.setParent(this);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
	
	public BranchGroup getRootBranch() {
		return rootBranch;
	}

	public PluginParser getPluginParser() {
		// Built on first request and reused afterwards, so an overriding getPluginPath takes
		// effect only before that first call.
		if (pluginParser == null) {
			pluginParser = new PluginParser(this, getPluginPath());
		}
		return pluginParser;
	}

	@Override
	public boolean isHeavyWeight() {
		return true;
	}

	public SimpleUniverse getUniverse() {
		return simpleU;
	}

	public void destroy() {
		JInternalFrame window;
		JFrame dframe;
		Object editor;
		if (associatedGUIs != null) {
			for (int i = 0; i < associatedGUIs.size(); i++) {
				editor = associatedGUIs.get(i);
				if (editor instanceof JInternalFrame) {
					window = (JInternalFrame) associatedGUIs.get(i);
					if (window != null) {
						window.dispose();
					}
				} else if (editor instanceof JFrame) {
					dframe = (JFrame) associatedGUIs.get(i);
					if (dframe != null) {
						dframe.dispose();
					}
				}
			}
		}
		// Runs after the helper windows are disposed; any exception from teardown is printed and
		// not rethrown.
		try {
			removeFromDesktop();
			removeAll();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	protected void removeFromDesktop() {
		if (rootBranch != null) {
			rootBranch.detach();
		}
		((ChaseTransformGroup) getRootTransform()).cleanUp();
		rootBranch = null;
		if (canvas3d != null) {
			try {
				canvas3d.stopRenderer();
			} catch (Exception ex) {
				// may have been stopped....
			}
		}
		canvas3d = null;
		if (simpleU != null) {
			simpleU.removeAllLocales();
			simpleU.getViewer().setViewingPlatform(null);
			simpleU.getViewer().getView().removeCanvas3D(canvas3d);
			simpleU.cleanup();
		}
		simpleU = null;
		// Called last as a hook for subclass cleanup; it is empty in this class.
		postCleanUp();
	}

	public void postCleanUp() {
	}

	public Vector getDisposeOnExit() {
		return associatedGUIs;
	}

	public void addDisposeOnExit(Window window) {
		associatedGUIs.addElement(window);
	}

	public void addDisposeOnExit(InternalFrameChase window) {
		associatedGUIs.addElement(window);
	}

	public void export(String fileName) throws IOException {
		doExport(fileName);
	}

	public void export() throws IOException {
		doExport("");
	}

	protected String getExportFileNamePrefix() {
		return "atomic_config";
	}

	public String getParentDirectory() {
		return parentDir;
	}

	public void doExportVRML(String fileName) throws IOException {
		VRMLExporter exp = new VRMLExporter(this);
		exp.doExport(fileName);
	}

	private void doExport(String fileName) throws IOException {
		BufferedImage image = createImage();
		// An empty or all-whitespace name opens the interactive dialog; any other name is written
		// as JPEG whatever its extension.
		if (fileName.trim().length() == 0) {
			int width = canvas3d.getSize().width;
			int height = canvas3d.getSize().height;
			ImageIcon icon = new ImageIcon(image);
			// Kept in a field because draw prints this label when the PDF or SVG export type
			// renders the panel, so draw needs a dialog export to have run first.
			exportLabel = new JLabel(icon);
			exportLabel.setSize(width, height);
			PDFExportFileType pdfexport = new PDFExportFileType(this);
			SVGExportFileType svgexport = new SVGExportFileType(this);
			VRMLExportFileType vrmlexport = new VRMLExportFileType(this);

			ExportDialog exportD = new ExportDialog();
			Properties prop = new Properties();
			// Proposes the user's home directory plus the prefix, for example /home/u followed by
			// the separator and atomic_config.
			prop.setProperty(
					"org.freehep.util.export.ExportDialog.SaveAsFile", parentDir
							+ File.separator + getExportFileNamePrefix());
			exportD.setUserProperties(prop);
			exportD.addExportFileType(pdfexport);
			exportD.addExportFileType(svgexport);
			exportD.addExportFileType(vrmlexport);
			exportD.showExportDialog(this, "export view as ...",
					exportLabel, "atomic_config");
		} else {
			ImageIO.write(image, "jpg", new File(fileName));
			logger.info("exported image to file: " + fileName);
		}
		image = null;
	}

	protected JCanvas3D rootPanel;

	public void draw(Graphics2D g2d, Rectangle2D rec) {
		exportLabel.print(g2d);
	}
	
	public Canvas3D getCanvas() {
		return canvas3d;
	}

	/**
	 * Copies the current colour buffer of canvas3d into an RGB image the size of the canvas, so a
	 * 512 by 512 canvas gives a 512 by 512 image.
	 */
	private BufferedImage createImage() {
		int width = canvas3d.getSize().width;
		int height = canvas3d.getSize().height;

		BufferedImage bi = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
		ImageComponent2D ic2d = new ImageComponent2D(ImageComponent.FORMAT_RGB, bi);

		DepthComponentFloat dcf = new DepthComponentFloat(width, height);

		// The raster starts at the canvas origin and reads only colour, even though a depth
		// component is attached.
		Raster readRaster = new Raster(new Point3f(0.0f, 0.0f, 0.0f), Raster.RASTER_COLOR, 0, 0, width, height, ic2d, dcf);

		GraphicsContext3D gc3d = canvas3d.getGraphicsContext3D();

		// Passing true waits for pending rendering to finish, so the read sees the completed
		// frame.
		gc3d.flush(true);
		gc3d.readRaster(readRaster);

		ImageComponent2D ic = readRaster.getImage();

		return ic.getImage();
	}
	
	public J3DDataManager getJ3DDataManager() {
		return dataManager;
	}

	public boolean doRedraw() {
		return doRedraw;
	}

	public void doRedraw(boolean doRedraw) {
		this.doRedraw = doRedraw;
	}

	/**
	 * Pairs with postRedraw; the exception is ignored because on the first build the view may not
	 * exist yet.
	 */
	public void prepareRedraw() {
		try {
			canvas3d.getView().stopView();
		} catch (Exception exc) {
			// forget it - happens on first time build....
		}
	}

	public void setProjectionPolicy(int projectionPolicy) {
		canvas3d.getView().setProjectionPolicy(projectionPolicy);
	}
	
	public int getProjectionPolicy() {
		return canvas3d.getView().getProjectionPolicy();
	}

	public void postRedraw() {
		try {
			canvas3d.getView().startView();
		} catch (Exception exc) {
			// forget it - happens on first time build....
		}
	}
	
	
	public GlobalProperties getJ3DProperties() {
		return prop;
	}
	
	public abstract VolumetricData[] getAssociatedVolumetricData();
	public abstract TransformGroup getRootTransform();
	/**
	 * By default only the root transform rotates; subclasses may return more groups.
	 */
	public TransformGroup[] getRotatingTransform() {
		return new TransformGroup[] {getRootTransform()};
	}
	
	public abstract boolean supportsFrame();
}
