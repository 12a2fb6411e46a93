/*
 * Each instance is a movable scene-graph node for one atom. It places a sphere at the atom's
 * position, shifted by the parent's center and divided by the parent's max length, and takes its
 * color and size from the viewer settings. It can also carry a force arrow, a text label and a
 * selection circle. configDataUpdate reads the atom's position and element from the config data at
 * index ID - 1, moves the node, and rebuilds its children when the element changes or an update is
 * forced. setAttributes must run before create, because create reads the color, radius, scale and
 * node count that it stores. Selecting the atom builds a translucent copy in the buffer for
 * dragging, and dynamicallyEditFinalize writes that copy's final position back to the config data.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.atom;

import ciss.phase_viewer.acviewer.BaseJ3DPanel;
import ciss.phase_viewer.acviewer.ConfigDataUpdateEvent;
import ciss.phase_viewer.acviewer.CylinderCreator;
import ciss.phase_viewer.acviewer.mouselistener.MouseMotionListenerAction;
import ciss.phase_viewer.acviewer.scenegraphelements.CapableText2D;
import ciss.phase_viewer.acviewer.scenegraphelements.CylinderCreatorTG;
import ciss.phase_viewer.acviewer.scenegraphelements.DynamicallyEditableTG;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.common.ConstParameters;
import ciss.phase_viewer.common.ElementInfo;
import ciss.phase_viewer.common.VectorOperations;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.geometry.Text2D;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.Format;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

/**
 * The parent field is cast to AtomSelectionCanvas in doSelection, and it must provide getLenMax
 * and getCOM for the coordinate conversions below.
 */
public class AtomObject extends DynamicallyEditableTG {
	private static Logger logger = Logger.getLogger(
			AtomObject.class.getName());
	/**
	 * A value of 1 marks a mobile atom for setMobilityDisplayMode; setMobile stores 0 when its
	 * text is not an integer.
	 */
	private int mobile;
	/**
	 * setWeight stores 1 when its text is not an integer.
	 */
	private int weight;
	/**
	 * Indexes the color and radius tables in setAttributes, where negative values become 1; create
	 * passes atomicNumber + 1 to the symbol lookup.
	 */
	private int atomicNumber;
	/**
	 * Integer.parseInt(ID) - 1 is the config-data index, so ID must be a decimal integer starting
	 * at 1, or the parse throws NumberFormatException.
	 */
	private String ID;  // atom number, stored as string as it is only used as identifier.
	/**
	 * The constructors keep the caller's array itself, and configDataUpdate overwrites its
	 * elements in place.
	 */
	private double[] dp;
	/**
	 * Raw force vector; createForceArrow multiplies it by arrowScale to get the arrow's tip.
	 */
	private double[] force;
	/**
	 * pos_buff holds the position last applied to the transform; configDataUpdate compares against
	 * it to skip unchanged updates.
	 */
	private Vector3d pos, pos_buff;
	private Vector3d vforce;
	/**
	 * Reused for every translation applied to this node.
	 */
	private Transform3D translate = new Transform3D();
	/**
	 * Number of spaces placed before the ID in the label.
	 */
	private int labelOffset = 0;
	/**
	 * Multiplies the element color in setColor; it keeps its last value when the mobile display is
	 * off.
	 */
	private float mobilityFactor = 1;
	private float[] color = new float[3];
	/**
	 * The sphere, the selection circle and the arrow threshold all use radius * scaleatom.
	 */
	private float scaleatom = 1;
	private float radius = 1;
	private int numNodes = 20;
	private Canvas3D canvas;
	// the radius & number of nodes should be taken from mACVD or mCD

	private Atom atom;
	
	private boolean selected = false;
	
	//"aura" !
	private Circle circle;
	
	/**
	 * Kept so the old arrow can be detached before a new one is added.
	 */
	private BranchGroup forceArrow;

	/**
	 * Source of the arrow settings and of the temporary atom's transparency.
	 */
	private GlobalProperties gp = PropertiesManager
	.getGlobalProperties(1);
	
