/*
 * A desktop window that shows a list of atomic coordinate frames as a Java 3D scene and lets the
 * user edit that scene. Each constructor stores the frames and then calls init. init packs the
 * atoms and adds boundary atoms through UnitCellOperations, builds a ConfigDataManager over the
 * first frame and registers this window as its listener. It then creates the Show3D scene, the
 * rectangle overlay on the view platform, the button bar and the mouse listener. display3D builds
 * the scene graph under one persistent root branch. setData, setFrame and heavyRedraw run init
 * again for new data.
 */
package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.acviewer.mouselistener.ACVMouseMotionListener;
import ciss.phase_viewer.acviewer.operations.BasicOperations;
import ciss.phase_viewer.acviewer.operations.UnitCellOperations;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.mainpanel.Desk;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Vector;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.VirtualUniverse;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/***
 * A Frame used for an atomic config viewer
 **/
public class MainPanel extends BaseJ3DPanel
	implements ConfigData, CoordsViewerInterface
{
	private static Logger logger = Logger.getLogger(MainPanel.class.getName());
	/**
	 * Data manager for the first frame; it stays null when no frames are given.
	 */
	private ConfigDataManager mCD;

	private Show3D s3d;
	private JDesktopPane desktop;
	private String[][] xyz;
	private String[][] cellvec;
	private String[] label;
	private int NumAt;
	private boolean cellorigin;
	private Vector frames;
	private Container cont;
	private int insetx;
	private int insety;
	private JPanel panel;
	private ACVData acvdata;
	private RectangleCreator rectangleCreator;

	/**
	 * Defaults to 1 unless a constructor passes a mode.
	 */
	private int mode = 1;

	/**
	 * Built lazily by getAssociatedAnimater; setData resets it so the next call builds one for the
	 * new data.
	 */
	private Animater animater = null;
	/**
	 * Created on the first doUnitCell call and reused by every later call.
	 */
	private UnitCellOperations unitcell;	
	/**
	 * Added to the north of the content pane only once, so running init again does not add a
	 * second button bar.
	 */
	private ACVButtons btns;
	private ACVMouseMotionListener mouseMotionListener;
	

	
	public MainPanel() 
	{
		super("AtomicConfigurationViewer", defaultSize);
		init();
		setJMenuBar(new ACVMenuBar(this));
	}
	
	public MainPanel(int mode) 
	{
		super("AtomicConfigurationViewer", defaultSize);
		this.mode = mode;
		init();
		setJMenuBar(new ACVMenuBar(this));
	}
		
	/**
	 * Used when a file has been loaded
	 * @param acvdata
	 */
	public MainPanel(ACVData acvdata) 
	{
		// frames and parentDir are taken from the loaded data before init, because init reads
		// frames.
		super("AtomicConfigurationViewer " + acvdata.getFileName(), defaultSize);
		this.acvdata = acvdata;
		this.frames = acvdata.getFrames();
		this.parentDir = acvdata.getParentDir();
		init();
		setJMenuBar(new ACVMenuBar(this));
	}

	
	public MainPanel(ACVData acvdata, int mode) 
	{
		super("AtomicConfigurationViewer " + acvdata.getFileName(), defaultSize);		
		this.acvdata = acvdata;
		this.mode = mode;
		this.frames = acvdata.getFrames();
		this.parentDir = acvdata.getParentDir();
		init();
		setJMenuBar(new ACVMenuBar(this));
	}

	/**
	 * Constructor with a Vector containing AtomCoords classes
	 */
	public MainPanel(Vector frames, String parentDir)
	{
		// A null parentDir keeps whatever value the field already holds.
		super("AtomicConfigurationViewer", defaultSize);
		this.frames = frames;
		if (parentDir != null)
		{
		    this.parentDir = parentDir;
		}
		init();
		setJMenuBar(new ACVMenuBar(this));
	}


	/**
	 * Constructor with a Vector containing AtomCoords classes
	 */
	public MainPanel(Vector frames)
	{
		super("AtomicConfigurationViewer", defaultSize);
		this.frames = frames;
		init();
		setJMenuBar(new ACVMenuBar(this));
	}

	
	
	@Override
	public boolean supportsFrame() { return true;}
	
	
	protected void stopAllAnimations()
	{
	    // Calls stop on each associated GUI that implements Stoppable; it does nothing when the
	    // list is null.
	    if ( associatedGUIs != null)
	    {
		int num = associatedGUIs.size();
		for ( int i = 0;i < num;i++)
		{
		    Object obj = associatedGUIs.get(i);				
		    if ( obj instanceof Stoppable)
		    {
			((Stoppable)obj).stop();
		    }
		}
	    }
	}
		

	
	
	public Animater getAssociatedAnimater()
	{
		if ( animater == null)
		{
			animater = new Animater(this);
		}
		return animater;
	}

		
	/**
	 * Runs with update true, so the current coordinates are saved before the change and pushed
	 * back and finalized after it.
	 */
	public  void doUnitCell()
	{
		doUnitCell(true);
	}

	/**
	 * Property values are the defaults and non-null arguments override them. With update true, the
	 * change is bracketed by saveState and finalizeState on the current AtomCoords.
	 */
	public void doUnitCell(Boolean update, Boolean bpack,
												 Boolean bab, Boolean bac, Boolean bbc)
	{
		try {
		if ( update )
				getCD().getAtomCoords().saveState();

		/** should we add boundary atoms in a,b,c directions of unit cell? */
		boolean ab = new Boolean(prop.getProperty("add_boundary_atoms_ab")).booleanValue();
		boolean ac = new Boolean(prop.getProperty("add_boundary_atoms_ac")).booleanValue();
		boolean bc = new Boolean(prop.getProperty("add_boundary_atoms_bc")).booleanValue();

		/** should we pack the atoms into the unit cell? */
		boolean pack = new Boolean(prop.getProperty("pack_atoms_into_unit_cell")).booleanValue();
		
			// The boundary flags are overridden only when all three are given; if one of them is
			// null, all three property values stay.
			if ( bab != null && bac != null && bbc != null)
		{
				ab = bab.booleanValue();
				ac = bac.booleanValue();
				bc = bbc.booleanValue();
		}
			if ( bpack != null)
		{
				pack = bpack.booleanValue();
		}

				
		String seps = prop.getProperty("pack_atoms_into_unit_cell_eps");
		// -1 marks that no tolerance was given; a missing or unparsable property leaves it, and
		// then setEps is skipped.
		double eps = -1.0;
				if ( seps != null)
		{
				try {
						eps = Double.parseDouble(seps);
				} catch ( NumberFormatException nfe) {};
		}

			if ( unitcell == null)
					unitcell = new UnitCellOperations(frames, this);

		// For example, the property "0.01" sets a tolerance of 0.01, while a missing property
		// leaves -1 and UnitCellOperations keeps its own setting.
		if ( eps >= 0  )
				unitcell.setEps(eps);

			unitcell.setPackAtomsIntoUnitCell(pack);
			unitcell.setAddBoundaryAtoms(ab, ac, bc );			
			unitcell.processFrame();
			if ( update )
			{
					// setCoords pushes the processed coordinates back through the manager so that
					// registered listeners are told of the change.
					getCD().setCoords( getCD().getAtomCoords());
					getCD().getAtomCoords().finalizeState();
			}
		} catch ( Exception e) { 
		}
		
	}
	
	// applies the unit cell settings from the properties
	public void doUnitCell(boolean update)
	{		
		// Passes null for pack and for the boundary flags, so only the properties decide them.
		doUnitCell(new Boolean(update), null,null,null,null);
	}

	
	
	/**
	 * Replaces the data, drops the animater and disposes every associated internal frame or
	 * JFrame, then rebuilds everything through init.
	 */
	public void setData(ACVData data)
	{
		this.acvdata = data;
		this.frames = data.getFrames();
		this.parentDir = data.getParentDir();

		super.setTitle("AtomicConfigurationViewer  " +  acvdata.getFileName());
		animater = null;

		
		for ( int i =0;i < associatedGUIs.size();i++)
		{
			Object editor = associatedGUIs.get(i);
			if ( editor instanceof JInternalFrame)
			{
				JInternalFrame window = (JInternalFrame)associatedGUIs.get(i);
				if ( window != null)
				{
					window.dispose();
				}
			}
			else if ( editor instanceof JFrame)
			{
				JFrame window = (JFrame)associatedGUIs.get(i);
				if ( window != null)
				{
					window.dispose();
				}
			}
		}
		
		init();
		this.revalidate();

	}


	public void setFrame(Vector frames)
	{
		this.frames = frames;

		init();
	}

	/**
	 * A null array leaves the current frames unchanged; otherwise the elements are copied in order
	 * into a new Vector.
	 */
	public void setFrame(AtomCoords[] cds)
	{
		if ( cds == null)
			return;

		this.frames = new Vector();
			for ( int i =0;i < cds.length;i++)
			frames.addElement(cds[i]);

		init();
	}

	public UnitCellOperations getUnitCellManipulator()
	{
		return unitcell;
	}
	
	/**
	 * Runs once at construction and again whenever the data changes. The unit cell processing must
	 * come before the ConfigDataManager is built, so that the manager starts from the processed
	 * first frame. With no frames, mCD keeps its earlier value.
	 */
	private void init()
	{
		desktop = Desk.getDesktop();

		// add frames

		if ( frames != null && frames.size() != 0)
	  {
			
			// update is false here, because the manager for the new data does not exist yet and so
			// no state can be saved.
			doUnitCell(false);
		  mCD = new ConfigDataManager((AtomCoords)frames.get(0));
				if ( dataManager == null)
				{
						logger.error("dataManager is null");
				}
		  mCD.setJ3DDataManager(dataManager);
		  mCD.register(this);

		  mCD.setParent(this);
			// Undo and redo start from the coordinates as they are after the unit cell processing.
			mCD.getAtomCoords().getAtomList().initializeUndoRedo();

		  setLabel();
	  }
		// These capabilities let children be read, added and replaced after the branch goes live,
		// and let the branch be detached.
		rootBranch = new BranchGroup();
		rootBranch.setCapability( BranchGroup.ALLOW_CHILDREN_READ);
		rootBranch.setCapability( BranchGroup.ALLOW_CHILDREN_WRITE);
		rootBranch.setCapability( BranchGroup.ALLOW_CHILDREN_EXTEND);
		rootBranch.setCapability( BranchGroup.ALLOW_DETACH);
		
		

		s3d = new Show3D(this);

		rectangleCreator = new RectangleCreator(this, 0,0  );


		logger.debug("simpleU: " + simpleU);
		simpleU.getViewingPlatform().setPlatformGeometry( rectangleCreator.getPlatformGeometry(0,0));
		// The rectangle is detached right after the platform geometry is set, so nothing shows
		// until updateRectangle adds it back.
		rectangleCreator.detach();
		
		if ( btns == null)
		{
			btns = new ACVButtons(this);
			this.getContentPane().add(btns, BorderLayout.NORTH);

		}

		calculateInsets();

		// init runs again for new data; the listener of the earlier run is replaced, not doubled
		if ( mouseMotionListener != null)
		{
			getCanvas().removeMouseListener(mouseMotionListener);
			getCanvas().removeMouseMotionListener(mouseMotionListener);
			if ( getJCanvas3D() != null)
			{
				getJCanvas3D().removeMouseListener(mouseMotionListener);
				getJCanvas3D().removeMouseMotionListener(mouseMotionListener);
			}
		}
		mouseMotionListener = new ACVMouseMotionListener(this);

		// The listener goes on whichever canvas is in use, matching the removal above.
		if ( useJCanvas3D())
		{
			getJCanvas3D().addMouseMotionListener(  mouseMotionListener  );
			getJCanvas3D().addMouseListener( mouseMotionListener);
			getJCanvas3D().requestFocusInWindow();
		}
		else
		{
			getCanvas().addMouseMotionListener(  mouseMotionListener  );
			getCanvas().addMouseListener( mouseMotionListener);
		}
	}


	/*
	* Method: configDataUpdate
	*
	* Description: Called when a registered ConfigData element chaneges stuff
	*/
	public void configDataUpdate()
	{
		redraw();
	}

	/*
	* Method: configDataUpdate
	*
	* Description: Called when a registered ConfigData element chaneges stuff
	*/
	public void configDataUpdate( boolean rescaleOnUpdate,  ConfigDataUpdateEvent e)
	{
		redraw();
	}

	public boolean needsUpdate()
	{
		return true;
	}

	/**
	 * Frame size minus canvas size; for example, a 800x600 frame holding a 780x540 canvas gives
	 * insets of 20 and 60.
	 */
	private void calculateInsets()
	{
		Dimension canvdim = canvas3d.getSize();
		Dimension dim = getSize();
		insetx = dim.width - canvdim.width;
		insety = dim.height - canvdim.height;
	}


	/**
	 * The atom transform and the axis transform are returned together so that both turn as one.
	 */
	@Override
	public TransformGroup[] getRotatingTransform()
	{
		TransformGroup[] tgrps = new TransformGroup[2];
		tgrps[0]= getRootTransform();
		tgrps[1]= s3d.getTGAxis();
		return tgrps;
	}

	public Show3D getScene() {
		return s3d;
	}

	/**
	 * Releases the scene and the rectangle creator and drops the root branch after the inherited
	 * cleanup.
	 */
	@Override
	public void postCleanUp()
	{
		// required to remove any and all 3d associated objects

		s3d.cleanUp();
		s3d = null;		
		rectangleCreator = null;

		rootBranch=null;
	}
	
	

    public Vector getFramesAC()
	{
		return frames;
	}

    public void initializeRectangle(float fx, float fy)
	{
	    rectangleCreator.setLocation(fx,fy);
	}


    public void updateRectangle( float w, float h)
	{
	    rectangleCreator.updateRectangle(w,h);
	}

    public void finalizeRectangle()
	{
	    rectangleCreator.detach();
	}

	/**
	 * Labels run from "1" to N, one-based, which matches the IDs that selectedRow compares with
	 * row+1.
	 */
	public void setLabel()
	{
		label = new String[mCD.getNumAt()];

		for (int i = 0; i < mCD.getNumAt(); i++)
		{
			label[i] = Integer.toString(i + 1);
		}
		dataManager.setLabel(label);
	}

	private boolean displayed = false;  // set once the scene has been displayed
	/**
	 * Added to the universe only on the first display; later displays swap its single child
	 * instead of adding a new branch graph.
	 */
	private BranchGroup rootRootBranch;

	
	/**
	 * When mCD is null the scene is not built, but the unit cell is still processed and the window
	 * is shown.
	 */
	public final void display3D() throws Exception
	{
		if (mCD != null)
		{
			s3d.createNewElement();			
			rootBranch = s3d.getObjRoot();
			s3d.setMouseMotionBehaviours();
			rootBranch.setCapability( BranchGroup.ALLOW_DETACH);
			// The branch is compiled before it goes live, which is why it is later replaced rather
			// than changed in place.
			rootBranch.compile();

			
			VirtualUniverse.setJ3DThreadPriority(Thread.MAX_PRIORITY);
			
			if ( rootRootBranch == null)
			{
				rootRootBranch = new BranchGroup();
				rootRootBranch.setCapability( BranchGroup.ALLOW_CHILDREN_EXTEND);
				rootRootBranch.setCapability( BranchGroup.ALLOW_CHILDREN_READ);
				rootRootBranch.setCapability( BranchGroup.ALLOW_CHILDREN_WRITE);

				rootRootBranch.addChild(rootBranch);
				
				simpleU.addBranchGraph(rootRootBranch);
			}
			else
			{
				rootRootBranch.removeAllChildren();
				rootRootBranch.addChild(rootBranch);
			}

			this.getContentPane().requestFocusInWindow();			
			canvas3d.requestFocusInWindow();

			displayed = true;
		}

		 	doUnitCell();
			setVisible(true);
		
	}
	
	
	/**
	 * Walks the subtree depth first and marks each Shape3D geometry as pickable. A
	 * RestrictedAccessException, raised for example on live or compiled geometry, leaves that
	 * geometry as it is.
	 */
	private void setAllowIntersect(Node node)
	{
		if ( node instanceof Shape3D)
		{
			try {
				((Shape3D)node).getGeometry().setCapability(GeometryArray.ALLOW_INTERSECT);
			} catch ( RestrictedAccessException rse) {}
		}

		if ( node instanceof Group)
		{
			Group gp = (Group)node;
			for  ( int i = 0;i < gp.numChildren();i++)
			{
				Node nd = gp.getChild(i);
				setAllowIntersect(nd);
			}
		}
	}
	
	
	
	public ACVData getData()
	{
		return acvdata;
	}
	
	public ConfigDataManager getCD()
	{
		return mCD;
	}



	
	/**
	 * Rows start at 0 and atom IDs start at 1, so row 4 selects the atom with ID "5". Negative
	 * rows and a scene without atom objects are ignored, and every other atom is unselected.
	 */
	public void selectedRow(int row) {
		
		if ( row < 0 )
			return;		
		
		AtomObject[] aobjs = ((TGAtom)s3d.getTGAtom()).getAtomObjects();
		if ( aobjs == null)
			return;
		
		// set unselected for all, select the atom of the given row
		for ( int i = 0;i < aobjs.length;i++)
		{
			AtomObject obj = aobjs[i];
			obj.unSelect();
			if ( obj.getID().equals(Integer.toString(row+1)))
			{
				logger.debug("foobar : caught atomobject: " + obj.getID());
				obj.setSelected();
			}
		}

		calculateInsets();
	}

	public void lightRedraw()
	{
		// Has the data manager refresh from the current coordinates, without rebuilding the scene.
		mCD.update();
	}
	public void redraw()
	{	
		
	}
	
	/**
	 * With a single frame and always false, only redraw runs; otherwise the window leaves the
	 * desktop, init rebuilds the data and display3D rebuilds the scene. An exception from
	 * display3D is logged, not rethrown.
	 */
	public void heavyRedraw(boolean always)
	{
		if ( ! always && frames.size() == 1 )
		{
			redraw();
			return;			
		}
		
		logger.info("redrawing the whole scene...");
		
		removeFromDesktop();
		
		init();
		try {
			display3D();
		} catch (Exception exc)
		{
			logger.error("failed 'heavy' redraw");
		}				
	}

	@Override
	public VolumetricData[] getAssociatedVolumetricData()
	{	    
	    return getCD().getAtomCoords().getChargeDensities();	    
	}

	
	@Override
	public TransformGroup getRootTransform()
	{
		return getScene().getTGAtom();
	}

	public BasicOperations getBasicOperations() {
		// The cast holds because the atom transform from Show3D is a TGAtom.
		return ((TGAtom)getScene().getTGAtom()).getBasicOperations();
	}
}
