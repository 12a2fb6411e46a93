package ciss.phase_viewer.acviewer.scenegraphelements.bond;

import ciss.phase_viewer.acviewer.scenegraphelements.CylinderCreatorTG;
import ciss.phase_viewer.acviewer.scenegraphelements.DynamicallyEditableBG;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

/**
 * Class to store a bond
 */
public class BondObject extends DynamicallyEditableBG {

	private Logger logger = Logger.getLogger(BondObject.class.getName());
	
	/** indicator value */
	public static int COVBOND = 0;
	/** indicator value */
	public static int HBOND = 1;
	
	private int mode = COVBOND;

	private double[] nearestNeighbor;
	private float[] bondColor;
	private int numNodes = 30;
	private double bondWidth = 0.1;

	private CylinderCreatorTG cylindercreate;
	private BranchGroup bondBranch;
	private int index = 0;


	private GlobalProperties gp = PropertiesManager.getGlobalProperties(1);
	
	private AtomObject atom1;
	private AtomObject atom2;

	private Point3d Cyl1Now;
	private Point3d Cyl2Now;

	private int cyl;
	private int linePattern;
	
	/**
	 *Constructor
	 *@param nearestNeighbor argument of type double[]
	 *
	 *Defines the first and second point based on the cartesian position
	 */
	public BondObject(double[] nearestNeighbor){
		this.nearestNeighbor = nearestNeighbor;
		bondBranch = new BranchGroup();
		bondBranch.setCapability(BranchGroup.ALLOW_DETACH);
	}
	
	public void setAssociatedAtoms(AtomObject atom1, AtomObject atom2) {
		this.atom1 = atom1;
		this.atom2 = atom2;
	}
	
	/**
	 * defines how to build the bond
	 * @param mode
	 */
	public void setMode(int mode) {
        this.mode = mode;
        if(this.mode == BondObject.HBOND) {
        	try {
				// hbond_color must be three comma-separated numbers. A missing property or a parse
				// failure is swallowed, and any field assigned before the failing step keeps its
				// new value.
				String[] col = gp.getProperty("hbond_color").split(",");
				bondColor =  new float[] {Float.parseFloat(col[0]), Float.parseFloat(col[1]), Float.parseFloat(col[2])};
				String width = gp.getProperty("hbond_width");
				// Width scales with the atom scale and shrinks with the cube root of the atom
				// count. For example, width 0.05, scale 1 and 8 atoms give 0.05*2.2*1/2 = 0.055.
				bondWidth = Double.parseDouble(width)*2.2f*mACVD.getScaleAtom()/((float)Math.pow((float)mCD.getNumAt(),0.33333333f));
        	} catch(Exception exc) {
				// will not handle
	        } 
        }
    }
	
	/**
	 * @return int describing type of the JTG 
	 */
	@Override
	public int getType() {
		// Constant type code for every bond.
		return 1;
	}
	
	@Override
	public void create() {
		cyl = CylinderCreatorTG.CYLINDER; 
        linePattern = LineAttributes.PATTERN_SOLID;
		if (mode==BondObject.COVBOND&&mACVD.getUseWireForBond()) {
		    cyl = CylinderCreatorTG.WIRE;
		}
		if (mode==BondObject.HBOND) {
			cyl = CylinderCreatorTG.WIRE;
			// Only "dashed" and "dotted" change the pattern; any other value keeps linePattern 0.
			if(gp.getProperty("hbond_type").equals("dashed")) {
				linePattern = LineAttributes.PATTERN_DASH;
			} 
			if(gp.getProperty("hbond_type").equals("dotted")) {
				linePattern = LineAttributes.PATTERN_DOT;
			}
		}
		// nearestNeighbor holds the two endpoints: [0..2] is the first and [3..5] the second, so
		// it needs at least six entries.
		Cyl1Now = new Point3d(nearestNeighbor[0],nearestNeighbor[1],nearestNeighbor[2]);
		Cyl2Now = new Point3d(nearestNeighbor[3],nearestNeighbor[4],nearestNeighbor[5]);
		// bondColor must hold three values before create is called.
		cylindercreate = new CylinderCreatorTG(Cyl1Now,Cyl2Now,bondWidth,new Color3f(bondColor),numNodes, cyl, linePattern);
		BranchGroup group = new BranchGroup();
		group.setCapability(BranchGroup.ALLOW_DETACH);
		group.addChild(cylindercreate);
		addChild(group);
	}
	