	/**
	 * Leaves force null, so no arrow is drawn until configDataUpdate loads a force.
	 */
	public AtomObject(String ID, int atomicNumber, double[] dp,
			int mobile, int weight) {
		this.ID = ID;
		this.atomicNumber = atomicNumber;
		this.mobile = mobile;
		this.weight = weight;
		this.dp = dp;
		pos = new Vector3d(dp);
		pos_buff = new Vector3d(pos);
		translate.set(pos);
		translate.setScale(1.0);
		this.setTransform(translate);
		// getTransformedBounds calls getBounds, which on a live Java 3D node needs
		// ALLOW_BOUNDS_READ.
		this.setCapability(Node.ALLOW_BOUNDS_READ);
		this.setCapability(Node.ALLOW_BOUNDS_WRITE);
	}

	public AtomObject(String ID, int atomicNumber, double[] dp,
			double[] force, int mobile, int weight) {
		this.ID = ID;
		this.atomicNumber = atomicNumber;
		this.mobile = mobile;
		this.weight = weight;
		this.dp = dp;
		this.force = force;
		pos = new Vector3d(dp);
		pos_buff = new Vector3d(pos);
		vforce = new Vector3d(force);
		translate.set(pos);
		translate.setScale(1.0);
		this.setTransform(translate);
		this.setCapability(Node.ALLOW_BOUNDS_READ);
		this.setCapability(Node.ALLOW_BOUNDS_WRITE);
	}
	
	/**
	 * Its two labels are added in create and filled in by showPopup.
	 */
	private JPopupMenu popup = new JPopupMenu();
	
	private JLabel menuItem = new JLabel();
	
	private JLabel menuDist = new JLabel();

	private Format format = ConstParameters.formater_smaller_digits;
	
	/**
	 * Set in create from the element table.
	 */
	private String elementName;
	
	/**
	 * The position shown is the dragged copy's, from the buffer, while this node's own transform
	 * still holds the position before the drag. For example, a copy at real (1, 2, 2) and an
	 * original at (0, 0, 0) show a distance of 3.
	 */
	public void showPopup(int canvx, int canvy, double scale) {
		TransformGroup tg = this.getTransformBuffer();
		// Without a buffer no atom has been selected yet, so there is nothing to report.
		if (tg == null) {
			return;
		}
		Point loc = getLocationOnScreen(canvx, canvy, scale, tg);
		double[] cds = getCoordinatesInRealWorld(tg);
		menuItem.setText("atom No. "
				+ ID + ", "
				+ elementName
				+ ", x: "
				+ format.format(cds[0])
				+ ", y: " 
				+ format.format(cds[1])
				+ " z: "
				+ format.format(cds[2]));
		double[] origPos = getCoordinatesInRealWorld(this);
		double[] diff = { cds[0] - origPos[0], cds[1] - origPos [1],
				cds[2] - origPos[2] };
		String ori = format.format(VectorOperations.norm(diff));
		menuDist.setText("distance from original position: " + ori);

		popup.setLocation(loc.x, loc.y);
		// Called on every drag event, so the popup is only made visible when it is hidden.
		if (!popup.isVisible()) {
			popup.setVisible(true);
		}
	}

	// screen position of the atom held by the given transform
	public Point getLocationOnScreen(int canvx, int canvy, double scale,
			TransformGroup atomTransform) {
		// Returns the origin instead of throwing when there is no transform.
		if (atomTransform == null) {
			return new Point(0, 0);
		}
		Transform3D tf3d = new Transform3D();
		// Applies the parent's transform to the atom's translation, so any rotation of the whole
		// scene is included.
		this.parent.getTransform(tf3d);

		Transform3D atomTrans = new Transform3D();
		atomTransform.getTransform(atomTrans);

		Vector3d vec = new Vector3d();
		atomTrans.get(vec);

		Point3d atomvec = new Point3d();
		atomvec.x = vec.x;
		atomvec.y = vec.y;
		atomvec.z = vec.z;
		tf3d.transform(atomvec);

		// Maps [-scale, scale] onto [0, canvas size] and flips y so that up is toward the top.
		// With scale 1 and a width of 400, x = 0 gives 200 and x = 1 gives 400.
		int x = (int) ((atomvec.x + scale) * canvx / (2 * scale));
		int y = (int) ((-atomvec.y + scale) * canvy / (2 * scale));

		// Adds the panel's screen origin; the cast throws ClassCastException unless mACVD's parent
		// is a BaseJ3DPanel.
		return new Point(
				x + ((BaseJ3DPanel) this.mACVD.getParent()).
				getLocationOnScreen().x, 
				y + ((BaseJ3DPanel) this.mACVD.getParent()).
				getLocationOnScreen().y);
	}
	
	public void removePopup() {
		popup.setVisible(false);
	}

	String getAtomRenderingMethod() {
		return this.mACVD.getAtomRenderingMethod();
	}

	/**
	 * Builds the translucent copy that is moved during a drag. Its TransformGroup can be read and
	 * written, and it is wrapped in an AtomBufferBranchGroup that points back to this atom.
	 */
	private BranchGroup getCopyOfAtom(float transparency, Transform3D transform) {
	    Appearance app = createAppearance(transparency);
		Atom tmpatom = new Atom(this.radius * this.scaleatom, Primitive.GENERATE_NORMALS, 
				this.numNodes, app, this);
		tmpatom.isTemp(true);
		TransformGroup group = new TransformGroup();
		group.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		group.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		group.setTransform(transform);
		group.addChild(tmpatom);
		AtomBufferBranchGroup ret =  new AtomBufferBranchGroup();
		ret.addChild(group);
		ret.setTransformGroup(group);
		ret.setAtomObject(this);
		
		return ret;
	}
	
	/**
	 * Same material as create, but with blended transparency so the copy shows as see-through.
	 */
	private Appearance createAppearance(float transparency) {
		Appearance app = new Appearance();
		app.setCapability(Appearance.ALLOW_MATERIAL_READ);
		ColoringAttributes ca = new ColoringAttributes();

		RenderingAttributes ra = new RenderingAttributes();
		ra.setIgnoreVertexColors(true);
		app.setRenderingAttributes(ra);

		Material material = new Material();
		material.setCapability(Material.ALLOW_COMPONENT_READ);
		material.setDiffuseColor(new Color3f(this.color));
		material.setShininess(120f);
		app.setMaterial(material);
		TransparencyAttributes ta = new TransparencyAttributes(TransparencyAttributes.BLENDED, 0.0f);
		ta.setTransparency(transparency);
		app.setTransparencyAttributes(ta);
		return app;
	}

	/**
	 * Copies the display settings into the fields that create reads. When text is on, a label
	 * child is added on each call.
	 */
	private void setAttributes(boolean calscale) {
		if (mACVD.getText()) {
			this.setLabelOffset(mACVD.getLabelOffset());
		}
		// Only the first auxiliary value, the mobility flag, is used.
		int[] mobileAndWeight = TGAtom.getMobileAndWeight(mCD.getAuxils(), Integer.parseInt(ID) - 1);
		if (mobileAndWeight != null) {
			if (mobileAndWeight.length >= 1) {
				this.setMobile(String.valueOf(mobileAndWeight[0]));
			}
		}
		// Must come before setColor, which multiplies the color by mobilityFactor.
		if (mACVD.getMobile()) {
			this.setMobilityDisplayMode(mACVD.getMobilityDisplayMode());
		}

		// When calscale is false, the current scaleatom is kept.
		if (calscale) {this.scaleatom = mCD.getScaleAtom();}

		// A negative index is replaced by 1 before it is used to index the tables.
		if (atomicNumber < 0) {atomicNumber = 1;}
		this.setColor(mACVD.getColor()[atomicNumber]);
		this.setRad(mACVD.getRad()[atomicNumber]);
		this.setNumNodes(mACVD.getNumNodesAtom());
	}

	/**
	 * The public form always refreshes the scale from the config data.
	 */
	public void setAttributes() {
		setAttributes(true);
	}