	/**
	 * creates a copy of this JTG if both associated atoms are selected
	 * @return BondObject, or null otherwise
	 */
	public BondObject getCopy() {
		// nullify
		nullifyBuffer();
		// Buffers are cleared first, so a null return leaves intermediateStateNecessary false.
		if(atom1 == null || atom2 == null) {
			return null;
		}
		if(!atom1.isSelected() || !atom2.isSelected()) {
			return null;
		}
		double[] neib = new double[6];
		double[] d1 = atom1.getPosDouble();
		double[] d2 = atom2.getPosDouble();
		neib[0] = d1[0];
		neib[1] = d1[1];
		neib[2] = d1[2];
		neib[3] = d2[0];
		neib[4] = d2[1];
		neib[5] = d2[2];
		// This bond's own endpoints are replaced by the atoms' current positions, and the copy
		// gets its own array.
		nearestNeighbor = neib;		
		double nn[]=new double[nearestNeighbor.length];
		for(int i=0;i<nearestNeighbor.length;i++)
			nn[i]=nearestNeighbor[i];
		BondObject copy= new BondObject(nn);
		Appearance app = new Appearance();
		Material material = new Material();
		material.setDiffuseColor(new Color3f(bondColor));
		material.setShininess(120f);
		app.setMaterial(material);							
		// make the item semi transparent
		float transparency = 0.6f;
		try {
			transparency = Float.parseFloat(gp.getProperty("transparency_of_temporary_atom"));
		} catch(Exception exc) {
			// will not handle
		}
		TransparencyAttributes ta = new TransparencyAttributes(
				TransparencyAttributes.BLENDED,0.0f);
		ta.setTransparency(transparency);
		app.setTransparencyAttributes(ta);
		Point3d Cyl1 = new Point3d(nearestNeighbor[0],nearestNeighbor[1],nearestNeighbor[2]);
		Point3d Cyl2 = new Point3d(nearestNeighbor[3],nearestNeighbor[4],nearestNeighbor[5]);
		// A cylinder takes the semi-transparent appearance; a wire has no material to take it.
		if(cyl == CylinderCreatorTG.CYLINDER)
			transformBuffer = new CylinderCreatorTG(Cyl1,Cyl2,bondWidth,app,numNodes);
		else
			transformBuffer = new CylinderCreatorTG(Cyl1,Cyl2,bondWidth,new Color3f(bondColor),numNodes, cyl, linePattern);
		copy.addChild(transformBuffer);
		copy.setIndex(index);
		return copy;
	}
	
	@Override
	protected boolean intermediateStateNecessary() {
		// True only after a getCopy that returned a bond.
		return (buffer != null && transformBuffer != null);
	}
	
	
	public void recreate(double[] nearestNeighbor) {
		logger.debug("recreating bond");
		// Does nothing until create has run.
		if(cylindercreate == null) return;
		Point3d Cyl1 = new Point3d(nearestNeighbor[0],nearestNeighbor[1],nearestNeighbor[2]);
		Point3d Cyl2 = new Point3d(nearestNeighbor[3],nearestNeighbor[4],nearestNeighbor[5]);
		
		// On a forced update, a covalent bond takes the mode, radius and color from mACVD; an
		// H-bond keeps those setMode gave it.
		if(mCD.forceUpdate() && mode == BondObject.COVBOND) {
			logger.debug("use wire for bond: " + mACVD.getUseWireForBond());
			if (mACVD.getUseWireForBond()) {
			    cylindercreate.setMode(CylinderCreatorTG.WIRE);
			} else {
			    cylindercreate.setMode(CylinderCreatorTG.CYLINDER);
			}
			cylindercreate.setRadius(mACVD.getBondWidth());
			cylindercreate.setColor(new Color3f(mACVD.getBondColor()));
		}
		cylindercreate.recreate(Cyl1,Cyl2, mCD.forceUpdate());
	}

	/**
	 * set the index (of all JTGs managed by one class)
	 * @param index
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * gets the index
	 * @return int 
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * sets the color of the bond
	 * @param bondColor float array containing the color
	 */
	public void setBondColor(float[] bondColor) {
		this.bondColor = bondColor;
	}


	/**
	 * sets the number of nodes of the bond
	 */
	public void setNumNodes(int numNodes) {
		this.numNodes = numNodes;
	}

	/**
	 * sets the radius of the bond
	 */
	public void setBondWidth(double bondWidth) {
		this.bondWidth = bondWidth;
	}

	@Override
	public void createBuffer(){
		// The copy is null when either atom is absent or not selected.
		buffer = getCopy();
	}
	
	public void nullifyBuffer() {
		buffer = null;
		transformBuffer = null;
	}


	
}