	public void configDataUpdate() {
		logger.debug("at configdata update");
		double lenmax = parent.getLenMax();
		double[] jusin = parent.getCOM();
		// IDs beyond the current atom count leave the node as it is.
		if (Integer.parseInt(ID) > mCD.getNumAt()) {
			return;
		}
		double[] pos_moto = mCD.getPos(Integer.parseInt(ID)-1);
		// the index in the element table, as TGAtom.createAtom gives it (not the 1-based Z)
		int atnumNow = mACVD.indexOf(mCD.getElements()[Integer.parseInt(ID)-1]);
		logger.debug("atom no. " + ID + " is updating.");
		// Normalizes the position: with a coordinate of 5, a center of 3 and a lenmax of 4, the
		// result is 0.5.
		for (int i = 0; i < 3; i++) {
			dp[i] = (pos_moto[i] - jusin[i]) / lenmax;
		}

		pos = new Vector3d(dp);

		// When no update is forced, the arrow is rebuilt before the position check, so a new force
		// still shows when the atom has not moved.
		if (!mCD.forceUpdate()) {
			if (forceArrow != null) {
				forceArrow.detach();
			}
			getArrowProps();
			this.force = mCD.getForce(Integer.parseInt(ID) - 1);
			if ((this.force != null) && (this.drawArrow)) {
				this.forceArrow = createForceArrow();
				if (this.forceArrow != null) {
					this.addChild(this.forceArrow);
				}
			}
		}

		// epsilonEquals compares each component with a tolerance of 1e-4, so a move smaller than
		// that with the same element changes nothing.
		if (pos.epsilonEquals(pos_buff, 1e-4) &&
				(atnumNow == this.atomicNumber) && !mCD.forceUpdate()) {
			return;
		}


		// ensure that the transformation is identical to the one of the
		// update

		pos_buff = new Vector3d(pos);
		// This is the only place configDataUpdate moves the node; both branches below rely on it.
		translate.set(pos);
		this.setTransform(translate);

		// same atom
		if (atnumNow == this.atomicNumber && !mCD.forceUpdate()) {
			logger.debug("updating : " + ID);
		} else {
			// atom type has changed...
			logger.debug("recreating : " + ID);
			this.atomicNumber = atnumNow;
			// recreate all stored information
			this.removeAllChildren();
			this.setAttributes();

			if (atomicNumber < 0) {
				return;
			}

			this.create();

			getArrowProps();

			// create() may have added an arrow already; it is replaced, not doubled.
			if (forceArrow != null) {
				forceArrow.detach();
			}
			if ((this.force != null) && (this.drawArrow)) { 
				this.forceArrow = createForceArrow();
				if (this.forceArrow != null) {
					this.addChild(this.forceArrow);
				}
			}

			// removeAllChildren also removed the selection circle, so a selected atom is selected
			// again to rebuild the circle and its buffer.
			if (this.isSelected()) {
				this.setSelected();
			}
		}
	}

	/**
	 * Converts a virtual-world position back to real coordinates, then replaces the stored atom
	 * with an edited copy instead of changing it in place.
	 */
	public void setPos(Vector3d newpos) {
		double [] dnewpos = mCD.getPosfromVirtualWorld(newpos.x, newpos.y, newpos.z);
		// get positions

		AtomCoords coords = mCD.getAtomCoords();
		ciss.phase_viewer.atomcoord.Atom atnow =
			coords.
			getAtomList().getAtomAt(Integer.parseInt(ID) - 1);

		ciss.phase_viewer.atomcoord.Atom newatom = atnow.getCopy();
		newatom.setPos(dnewpos);
		// set positions

		coords.getAtomList().replaceAtomAt(Integer.parseInt(ID) - 1,
				newatom);
		// and send em to the config data
		mCD.setCoordsNoUpdate(coords);
	}

	/**
	 * Reverses the normalization using only the group's translation: 0.5 * 4 + 3 gives 5.
	 */
	private double[] getCoordinatesInRealWorld(TransformGroup trans) {
		Transform3D t3d = new Transform3D();
		trans.getTransform(t3d);

		Vector3d vec3d = new Vector3d();

		t3d.get(vec3d);

		double lenmax = parent.getLenMax();
		double[] jusin = parent.getCOM();

		double[] ret = new double[3];
		ret[0] = vec3d.x * lenmax + jusin[0];
		ret[1] = vec3d.y * lenmax + jusin[1];
		ret[2] = vec3d.z * lenmax + jusin[2];
		return ret;

	}

	public Vector3d getCoordinatesInVirtualWorld() {
		return getCoordinatesInVirtualWorld(this);
	}

	/**
	 * Besides returning a result, this refreshes dp, pos and pos_buff from the config data, then
	 * applies the given transform to pos and returns that field.
	 */
	public Vector3d getCoordinatesInVirtualWorld(TransformGroup trans) {
		Transform3D t3d = new Transform3D();
		trans.getTransform(t3d);

		double lenmax = parent.getLenMax();
		double[] jusin = parent.getCOM();
		double[] pos_moto = mCD.getPos(Integer.parseInt(ID)-1);
		logger.debug("atom no. " + ID + " is updating.");
		for (int i = 0; i < 3; i++) {
			dp[i] = (pos_moto[i] - jusin[i]) / lenmax;
		}

		pos = new Vector3d(dp);

		pos_buff = new Vector3d(pos);
		t3d.transform(pos);
		return pos;
	}

	/**
	 * Both arguments are ignored; this always runs the full update.
	 */
	public void configDataUpdate(boolean rescaleOnUpdate, ConfigDataUpdateEvent e) {
		configDataUpdate();
	}

	@Override
	public boolean needsUpdate() {
		return true;
	}

	public int getAtomicNumber() {
		return atomicNumber;
	}

	public void setAtomicNumber(int atomicNumber) {
		this.atomicNumber = atomicNumber;
	}

	public String getMobile() {
		return String.valueOf(mobile);
	}

	/**
	 * Text that is not an integer stores 0, which setMobilityDisplayMode treats as immobile.
	 */
	public void setMobile(String mobile) {
		try {
			this.mobile = Integer.parseInt(mobile);
		} catch (NumberFormatException nfe) {
			this.mobile = 0;
		}
	}

	public String getWeight() {
		return String.valueOf(weight);
	}

	public void setWeight(String weight) {
		try {
			this.weight = Integer.parseInt(weight);
		} catch (NumberFormatException nfe) {
			this.weight = 1;
		}
	}

	@Override
	public int getType() {
		return 0;
	}

	/**
	 * Returns a new point holding dp's current values.
	 */
	public Point3d getPos() {
		return new Point3d(dp);
	}

	/**
	 * Returns the array itself, not a copy.
	 */
	public double [] getPosDouble() {
		return dp;
	}

	/**
	 * Updates the stored position and pos_buff, but not the node's transform.
	 */
	public void setPos(double[] pos) {
		this.dp = pos;
		this.pos = new Vector3d(this.dp);
		this.pos_buff = new Vector3d(pos);
	}

	/**
	 * The arrow is only rebuilt on the next create or configDataUpdate.
	 */
	public void setForce(double[] force) {
		this.force = force;
	}

	private void recreate() {
	}

	/**
	 * Builds the sphere with radius * scaleatom, an optional force arrow and the popup contents.
	 * The popup has no invoker: a popup menu with one grabs the window's pointer, and the drag
	 * it is shown for would stop reaching the canvas.
	 */
	@Override
	public void create() {

		Appearance app = new Appearance();
		app.setCapability(Appearance.ALLOW_MATERIAL_READ);
		app.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_READ);
		app.setCapability(Appearance.ALLOW_TEXTURE_READ);

		ColoringAttributes ca = new ColoringAttributes();

		RenderingAttributes ra = new RenderingAttributes();
		ra.setIgnoreVertexColors(true);
		app.setRenderingAttributes(ra);

		Material material = new Material();
		material.setCapability(Material.ALLOW_COMPONENT_READ);
		material.setDiffuseColor(new Color3f(this.color));
		material.setShininess(120f);
		app.setMaterial(material);
		atom = new Atom(this.radius * this.scaleatom, Primitive.GENERATE_NORMALS,
				this.numNodes, app, this);

		this.addChild(atom);
		
		// The arrow settings are read again from the global properties each time the atom is
		// built.
		getArrowProps();
		if ((this.force != null) && (this.drawArrow)) { 
			this.forceArrow = createForceArrow();
			if (this.forceArrow != null) {
				this.addChild(this.forceArrow);
			}
		}

		ElementInfo info = ElementInfo.getElementInfo();
		// The table stores zero-based indices, and the symbol lookup takes the atomic number,
		// hence the + 1.
		this.elementName = info.getSymbolFromNumber(this.atomicNumber + 1);
		// A heavyweight popup, since Swing draws lightweight popups behind a heavyweight Canvas3D.
		this.popup.setLightWeightPopupEnabled(false);
		this.popup.add(this.menuItem);
		this.popup.add(this.menuDist);
	}

	/**
	 * Defaults that getArrowProps keeps when a property is missing or malformed.
	 */
	private boolean drawArrow = false;
	private boolean drawValue = false;
	private double arrowScale = 1.0;
	private double arrowRadius = 0.005;
	private float arrowHeadRadius = 0.02f;
	private float arrowHeadHeight = 0.04f;
	float[] arrowColor = {0.2f, 0.2f, 0.5f};

	private CylinderCreatorTG arrowCreator;

	/**
	 * Parsing stops at the first failure, so the values read before it are kept and later ones
	 * stay unchanged. A missing arrow_draw gives false, because Boolean turns null into false.
	 */
	private void getArrowProps() {
		try {
			drawArrow = (new Boolean(gp.getProperty("arrow_draw")))
				.booleanValue();
			drawValue = (new Boolean(gp.getProperty("arrow_draw_value")))
				.booleanValue();
			arrowScale = Double.parseDouble(gp.
					getProperty("arrow_scale"));
			arrowHeadRadius = Float.parseFloat(gp.
					getProperty("arrow_head_radius"));
			arrowHeadHeight = Float.parseFloat(gp.
					getProperty("arrow_head_height"));
			arrowRadius = Double.parseDouble(gp.
					getProperty("arrow_radius"));
			arrowColor[0] = Float.parseFloat(gp.
					getProperty("arrow_color_r"));
			arrowColor[1] = Float.parseFloat(gp.
					getProperty("arrow_color_g"));
			arrowColor[2] = Float.parseFloat(gp.
					getProperty("arrow_color_b"));
		} catch (Exception ex) {}
	}

	/**
	 * Keeps at most three decimals: 0.12345 becomes 0.123.
	 */
	private final DecimalFormat df = new DecimalFormat("#.###");
	
	private BranchGroup labelBranch;

	/**
	 * No arrow is drawn when the scaled force is shorter than the sphere's radius. With radius *
	 * scaleatom at 0.3, a force of (0, 0, 0.2) gives null and (0, 0, 0.5) gives an arrow.
	 */
	private BranchGroup createForceArrow() {
		double len = VectorOperations.norm(new double[] {
				force[0] * arrowScale, force[1] * arrowScale, 
				force[2] * arrowScale }); 
		float coneScale = 1.0f;
		if (len < this.radius * this.scaleatom) {
			return null;
		}
		// Starts at the node's origin, which is the atom's center, because the arrow is a child of
		// this transform.
		Point3d siten = new Point3d(0, 0, 0);
		Point3d syuten = new Point3d(force[0] * arrowScale,
				force[1] * arrowScale, force[2] * arrowScale);
		// Catches near-zero vectors that get past the length check when radius * scaleatom is not
		// positive.
		if (siten.epsilonEquals(syuten, 1e-5)) {
			return null;
		}
		Appearance app = new Appearance();
		Material material = new Material();
		material.setDiffuseColor(new Color3f(this.arrowColor));
		material.setShininess(120f);
		app.setMaterial(material);

		CylinderCreator cylindercreate = new CylinderCreator();
		BranchGroup bg = cylindercreate.create(siten, syuten,
				arrowRadius,
				arrowHeadRadius * coneScale,
				arrowHeadHeight * coneScale,
				app);

		// The length label faces the viewer and rotates about the arrow's base.
		if (drawValue) {
			Point3f lp3f = new Point3f(0.0f, 0.0f, 0.0f);
		
			CapableText2D ct = new CapableText2D(" " + this.df.format(len),
					this.mACVD);
		
			OrientedShape3D orientedShape = new OrientedShape3D(
					ct.getGeometry(), ct.getAppearance(),
					OrientedShape3D.ROTATE_ABOUT_POINT, lp3f);
			bg.addChild(orientedShape);
		}
		return bg;
	}

	/**
	 * Null until create has run.
	 */
	public Atom getAtom() {
		return atom;
	}

	public String getID() {
		return ID;
	}

	public int getIDint() {
		return Integer.parseInt(ID);
	}

	public void setID(int id) {
		this.ID = String.valueOf(id);
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	/**
	 * Pads the ID with spaces to move it sideways, so an offset of 2 and ID 7 give "  7". The
	 * label sits at z = radius, and scaleatom is not applied.
	 */
	protected void setLabelOffset(int labelOffset) {
		Point3f lp3f = new Point3f(0.0f, 0.0f, 0.0f);
		this.labelOffset = labelOffset;
		Color3f fontColor = mACVD.getFontColor();
		String offset = new String();
		for (int i = 0; i < labelOffset; i++) {
			offset += " ";
		}
	
		Font font = mACVD.getFont();
		Transform3D trans = new Transform3D();

		Text2D text2d = new CapableText2D(
				offset + this.ID, fontColor, font.getName(),
				font.getSize(), font.getStyle());
		OrientedShape3D orientedShape = new OrientedShape3D(
				text2d.getGeometry(), text2d.getAppearance(),
				OrientedShape3D.ROTATE_ABOUT_POINT, lp3f);
		trans.setTranslation(new Vector3d(0, 0, this.radius));
		TransformGroup tg = new TransformGroup();
		tg.setTransform(trans);
		tg.addChild(orientedShape);
		labelBranch = new BranchGroup();
		labelBranch.setCapability(BranchGroup.ALLOW_DETACH);
		labelBranch.addChild(tg);
		this.addChild(labelBranch);
	}

	/**
	 * For mobile atoms, mode 0 darkens the color (0.6) and mode 1 brightens it (1.5); other modes
	 * keep the current factor. Immobile atoms always get 1.0.
	 */
	protected void setMobilityDisplayMode(int mobilityDisplayMode) {
		if (this.mobile == 1) {
			if (mobilityDisplayMode == 0) {
				mobilityFactor = 0.6f;
			} else if (mobilityDisplayMode == 1) {
				mobilityFactor = 1.5f;
			}
		} else {
			mobilityFactor = 1.0f;
		}
	}

	protected void setScale(float scaleatom) {this.scaleatom = scaleatom;}

	protected void setColor(float[] elementColor) {
		logger.debug( "mobile: " + mobile + " mobilityFactor: " + mobilityFactor);

		if (this.color == null) {this.color = new float[3];}

		// Each channel is capped at 1, so 0.8 * 1.5 = 1.2 becomes 1.0.
		for (int i = 0; i < 3; i++){
			this.color[i] = elementColor[i] * this.mobilityFactor;
			if (this.color[i] >= 1.0f) {this.color[i] = 1.0f;}
		}
	}

	protected void setRad(float radius) {this.radius = radius;}
	/**
	 * Returns the radius before scaleatom is applied.
	 */
	public float getRad() {
		return this.radius;
	}

	protected void setNumNodes(int numNodes) {this.numNodes = numNodes;}

	protected void setCanvas(Canvas3D canvas) {this.canvas = canvas;}

	/**
	 * Returns the new selection state.
	 */
	public boolean toggleSelected() {
		boolean ret = selected;
		selected = !selected;
		doSelection();
		return !ret;
	}
	
	public void unSelect() {
		selected = false;
		doSelection();
	}
	
	public void setSelected() {
		selected = true;
		doSelection();
	}
	
	/**
	 * The copy starts at this node's current transform, with a transparency from the properties or
	 * 0.6 when the property is missing or malformed.
	 */
	@Override
	public void createBuffer() {
		Transform3D t3d = new Transform3D();
		this.getTransform(t3d);
		float tr = 0.6f;
		try {
			tr = Float.parseFloat(gp.getProperty("transparency_of_temporary_atom"));
		} catch (Exception exc) {
			//nothing to do
		}
		buffer = getCopyOfAtom(tr, t3d);
		// getCopyOfAtom adds one TransformGroup, which becomes the target moved by the drag.
		for (int i = 0; i < buffer.numChildren(); i++) {
			if (buffer.getChild(i) instanceof TransformGroup) {
				transformBuffer = (TransformGroup) buffer.getChild(i);
			}
		}
	}
	
	@Override
	protected void postIntermediateState(Transform3D diff,
			TransformGroup parent, InputEvent event) {
		// Unselected atoms ignore drag events.
		if (!selected) {
			return;
		}
		
		MouseEvent me = (MouseEvent) event;
		
		TGAtom tgatom = (TGAtom)
		parent;
		double screenScale = MouseMotionListenerAction.getScreenScale(
				tgatom.getParentFrame());

		Point3d atomCoordinates = MouseMotionListenerAction.
		getCoordsFromMousePos(tgatom.getParentFrame(), me);

		int canvSizex = tgatom.getParentFrame().getCanvas().
		getSize().width;
		int canvSizey = tgatom.getParentFrame().getCanvas().
		getSize().height;
		
		// The popup appears only with a single selected atom and Ctrl plus the right button held.
		// getModifiersEx must match exactly, so holding any other modifier or button suppresses
		// it.
		if (tgatom.getSelectedAtomCount() == 1) {
			if (me.getModifiersEx() == MouseEvent.CTRL_DOWN_MASK
					+ MouseEvent.BUTTON3_DOWN_MASK) {
				//while holding Ctrl and the right mouse button the position
				//and distance information of the atom is shown
				Point patom = getLocationOnScreen(canvSizex, canvSizey,
						screenScale, this.getTransformBuffer());
				logger.debug("atom: getLocationOnScreen: " + patom);
				showPopup(canvSizex, canvSizey, screenScale);
			}
		}
	}
	
	@Override
	protected boolean intermediateStateNecessary() {
		return selected;
	}
	
	/**
	 * Selecting rebuilds the buffer, adds a circle the size of the sphere and notifies the parent.
	 * Deselecting detaches the buffer and removes the circle children.
	 */
	private void doSelection() {
		if (selected) {
			createBuffer();
			circle = new Circle(this.radius * this.scaleatom);
			this.addChild(circle);
			((AtomSelectionCanvas) parent).selected(this);
		} else {
			if (buffer != null) {
				buffer.detach();
			}
			for (int i = 0; i < this.numChildren(); i++) {
				Node child = this.getChild(i);
				if (child instanceof Circle) {
					this.removeChild(i);
				}
			}
			((AtomSelectionCanvas) parent).deselected(this);
		}
	}


	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * Applies the parent's transform after this node's own and transforms the local bounds; the
	 * cast throws ClassCastException if the bounds are not a sphere.
	 */
	public BoundingSphere getTransformedBounds() {
		Transform3D translate = new Transform3D();
		this.getTransform(translate);
		Transform3D etc = new Transform3D();
		parent.getTransform(etc);
		etc.mul(translate);
		Bounds ret = getBounds();
		ret.transform(etc);
		return (BoundingSphere) ret;
	}
	
	/**
	 * Writes the buffer's final translation back to the config data and hides the popup;
	 * unselected atoms are left as they are.
	 */
	@Override
	public void dynamicallyEditFinalize(TransformGroup parent) {
		if (selected) {
			Transform3D t3d = new Transform3D();
			transformBuffer.getTransform(t3d);
			Vector3d atompos = new Vector3d();
			t3d.get(atompos);
			setPos(atompos);
			removePopup();
		}
	}
	
	@Override
	public String toString() {
		String ret = "ID: " + ID
		+ ", atomic number: " + String.valueOf(atomicNumber)
		+ ", pos: " + pos;
		return ret;
	}
}
