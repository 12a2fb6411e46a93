/*
 * Builds and keeps up to date the scene-graph subtree that holds the atoms, bonds, hydrogen bonds
 * and cell of one configuration, and routes atom selections to registered canvases and to the
 * active measure. setSceneGraphElementCreator must run first, because it supplies mCD and mACVD
 * and subscribes this object to config-data updates. create() then calls prepare(true) to fill
 * Dpos, Dforce and NumAt before adding atoms, bonds, hydrogen bonds and the cell in that order. On
 * later updates, atomUpdate applies any pending fractional shift with periodic wrapping, or
 * replays an AtomStateList. configDataUpdate then revalidates existing bonds against current
 * distances and lets the calculators add only the pairs not already drawn.
 */
package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.acviewer.ChaseTransformGroup;
import ciss.phase_viewer.acviewer.ConfigData;
import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.ConfigDataUpdateEvent;
import ciss.phase_viewer.acviewer.J3DDataManager;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.measure.Measurable;
import ciss.phase_viewer.acviewer.measure.Measure;
import ciss.phase_viewer.acviewer.measure.MeasureBranchGroup;
import ciss.phase_viewer.acviewer.measure.MeasureListener;
import ciss.phase_viewer.acviewer.mouselistener.MyMouseRotate;
import ciss.phase_viewer.acviewer.mouselistener.MyMouseTranslate;
import ciss.phase_viewer.acviewer.operations.BasicOperations;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObjectBG;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomPicker;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomSelectionCanvas;
import ciss.phase_viewer.acviewer.scenegraphelements.bond.BondCalculator;
import ciss.phase_viewer.acviewer.scenegraphelements.bond.BondInfo;
import ciss.phase_viewer.acviewer.scenegraphelements.bond.BondObject;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.AtomState;
import ciss.phase_viewer.atomcoord.AtomStateList;
import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.common.TaggedString;
import ciss.phase_viewer.common.VectorOperations;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.media.j3d.Behavior;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Node;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

/**
 * TransformGroup that contains everything (atoms, bonds, cell).
 */
public class TGAtom extends ChaseTransformGroup 
	implements	
			AtomSelectionCanvas,
			Measurable, ConfigData {

	private static Logger logger = Logger.getLogger(TGAtom.class.getName());

	private SceneGraphElementCreator creator;
	private MainPanel mp;
	/**
	 * Assigned only inside applyPBC, so getJusin uses the value from the last shift, or 0.0 before
	 * any shift has run.
	 */
	private double lenmax;
	private double[] jusin;

	
	/**
	 * Measure currently fed by selections; endMeasure sets it back to null.
	 */
	private Measure measure;
	private boolean measureAtWork = false;
	/**
	 * Atoms pushed in selection order; deselectAll replaces the stack, and the whole stack is
	 * passed to measure.measure once it is large enough.
	 */
	private Stack selectedAtoms = new Stack();
	private ConfigDataManager mCD;
	private J3DDataManager mACVD;
	/**
	 * Positions copied from mCD, centred on the COM and divided by lenmax in prepare; createAtom
	 * and the first hydrogen-bond search read them.
	 */
	private double[][] Dpos;
	private double[][] Dforce;
	/**
	 * Atom count captured in prepare; it sizes the ignore matrices that bondUpdate and HbondUpdate
	 * pass to the calculators.
	 */
	private int NumAt;
	private double[][] cellvec;
	/**
	 * Created by addBond and reused by every bondUpdate; hbondCalculator is created only when
	 * hydrogen bonds are enabled at addHbonds time.
	 */
	private BondCalculator bondCalculator;
	private BondCalculator hbondCalculator; 
	/**
	 * Only stored and returned here; create() passes true to prepare directly.
	 */
	private boolean rescaleOnUpdate = true;
	private Transform3D buffer = new Transform3D();
	/**
	 * Every registered measure, kept until removeMeasureObjects; updateMeasureObjects refreshes
	 * each one when atoms change.
	 */
	private Vector measures;
	private Vector measureListeners;
	private GlobalProperties props = 
		PropertiesManager.getGlobalProperties(1);
	/**
	 * In GENERIC mode bondUpdate recomputes each critical distance from covalent radii; in any
	 * other mode it keeps the distance stored in the BondInfo.
	 */
	public static int ANIM = 0;
	public static int GENERIC = 1;
	private int updateMode = GENERIC;
	private BranchGroup atomBranchGroup;
	private TransformGroup atomTransformGroup; 
	private Vector3d zero = new Vector3d(0, 0, 0);
	/**
	 * Starts as, and after each shift returns to, the shared zero vector; atomUpdate treats exact
	 * equality with zero as no pending shift.
	 */
	private Vector3d atomOffset = zero; 
	/**
	 * Created on the first addAtomSelectionCanvas call; stays null until then, so every loop over
	 * it checks for null first.
	 */
	private Vector atomSelectionCanvas;
	private BasicOperations basicOperations;
	private Vector3d offset; 

	/**
	 * Sets the parent frame.
	 *
	 * @param mp the new parent frame
	 */
	public void setParentFrame(MainPanel mp){
		this.mp = mp;
	}
	
	/**
	 * Gets the basic operations utility class.
	 *
	 * @return the basic operations
	 */
	public BasicOperations getBasicOperations(){
		// Created lazily with the current mp; later calls return the same instance even if
		// setParentFrame is called again.
		if(basicOperations == null){
			basicOperations = new BasicOperations(mp);
		}
		return basicOperations;
	}

	/**
	 * Gets the parent frame.
	 *
	 * @return the parent frame
	 */
	public MainPanel getParentFrame(){
		return mp;
	}

	/**
	 * Sets the atom picker.
	 *
	 * @param picker The AtomPicker.
	 */
	public void setPicker(AtomPicker picker){
		// The picker reports to this object and is wrapped in its own BranchGroup so it can be
		// attached as a separate child.
		picker.setParent(this);
		BranchGroup bg = new BranchGroup();
		bg.addChild(picker);
		this.addChild(bg);
	}

	/**
	 * Adds a <CODE>AtomSelectionCanvas</CODE>.
	 *
	 * Selection and deselection events are forwarded to it.
	 *
	 * @param canvas The AtomSelectionCanvas
	 **/
	public void addAtomSelectionCanvas(AtomSelectionCanvas canvas){
		if(atomSelectionCanvas == null){
			atomSelectionCanvas = new Vector();
		}
		atomSelectionCanvas.addElement(canvas);
	}

	/**
	 * Removes what it adds.
	 *
	 * @param canvas The AtomSelectionCanvas
	 * @see #addAtomSelectionCanvas
	 */
	public void removeAtomSelectionCanvas(AtomSelectionCanvas canvas){
		if(atomSelectionCanvas == null) return;
		atomSelectionCanvas.remove(canvas);
	}

	/**
	 * Sets the update mode.
	 *
	 * @param updateMode the new update mode
	 */
	public void setUpdateMode(int updateMode){
		this.updateMode = updateMode;
	}

	/**
	 * Adds the measure listener.
	 *
	 * @param list the measure listener to add
	 */
	public void addMeasureListener(MeasureListener list){
		if(measureListeners == null){
			measureListeners = new Vector();
		}
		measureListeners.addElement(list);
	}

	/**
	 * Removes the measure listener.
	 *
	 * @param list the measure listener to remove
	 */
	public void removeMeasureListener(MeasureListener list){
		if(measureListeners == null) return;
		measureListeners.remove(list);
	}

	/**
	 * Sets the atom offset (fractional coordinates).  Used for 
	 * moving the configuration within the cell.  Offsets whose
	 * components exceed 0.5 in magnitude are ignored.
	 *
	 * @param off the new atom offset
	 */
	public void setAtomOffset(Vector3d off){
		// Each component is checked on its own, and the whole offset is rejected if any one lies
		// outside [-0.5, 0.5]; e.g. (0.2, 0.6, 0) keeps the previous offset. The vector is stored
		// by reference, and doShift later rewrites its components when volumetric data is
		// attached.
		if(Math.abs(off.x) > 0.5){
			return;
		} else if(Math.abs(off.y) > 0.5){
			return;
		} else if(Math.abs(off.z) > 0.5){
			return;
		}
		atomOffset = off;
	}

	/**
	 * Sets the offset for this configuration.
	 *
	 * @param offset the new offset
	 */
	public void setOffset(Vector3d offset){
		this.offset = offset;
	}

	/**
	 * Gets the offset for this configuration.
	 *
	 * @return the offset
	 */
	public Vector3d getOffset(){
		return offset;
	}

	/**
	 * Gets the jusin.
	 *
	 * @return the jusin
	 */
	public double[] getJusin(){
		// Each component is the negated sum of the cell origin and cellOffset times lenmax; e.g.
		// origin (1, 0, 0), offset (0.1, 0, 0) and lenmax 10 give (-2, 0, 0). The result is
		// written into the array that getCellOriginVector returned.
		double[] jusin_buff = getConfigData().getCellOriginVector();
		double[] celloff = getCellOffset();
		for(int i=0;i<3;i++){
			jusin_buff[i] = - (jusin_buff[i] + celloff[i]*lenmax);
		}
		return jusin_buff;
	}

	public Vector3d getAtomOffset(){
		return atomOffset;
	}

	/**
	 * Returns the cell vectors *after* this TransformGroup
	 * and its children TransformGroups are executed.
	 **/
	public float[][] getEffectiveBounds(){
		// Each cell-vector component is divided by lenmax; e.g. a vector (10, 0, 0) with lenmax 20
		// becomes (0.5, 0, 0). The result is null when the configuration has no cell.
		double[][] ce = mCD.getCell();
		double len = mCD.getLenMax();
		logger.debug("lenmax: " + len);
		if(ce == null){
			return null;
		}
		float[][] ret = new float[3][3];
		for(int i=0;i<3;i++){
			for(int j=0;j<3;j++){
				ret[i][j] = (float)(ce[i][j]/len);
			}
		}
		return ret;
	}

	/**
	 * shall be called by some initiative objects like some menu related stuff.
	 *
	 * @param measure the measure
	 */
	public void registerMeasure(Measure measure){
		registerMeasure(measure, true);
	}

	/**
	 * Registers the measure.
	 *
	 * @param measure the measure
	 * @param deselectAll whether all atoms are deselected first
	 */
	public void registerMeasure(Measure measure, boolean deselectAll){
		// Classes are compared by name, so only an active measure of the same class is ended,
		// which also deselects all atoms. Measures of other classes stay in the measures list
		// alongside the new one.
		if(this.measure != null &&
			measure != null &&
			this.measure.getClass().getName().equals(measure.getClass().getName())){
			this.endMeasure();
		}
		this.measure = measure;
		if(measures == null) measures = new Vector();
		measures.add(measure);
		startMeasure(deselectAll);
	}

	/**
	 * Gets an array of MeasureBranchGroups.
	 *
	 * @return the existing measures
	 */
	public MeasureBranchGroup[] getExistingMeasures(){
		// Returns null rather than an empty array when no MeasureBranchGroup child exists.
		Node[] bgroups = this.getChildren(MeasureBranchGroup.class);
		if(bgroups == null || bgroups.length == 0) return null;
		MeasureBranchGroup[] ret = new MeasureBranchGroup[bgroups.length];
		for(int i=0;i<bgroups.length;i++){
			ret[i] = (MeasureBranchGroup)bgroups[i];
		}
		return ret;
	}

	/**
	 * toggle the measure state.
	 */
	public void toggleMeasure(){
		// The measure is ended only when it is both running and set; a stopped but still set
		// measure is started again, which deselects all atoms.
		if(measureAtWork && measure != null){
			endMeasure();
		} else {
			startMeasure();
		}
	}
	
	/**
	 * Shall not be used when state change is needed.
	 */
	public void startMeasure(){
		startMeasure(true);
	}

	public void startMeasure(boolean deselectAll){
		// Deselecting first keeps atoms picked before the measure from counting toward it.
		if(deselectAll) deselectAll();
		measureAtWork = true;
		logger.debug("start measure");
	}
	
	public void endMeasure(){
		// Selections are cleared while the measure is still set; afterwards the measure is
		// dropped, so restartMeasure has nothing to resume.
		deselectAll();
		measureAtWork = false;

		// reset the measure object...
		measure = null;
		logger.debug("end measure");
	}

	/**
	 * stop measure. does not deselect.
	 */
	public void stopMeasure(){
		// Keeps both the measure and the current selection, so restartMeasure continues collecting
		// into the same stack.
		measureAtWork = false;
	}

	/**
	 * resumes in the state of the last measure.
	 */
	public void restartMeasure(){
		measureAtWork = true;
	}

	public void selected(AtomObject obj){
		// Canvases are told first, and then the atom is pushed. A measure runs only when it is
		// set, its required count is not negative, it is at work, and the stack has reached that
		// count. For example, with a count of 3 the third selection measures, draws, clears the
		// selection and then notifies each listener.
		if(atomSelectionCanvas != null){
			for(int i=0;i<atomSelectionCanvas.size();i++){
				((AtomSelectionCanvas)atomSelectionCanvas.get(i)).selected(obj);
			}
		}
		this.selectedAtoms.push(obj);
		if(measure != null && measure.getNumberOfNecessaryAtoms() >= 0){
			if(measureAtWork == true &&	selectedAtoms.size() >= measure.getNumberOfNecessaryAtoms()){
				measure.measure(selectedAtoms);
				measure.draw(); 
				deselectAll();
				if(measureListeners != null){
					for(int i=0;i<measureListeners.size();i++){
						MeasureListener list = (MeasureListener)measureListeners.get(i);
						list.measured(measure);
					}
				}
			}
		}
	}

	private void doBond(){
	}

	public void removeMeasureObjects(){
		// Measure drawings are detached from this group first; afterwards the measures list is
		// emptied from the back.
		Enumeration enumeration = getAllChildren();
		while(enumeration.hasMoreElements()){
			Object obj = enumeration.nextElement();

			if(obj instanceof MeasureBranchGroup){
				((MeasureBranchGroup)obj).detach();
			}
		}

		if(measures != null){
			for(int i=measures.size()-1;i>=0;i--){
				Object obj = measures.get(i);
				measures.remove(i);
				obj = null;
			}
		}
	}

	/**
	 * Call this method when atoms are changed...
	 */
	public void updateMeasureObjects(){
		if(measures == null) return;
		// Each measure is refreshed with the current atom objects before every listener receives
		// measureUpdated for it.
		for(int i=0;i<measures.size();i++){
			((Measure)measures.get(i)).update(getAtomObjects());
			if(measureListeners != null){
				for(int j=0;j<measureListeners.size();j++){
					((MeasureListener)measureListeners.get(j)).measureUpdated((Measure)measures.get(i));
				}
			}
		}
	}

	public void addShape(BranchGroup shape){
		addChild(shape);
	}

	public SceneGraphElementCreator getCreator(){
		return creator;
	}

	public void deselected(AtomObject obj){
		// Canvases are notified even when the atom was not in the stack.
		if(selectedAtoms.remove(obj)){
			logger.debug("removed atom " + obj.getID() + " from 'selected' list");
		}
		if(atomSelectionCanvas != null){
			for(int i=0;i<atomSelectionCanvas.size();i++){
				((AtomSelectionCanvas)atomSelectionCanvas.get(i)).deselected(obj);
			}
		}
	}

	/**
	 * does NOT finish the measure.
	 **/
	public void deselectAll(){
		// The selection is read from each atom's isSelected flag rather than from the stack. With
		// nothing selected the method returns early, leaving the stack and the translate
		// behaviours untouched.
		AtomObject[] selected = getSelectedAtoms();
		if(selected == null) return;
		logger.debug("removing all atoms.");
		int n = selected.length;
		for(int i=0;i<n;i++){
			selected[i].unSelect();
			if(atomSelectionCanvas != null){
				for(int j=0;j<atomSelectionCanvas.size();j++){
					((AtomSelectionCanvas)atomSelectionCanvas.get(j)).deselected(selected[i]);
				}
			}
		}
		// After the atoms are released, every MyMouseTranslate under the root is cleared and
		// re-enabled.
		BranchGroup root = mp.getRootBranch();
		Enumeration enu = root.getAllChildren();

		selectedAtoms = new Stack();
		while(enu.hasMoreElements()){
			Object object = enu.nextElement();
			if(object instanceof MyMouseTranslate){
				((MyMouseTranslate)object).clear();
				((Behavior)object).setEnable(true);
			}
		}
	}

	public void setRotationEnabled(boolean enable){
		// Every MyMouseRotate under the root is reinitialised before it is enabled or disabled.
		BranchGroup root = mp.getRootBranch();
		Enumeration enu = root.getAllChildren();
		while(enu.hasMoreElements()){
			Object object = enu.nextElement();
			if(object instanceof MyMouseRotate){
				((MyMouseRotate)object).init();
				((Behavior)object).setEnable(enable);
			}
		}
	}

	public double getLenMax(){
		return mCD.getLenMax();
	}

	public double[] getCOM(){
		return mCD.getCOM();
	}

    /**
     * Releases the references held by the bonds, the atom coordinates
     * and the frames of the parent panel.
     */
	public void cleanUp(){
		// Each BondInfo is released before the list is dropped. Once bonds is null, bondUpdate
		// returns immediately until create() builds a new list.
		if(bonds != null){
			for(int i=0;i<bonds.size();i++){
				((BondInfo)bonds.get(i)).nullify();
			}
			bonds.clear();
			bonds = null;
		}
		if(mCD != null && mCD.getAtomCoords() != null) mCD.getAtomCoords().nullify();
		Dpos = null;

		// Every stored frame of the parent panel is released and the frame list emptied.
		if(mp != null && mp.getFramesAC() != null){
			Vector vec = mp.getFramesAC();
			for(int i=0;i<vec.size();i++){
				AtomCoords co = (AtomCoords)vec.get(i);
				co.nullify();
				co = null;
			}
			vec.clear();
		}
	}

	public void setSceneGraphElementCreator(SceneGraphElementCreator creator){
		// Must precede create() and any update: mCD and mACVD are taken from the creator here, and
		// register(this) subscribes this object to config-data changes.
		this.creator = creator;
		this.mCD = creator.getConfigData();
		this.mACVD = creator.getACVData();
		this.mCD.register(this);
	}

	/**
	 * Asks the creator on each call instead of returning the cached mCD.
	 */
	public ConfigDataManager getConfigData(){
		return creator.getConfigData();
	}

	public J3DDataManager getACVData(){
		return creator.getACVData();
	}

	public void create(){
		// The order matters: prepare fills Dpos, Dforce and NumAt for addAtoms and addHbonds, and
		// addAtoms builds atomBranchGroup, which getAtomObjects reads.
		prepare(true);

		addAtoms();
		addBond();
		addHbonds();
		addCell();
	}

	public void restoreSelection(int last, int[] selectedBuffer){
		logger.debug("restoreing selection...");
		// restoring previous selection
		logger.debug("numat now: " + mCD.getNumAt() + ", previous numat: " + last);
		// Selections are restored only when the atom count equals the count saved in last, so an
		// edited configuration loses its selection.
		if(selectedBuffer == null || selectedBuffer.length == 0){
			return;
		} else {
			logger.debug("size of 'selected' buffer: " + selectedBuffer.length);
		}
		if(mCD.getNumAt() == last){
			AtomObject[] atoms = getAtomObjects();
			if(atoms == null || selectedBuffer == null) return;
			for(int i=0;i<atoms.length;i++){
				for(int j=0;j<selectedBuffer.length;j++){
					// IDs are 1-based strings and the buffer holds 0-based indices; e.g. ID "5"
					// matches entry 4. Every atom is compared with every buffer entry.
					if(Integer.parseInt(atoms[i].getID()) - 1 == selectedBuffer[j]){
						atoms[i].setSelected();
					}
				}
			}
		}
	}
	
	private void prepare(){
		prepare(false);
	}

	public void prepare(boolean rescaleOnUpdate){
		// Positions are copied before doShiftScale, then normalised with the COM and lenmax read
		// after it; e.g. pos (3, 4, 5), COM (1, 1, 1) and lenmax 2 give (1, 1.5, 2).
		NumAt = mCD.getNumAt();
		// fill the arrays

		double[][] DposOrig  = mCD.getPos();
		// Without positions the method returns with NumAt already updated but Dpos and Dforce left
		// as before.
		if(DposOrig == null) return;

		Dpos = new double[NumAt][3];
		for (int i=0;i<NumAt;i++) {
		    for(int j=0;j<3;j++) {   
				Dpos[i][j] = DposOrig[i][j];
		    }
		}

		if(rescaleOnUpdate){
			mCD.doShiftScale();
		}

		double lenmax = mCD.getLenMax();
		double[] COM = mCD.getCOM();

		for (int i=0;i<NumAt;i++) {
		    for(int j=0;j<3;j++) {   
				Dpos[i][j] = (Dpos[i][j] - COM[j]) / lenmax;
		    }
		}
		Dforce = mCD.getForce();
	}

	/**
	 * Accumulated displacement in scaled units: doShift subtracts each applied offset, and
	 * getJusin and applyPBC multiply it by lenmax to get back to unscaled units.
	 */
	private double[] cellOffset = new double[]{0, 0, 0};
	private String[] elements;
	private TaggedString[][] auxils;
	/**
	 * Each BondInfo holds the BondObject child drawn for it; Hbonds follows the same rule for
	 * hydrogen bonds.
	 */
	private Vector bonds;
	private Vector Hbonds;
	private SceneGraphElementBG cellObject;

	public double[] getCellOffset(){
		return cellOffset;
	}

	/**
	 * Apply pbc.
	 *
	 * @param coords the coords
	 * @return flags of the atoms that were shifted back into the cell
	 */
	private boolean[] applyPBC(double[][] coords){
		// Cell vectors are turned back into unscaled units, and the origin is the cell origin plus
		// cellOffset times lenmax. Each pair of cell vectors spans a lower face through the origin
		// and an upper face through the opposite corner sced. Rows of coords are changed in place.
		float[][] ce = getEffectiveBounds();
		double[][] ced = new double[3][3];
		double[][] sced = new double[3][3];
		double[][] plane01 = new double[2][3];
		double[][] plane02 = new double[2][3];
		double[][] plane12 = new double[2][3];

		lenmax = mCD.getLenMax();
		double[] com = mCD.getCOM();
		double[] orig = new double[3];
		double[] coff = getCellOffset();
		double[] corig = mCD.getCellOriginVector();

		// The loop bound is the COM length, so the COM is expected to have exactly three
		// components.
		for(int i=0;i<com.length;i++){
			orig[i] = corig[i] + coff[i] * lenmax;
			logger.debug("cell offset, cell origin, jusin: " + coff[i] + ", " + corig[i]/lenmax + ", " + com[i]/lenmax);
		}

		for(int i=0;i<3;i++){
			ced[0][i] = ce[0][i] * lenmax;
			ced[1][i] = ce[1][i] * lenmax;
			ced[2][i] = ce[2][i] * lenmax;

			sced[0][i] = ced[0][i] + orig[i];
			sced[1][i] = ced[1][i] + orig[i];
			sced[2][i] = ced[2][i] + orig[i];

			plane01[0][i] = ced[0][i];
			plane01[1][i] = ced[1][i];

			plane02[0][i] = ced[2][i];
			plane02[1][i] = ced[0][i];

			plane12[0][i] = ced[1][i];
			plane12[1][i] = ced[2][i];
		}

		int shifted = 0;
		boolean[] bshifted = new boolean[coords.length];

		for(int i=0;i<coords.length;i++){
			double[] pos = coords[i];
			for(int j=0;j<3;j++){
				// The face tests work in this COM-relative frame; the COM is added back at the
				// end.
				pos[j] = pos[j] - com[j]; // shifted back so that COM is at origin
			}

			// Each face is tested in both orientations: the one spanned by the first two vectors
			// through orig, and the reversed pair through the corner offset by the third vector.
			double r01 = VectorOperations.getDistanceFromPlane(pos, plane01[0], plane01[1], orig, true);
			double r10 = VectorOperations.getDistanceFromPlane(pos, plane01[1], plane01[0], sced[2], true);

			double r02 = VectorOperations.getDistanceFromPlane(pos, plane02[0], plane02[1], orig, true);
			double r20 = VectorOperations.getDistanceFromPlane(pos, plane02[1], plane02[0], sced[1], true);

			double r12 = VectorOperations.getDistanceFromPlane(pos, plane12[0], plane12[1], orig, true);
			double r21 = VectorOperations.getDistanceFromPlane(pos, plane12[1], plane12[0], sced[0], true);

			// 01
			if(r01 < 0){
				// A negative value against the lower face moves the atom forward by one third-axis
				// vector, and the else branch moves it back when it lies outside the upper face.
				// Each axis is shifted at most once per atom, so an atom more than one cell out is
				// moved by only one cell.
				shifted++;
				bshifted[i] = true;
				for(int j=0;j<3;j++){
					pos[j] = pos[j] + ced[2][j];
				}
			} else if(r10 < 0){
				shifted++;
				bshifted[i] = true;
				for(int j=0;j<3;j++){
					pos[j] = pos[j] - ced[2][j];
				}
			}

			// 02
			if(r02 < 0){
				shifted++;
				bshifted[i] = true;
				for(int j=0;j<3;j++){
					pos[j] = pos[j] + ced[1][j];
				}
			} else if(r20 < 0){
				shifted++;
				bshifted[i] = true;
				for(int j=0;j<3;j++){
					pos[j] = pos[j] - ced[1][j];
				}
			}

			// 12
			if(r12 < 0){
				shifted++;
				bshifted[i] = true;
				for(int j=0;j<3;j++){
					pos[j] = pos[j] + ced[0][j];
				}
			} else if(r21 < 0){
				shifted++;
				bshifted[i] = true;
				for(int j=0;j<3;j++){
					pos[j] = pos[j] - ced[0][j];
				}
			}

			// Restores the original frame so the returned coordinates can be written straight back
			// into the atom coordinates.
			for(int j=0;j<3;j++){
				pos[j] = pos[j] + com[j];
			}
			coords[i] = pos;
		} // for i
		logger.debug("shifted atoms count: " + shifted);
		return bshifted;
	}

	/**
	 * Shifts the configuration by the atom offset and puts the atoms back
	 * into the periodic cell.
	 **/
	private boolean[] doShift(){
		// Without a cell, null is returned and atomUpdate stops with an error log.
		float[][] ce = getEffectiveBounds();
		if(ce == null) return null;
		// restrict the offset, i.e., the value shall be a multiple of 1/numdiv
		VolumetricData[] vdata = mp.getAssociatedVolumetricData();
		if(vdata != null){
			logger.debug("vdata update start");
			// The offset is snapped to the first volumetric grid only. numDiv counts the repeated
			// last point, so the step is 1/(numDiv - 1); the count of steps is truncated toward
			// zero. For example, numDiv 10 and x 0.25 give n1 = 2 and x = 2/9 ≈ 0.222.
			int n1 = (int)((vdata[0].getNumDiv()[0] - 1) * atomOffset.x);
			int n2 = (int)((vdata[0].getNumDiv()[1] - 1) * atomOffset.y);
			int n3 = (int)((vdata[0].getNumDiv()[2] - 1) * atomOffset.z);
			atomOffset.x = (double)n1 / (vdata[0].getNumDiv()[0] - 1.0);
			atomOffset.y = (double)n2 / (vdata[0].getNumDiv()[1] - 1.0);
			atomOffset.z = (double)n3 / (vdata[0].getNumDiv()[2] - 1.0);
			logger.debug("vdata update end");
		}
		// transform to local coords
		double xoff = atomOffset.x * ce[0][0] + atomOffset.y * ce[1][0] + atomOffset.z * ce[2][0];
		// Each Cartesian component adds the fractional offsets times the matching components of
		// the three scaled cell vectors; e.g. offset (0.5, 0, 0) with a first cell vector (0.5, 0,
		// 0) gives xoff 0.25.
		double yoff = atomOffset.x * ce[0][1] + atomOffset.y * ce[1][1] + atomOffset.z * ce[2][1];
		double zoff = atomOffset.x * ce[0][2] + atomOffset.y * ce[1][2] + atomOffset.z * ce[2][2];
		logger.debug("offset: " + xoff + ", " + yoff + ", " + zoff);
		// do actual shift here.
		Transform3D currtrans = new Transform3D();
		// The current translation is rotated into local axes by the inverse rotation, shifted, and
		// rotated back, so the move follows the cell axes whatever the view rotation. The second
		// invert restores the original rotation.
		this.getTransform(currtrans);
		Vector3d tra = new Vector3d();
		currtrans.get(tra);
		Matrix3d rot = new Matrix3d();
		currtrans.get(rot);
		rot.invert();
		rot.transform(tra); // now tra is in local coords
		tra.add(new Vector3d(xoff, yoff, zoff));
		rot.invert();
		rot.transform(tra);
		currtrans.setTranslation(new Vector3d(tra));
		this.setTransform(currtrans);

		// The cell is detached and re-added, and each of its transforms is moved by the opposite
		// offset, so the cell stays put while the atoms move.
		CellObject co = this.getCellObject();
		if(co != null){
			logger.debug("shifting cell back.");
			TransformGroup[] cs = co.getTransforms();
			co.detach();
			addChild(co);
			for(int i=0;i<cs.length;i++){
				cs[i].getTransform(currtrans);
				currtrans.get(tra);
				tra.sub(new Vector3d(xoff, yoff, zoff));
				currtrans.setTranslation(tra);
				cs[i].setTransform(currtrans);
			}
		}
		// The shift is recorded so later PBC checks place the cell origin where it is now drawn.
		cellOffset[0] -= xoff;
		cellOffset[1] -= yoff;
		cellOffset[2] -= zoff;
		getAtomObjects();
		mCD.getCOM();
		mCD.getLenMax();
		// The positions are wrapped back into the cell and written to the atom coordinates; the
		// returned flags mark which atoms were moved.
		double[][] newcoords = mCD.getPos();
		boolean[] valid = applyPBC(newcoords); // set coords back in periodic cell
		AtomCoords ac1 = getConfigData().getAtomCoords();
		ac1.setPosDouble(newcoords);
		atomOffset = zero; // must be done only after PBC processing.
		return valid;
	}

	public void atomUpdate(){
		logger.debug("updating atom...");
		// no atom objects yet gives null
		AtomObject[] objs = this.getAtomObjects();
		// Defaults to refreshing every atom; only a shift replaces these flags.
		boolean[] valid = new boolean[objs == null ? 0 : objs.length];
		for(int i=0;i<valid.length;i++){
			valid[i] = true;
		}
		// epsilonEquals with tolerance 0 requires exact equality, so any nonzero component
		// triggers a shift.
		if(!atomOffset.epsilonEquals(zero, 0)){
			valid = doShift();
			if(valid == null){
				logger.error("invalid cell...");
				return;
			}
		} 
		
		AtomCoords	ac = getConfigData().getAtomCoords();
		AtomStateList state = ac.getAtomState();
		// With no state list the atom set is unchanged. After a shift, valid holds applyPBC's
		// flags, so only atoms that were wrapped back get configDataUpdate here.
		if(state == null){
			// Atom scaling is reapplied only when mCD reports a forced update.
			if(mCD.forceUpdate()) mCD.setScaleAtom(mACVD.getScaleAtom());
			AtomObject[] aobj = getAtomObjects();
			for(int i=0;aobj != null && i<aobj.length;i++){
				if(valid[i]){
					aobj[i].configDataUpdate();
				}
			} // end for i
			logger.debug("done atom update");
			return;
		} else {
			logger.debug("num. atoms may have changed...");
			AtomObjectBG[] obj = getAtomObjectBGs();
			elements = mCD.getAtomCoords().getElements();
			auxils = mCD.getAtomCoords().getAuxils();
			AtomState[] res = state.getResults();
			for(int i=0;i<res.length;i++){
				// Results whose original index is beyond the current objects are skipped here.
				// REMOVED detaches the node but leaves its slot null, so the remaining atoms keep
				// their positions in obj. MODIFIED and UNCHANGED both renumber to index + 1, and
				// only MODIFIED refreshes the atom.
				if(res[i].origIndex < obj.length){
					// remove 'objects' but shall keep numbering of remaining atoms
					if(res[i].mode == AtomState.REMOVED){
						obj[res[i].origIndex].detach();
						obj[res[i].origIndex] = null;
					} 
					// change ID
					if(res[i].mode == AtomState.MODIFIED){
						obj[res[i].origIndex].getAssociatedAtomObject().setID(res[i].index + 1);
						obj[res[i].origIndex].getAssociatedAtomObject().configDataUpdate();
					}
					// change ID
					if(res[i].mode == AtomState.UNCHANGED){
						obj[res[i].origIndex].getAssociatedAtomObject().setID(res[i].index + 1);
					}
				} // end if(res[i].origIndex
			} // end for i

			// add 'objects' 
			for(int i=0;i<res.length;i++){
				// Additions are made after all removals and renumbering; each new atom is inserted
				// at its new index, or appended when that index is past the last child.
				if(res[i].mode == AtomState.ADDED){
					int ind = res[i].index;
					logger.debug("adding atom : " + ind);
					BranchGroup bg = createAtom(ind);
					if(bg == null){
						logger.debug("null atom at : " + ind);
					} else {
						if(ind >= atomBranchGroup.numChildren()){
							atomBranchGroup.addChild(bg);
						} else {
							atomBranchGroup.insertChild(bg, ind);
						}
					}
				}
			} // end for i

			// update bond indices, to be used to do recreation of bonds
			int[] map = state.getIndexMap();
			for(int i=0;i<bonds.size();i++){
				BondInfo inf = (BondInfo)bonds.get(i);
				int[] pair = inf.getIndexPair();
				logger.debug("old index pair & new index pair: " + pair[0] + ", " + pair[1] + "  :  " + map[pair[0]] + ", " + map[pair[1]]);
				pair[0] = map[pair[0]];
				pair[1] = map[pair[1]];
				inf.setIndexPair(pair[0], pair[1]);
			}
		}
		logger.debug("done atom update");
	}

	private BranchGroup createAtom(int i){
		// Defaults to 1 when no element name matches. Otherwise it is the index j of the matching
		// entry in mACVD's list, and the last match wins.
		int atomicNumber = 1;
		// Returns null for an index past the element list or for a missing or empty element name,
		// so callers skip that atom.
		if(i >= elements.length) return null;
		if(elements[i] == null || elements[i].length() == 0) return null;
		for(int j=0;j<mACVD.getNumEl();j++){
			if(elements[i].equals(mACVD.getElement()[j])){
				atomicNumber = j;
			}
		}
		int[] mw = getMobileAndWeight(auxils, i);
		int mobile = mw[0];
		int weight = mw[1];
		String ID = new Integer(i+1).toString();
		BranchGroup at = creator.getSceneGraphElement(ID, atomicNumber, 
				Dpos[i], Dforce[i], mobile, weight);
		((AtomObjectBG)at).getAssociatedAtomObject().register(mCD, mACVD, this);
		return at;
	}

	/**
	 * Gets the mobile and weight values for atom i.
	 *
	 * @return an int array:  int[0] is the 'mobile', int[1] is the 'weight'.
	 */
	public static int[] getMobileAndWeight(TaggedString[][] auxs, int i){
		// Starts from mobile 0 and weight 1. Tags are trimmed and matched case-insensitively, a
		// later tag of the same name overrides an earlier one, and an unparsable value keeps the
		// current number. A null row or tag resets both values to the defaults, even if one was
		// already read; e.g. " Mobile"="1" with "weight"="x" gives {1, 1}.
		int mobile = 0;
		int weight = 1;
		try {
			for(int au=0;au<auxs[i].length;au++){
				TaggedString ts = auxs[i][au];
				if(ts.getTag().trim().equalsIgnoreCase("mobile")){
					try {
						mobile = Integer.parseInt(ts.getValue());
					} catch(NumberFormatException nfe){
						// do nothing.
					}
				} else if(ts.getTag().trim().equalsIgnoreCase("weight")){
					try {
						weight = Integer.parseInt(ts.getValue());
					} catch(NumberFormatException nfe){
						// do nothing.
					}
				}
			}
		} catch(NullPointerException npe){
			mobile = 0;
			weight = 1;
		}
		return new int[]{mobile, weight};
	}

	private void addAtoms() {
		atomBranchGroup = new BranchGroup();
		// These capabilities let atomUpdate insert, add and detach atom nodes after the graph is
		// live.
		atomBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		atomBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		atomBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);

		atomTransformGroup = new TransformGroup();
		atomTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		atomTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		atomTransformGroup.addChild(atomBranchGroup);

		elements = mCD.getElements();
		auxils = mCD.getAuxils();
		mCD.setScaleAtom(mACVD.getScaleAtom());
		// Atoms whose createAtom returns null are skipped, so a child's position can differ from
		// its atom index.
		for(int i=0;i<NumAt;i++){
			BranchGroup bg = createAtom(i);
			if(bg != null){
				atomBranchGroup.addChild(bg);
			}
		}
		addChild(atomTransformGroup);
	}

	private void HbondUpdate(){
		// Boolean(String) is true only for "true", ignoring case, so a missing property disables
		// hydrogen bonds. Disabling detaches every hydrogen bond and sets the list to null, so the
		// next enabled update rebuilds them through addHbonds.
		if(new Boolean(
			props.getProperty("hbond_draw_hbonds"))
			.booleanValue() == false) {
			if(Hbonds != null){
				for(int i=Hbonds.size()-1;i>=0;i--){
					BondInfo binf = (BondInfo)Hbonds.get(i);
					int[] indpair = binf.getIndexPair();
					double crtdst = binf.getCriticalDistanceSquared();
					double[] at1 = Dpos[indpair[0]];
					double[] at2 = Dpos[indpair[1]];
					BondObject oj = binf.getBond();
					binf.getBond().detach();
					Hbonds.removeElementAt(i);
					oj = null;
					binf = null;					
				}
				Hbonds = null;
			}
			return;
		} 
		if(Hbonds == null){
			addHbonds();
			return;
		}
		// Marks pairs that already have a hydrogen-bond object so the calculator does not create
		// them twice.
		boolean[][] ignore = new boolean[NumAt][NumAt];
		// update NECESSARY bonds here....
		double[][] postmp = getScaledPos();
		// Pairs that point outside the current positions are detached and dropped. The list is
		// walked backwards so removals do not shift indices still to be visited.
		for(int i=Hbonds.size()-1;i>=0;i--){
			BondInfo binf = (BondInfo)Hbonds.get(i);
			int[] indpair = binf.getIndexPair();
			if(indpair[0] >= postmp.length || indpair[1] >= postmp.length ||
					indpair[0] < 0 || indpair[1] < 0){
				binf.getBond().detach();
				Hbonds.removeElementAt(i);
			} else {
				double crtdst = binf.getCriticalDistanceSquared();
				double[] at1 = postmp[indpair[0]];
				double[] at2 = postmp[indpair[1]];
				// Squared lengths are compared, so no square root is taken; pairs now farther
				// apart than the critical distance are dropped, and the rest are redrawn at their
				// new ends.
				if(crtdst < Math.pow(at1[0]-at2[0], 2.0) +
						Math.pow(at1[1]-at2[1], 2.0) +
						Math.pow(at1[2]-at2[2], 2.0)){
					BondObject oj = binf.getBond();
					binf.getBond().detach();
					Hbonds.removeElementAt(i);
					oj = null;
					binf = null;					
				} else {
					binf.getBond().recreate(new double[]{at1[0], at1[1], at1[2], at2[0], at2[1], at2[2]});
				}
				// Flags the pair whether it was kept or dropped, so a hydrogen bond broken in this
				// pass is not recreated in the same pass.
				ignore[indpair[0]][indpair[1]] = true;
			}
		}
		hbondCalculator.setIgnore(ignore);
		hbondCalculator.doHbond(postmp);

		// Newly found pairs are drawn as HBOND elements and appended to the existing list.
		Vector newBonds = hbondCalculator.getBonds();
		for(int i=0;i<newBonds.size();i++){
			BondInfo binf = (BondInfo)newBonds.get(i);
			double[] nearestNeighbor = binf.getCoordinates();
			SceneGraphElementBG bond = creator.getSceneGraphElement(nearestNeighbor, BondObject.HBOND);
			binf.setBond((BondObject)bond);
			addChild(bond);
			Hbonds.addElement(binf);
		}
	}

	private void remBond(BondInfo binf, int i){
		// The index guard lets a stale index pass without removing another entry; the drawing is
		// detached either way.
		BondObject obj = binf.getBond();
		binf.getBond().detach();
		if(i < bonds.size()){
			bonds.removeElementAt(i);
		}
		obj = null;
		binf = null;
	}

	private void bondUpdate(){
		if(bonds == null) return;
		// set ignore flag for the calculator
		boolean[][] ignore = new boolean[NumAt][NumAt];

		// A forced update drops every bond here, so the loop below sees an empty list and the
		// calculator rebuilds all of them.
		AtomObject[] aobj = getAtomObjects(); // this is done in order for measure to update atoms

		if(mCD.forceUpdate()){
			// throw away everything
			for(int i=bonds.size()-1;i>=0;i--){
				BondInfo binf = (BondInfo)bonds.get(i);
				remBond(binf, i);
			}
		}
		// update NECESSARY bonds here....

		double[][] postmp = getScaledPos();
		// The list is walked backwards so remBond does not shift the indices still to be visited.
		for(int i=bonds.size()-1;i>=0;i--){
			BondInfo binf = (BondInfo)bonds.get(i);
			int[] indpair = binf.getIndexPair();
			double crtdst = binf.getCriticalDistanceSquared(); // ALREADY SQUARED!!!!
			if(indpair[0] >= postmp.length || indpair[1] >= postmp.length ||
					indpair[0] < 0 || indpair[1] < 0){
				// sites changed; the associated bonds shall be erased
				remBond(binf, i);
			} else {
				double[] at1 = postmp[indpair[0]];
				double[] at2 = postmp[indpair[1]];
				// Atomic numbers are 1-based, so subtracting 1 indexes the covalent radii; a
				// result below 0 drops the bond.
				if(updateMode == GENERIC){
					int atnum1 = mCD.getAtomicNumber(indpair[0]) - 1;
					int atnum2 = mCD.getAtomicNumber(indpair[1]) - 1;
					// The GENERIC threshold is (bond factor × sum of covalent radii ÷ lenmax)
					// squared; e.g. factor 1.2, radii 0.7 and 0.7 and lenmax 14 give (1.2 × 1.4 ÷
					// 14)² = 0.0144.
					if(atnum1 < 0 || atnum2 < 0){
						remBond(binf, i);
						continue;
					}
					// do NOT do sqrt since we're comparing the square of the lengths...
					crtdst = Math.pow(mACVD.getBondFactor() * 
						(mACVD.getCovRad()[atnum1] + mACVD.getCovRad()[atnum2]) / mCD.getLenMax(), 2);
				}
				if(crtdst < Math.pow(at1[0]-at2[0], 2.0) +
						Math.pow(at1[1]-at2[1], 2.0) +
						Math.pow(at1[2]-at2[2], 2.0)){
					remBond(binf, i);
				} else {
					binf.getBond().recreate(new double[]{at1[0], at1[1], at1[2], at2[0], at2[1], at2[2]});
					// Only kept pairs are flagged, unlike HbondUpdate, so a dropped pair may be
					// added again by the calculator in the same pass under its own criterion.
					ignore[indpair[0]][indpair[1]] = true;
				}
			}
		}

		bondCalculator.setIgnore(ignore);
		// pairs flagged in 'ignore' already have bond objects
		bondCalculator.doIt(postmp);
		

		// Bonds found by the calculator are drawn and appended after the kept ones.
		Vector newBonds = bondCalculator.getBonds();
		for(int i=0;i<newBonds.size();i++){
			BondInfo binf = (BondInfo)newBonds.get(i);
			double[] nearestNeighbor = binf.getCoordinates();
			SceneGraphElementBG bond = creator.getSceneGraphElement(nearestNeighbor);
			binf.setBond((BondObject)bond);
			addChild(bond);
			bonds.addElement(binf);
		}
	}

	private void addBond() {
		// A new calculator is made on each create, and bonds are searched on positions freshly
		// scaled from mCD rather than on Dpos.
		bondCalculator = new BondCalculator(mACVD, mCD);
		mCD.getPos();
		double[][] postmp = getScaledPos();
		bondCalculator.doIt(postmp);

		bonds = bondCalculator.getBonds();

		for(int i=0;i<bonds.size();i++){
			BondInfo binf = (BondInfo)bonds.get(i);
			double[] nearestNeighbor = binf.getCoordinates();
			SceneGraphElementBG bond = creator.getSceneGraphElement(nearestNeighbor);
			binf.setBond((BondObject)bond);
			addChild(bond);
		}
	}

	private double[][] getScaledPos(){
		// Uses the same centring and scaling as prepare, but on mCD's current positions, so it
		// follows changes made after prepare.
		double[][] dp = mCD.getPos();
		double[][] postmp = new double[dp.length][3];
		for(int i=0;i<postmp.length;i++){
			for(int j=0;j<3;j++){
				postmp[i][j] = (dp[i][j] - mCD.getCOM()[j])/mCD.getLenMax();
			}
		}
		return postmp;
	}

	private void addHbonds() {
		// With the property off, no calculator is built and Hbonds stays null; HbondUpdate then
		// calls this method again once the property is enabled.
		if(new Boolean(props.getProperty("hbond_draw_hbonds")).booleanValue() == false){
			return;
		}
		hbondCalculator = new BondCalculator(mACVD, mCD);
		// Searches on Dpos from prepare, not on freshly scaled positions.
		hbondCalculator.doHbond(Dpos);

		Hbonds = hbondCalculator.getBonds();

		if(Hbonds == null){
			return;
		}
		logger.debug("num hbonds: " + Hbonds.size());

		for(int i=0;i<Hbonds.size();i++){
			BondInfo binf = (BondInfo)Hbonds.get(i);
			logger.debug("bond info; bondlength: " + binf.getBondLength() * mCD.getLenMax());
			double[] nearestNeighbor = binf.getCoordinates();
			SceneGraphElementBG bond = creator.getSceneGraphElement(nearestNeighbor, BondObject.HBOND);
			binf.setBond((BondObject)bond);
			addChild(bond);
		}
	}

	private void addCell(){
		logger.debug("at addCell()");
		// The previous cell is detached first so repeated calls never stack cells, and nothing is
		// drawn when drawing the cell is turned off.
		if(cellObject != null) cellObject.detach();
		if(mACVD.getDrawCell()){
			cellObject = creator.getSceneGraphElementBG(2);
			addChild(cellObject);
		}
	}

	public int getSelectedAtomCount(){
		// Counts by each atom's isSelected flag, not by the selection stack.
		int ret = 0;
		AtomObject[] aobjs = getAtomObjects();
		if(aobjs == null) return ret;
		for(int i=0;i<aobjs.length;i++){
			if(aobjs[i].isSelected()) ret++;
		}
		return ret;
	}

	public int[] getSelectedAtomsIndex(){
		// Returns 0-based indices derived from the 1-based IDs, in the form restoreSelection
		// expects, or null when nothing is selected.
		Vector vret = new Vector();
		AtomObject[] aobjs = getAtomObjects();
		if(aobjs == null) return null;
		for(int i=0;i<aobjs.length;i++){
			if(aobjs[i].isSelected()) vret.addElement(aobjs[i].getID());
		}
		if(vret.size() == 0) return null;
		int[] ret = new int[vret.size()];
		for(int i=0;i<vret.size();i++){
			ret[i] = Integer.parseInt((String)vret.elementAt(i))-1;
		}
		return ret;
	}

	/**
	 * Sets the rescale on update.
	 *
	 * @param rescaleOnUpdate the new rescale on update
	 */
	public void setRescaleOnUpdate(boolean rescaleOnUpdate){
		this.rescaleOnUpdate = rescaleOnUpdate;
	}

	/**
	 * Gets the rescale on update.
	 *
	 * @return the rescale on update
	 */
	public boolean getRescaleOnUpdate(){
		return rescaleOnUpdate;
	}

	/**
	 * Updates the bonds, hydrogen bonds, measures and the cell.
	 **/
	public void configDataUpdate(boolean rescaleOnUpdate,
				ConfigDataUpdateEvent e // never used for now.
				){
		// Both arguments are ignored; the no-argument update runs regardless.
		configDataUpdate();
	}

	public void configDataUpdate(){
		// Bonds come first so measures refresh against current geometry; the cell is re-added only
		// on a forced update.
		logger.debug("start bond update");
		bondUpdate();
		HbondUpdate();
		doBond();
		logger.debug("end bond update");
		updateMeasureObjects();
		if(mCD.forceUpdate()){
			addCell();
		}
	}

	public int getLastNumAt(){
		// Returns the current count, meant to be passed back later as last to restoreSelection.
		int last = mCD.getNumAt();
		logger.debug("stored selection; numat now: " + last);
		return last;
	}

	public boolean needsUpdate(){
		return true;
	}

	/**
	 * Returns the Dynamically editable elements (atoms and bonds). 
	 *
	 * @return the dynamically editable elements
	 */
	public DynamicallyEditable[] getDynamicallyEditableElements(){
		// Atoms are listed before bonds; null is returned when both lists are empty.
		Vector retvec = new Vector();
		AtomObject[] aobjs = getAtomObjects();
		BondObject[] bobjs = this.getBondObjects();
		for(int i=0;i<aobjs.length;i++){
			retvec.addElement(aobjs[i]);
		}
		if(bobjs != null){
			for(int i=0;i<bobjs.length;i++){
				retvec.addElement(bobjs[i]);
			}
		}
		if(retvec.size() == 0) return null;
		DynamicallyEditable[] rets = new DynamicallyEditable[retvec.size()];
		retvec.copyInto(rets);
		return rets;
	}

	/**
	 * Gets the cell object.
	 *
	 * @return the cell object
	 */
	public CellObject getCellObject(){
		// Returns the first CellObject among the direct children, or null when the cell is not
		// drawn.
		for(int i=0;i<this.numChildren();i++){
			if(this.getChild(i) instanceof CellObject){
				return (CellObject)this.getChild(i);
			}
		}
		return null;
	}

	private BondObject[] getBondObjects(){
		Vector retvec = new Vector();
		// Only direct children of this group are checked; atoms sit deeper, under
		// atomTransformGroup.
		for(int i=0;i<this.numChildren();i++){
			if(this.getChild(i) instanceof BondObject){
				retvec.addElement(this.getChild(i));
			}
		}
		if(retvec.size() == 0) return null;
		BondObject[] rets = new BondObject[retvec.size()];
		retvec.copyInto(rets);
		return rets;
	}

	/**
	 * Gets the atom object bgs.
	 *
	 * @return the atom object bgs
	 */
	public AtomObjectBG[] getAtomObjectBGs(){
		Vector retvec = new Vector();
		// Children are returned in order, so position i matches atom index i only when no atom was
		// skipped at creation or removed later.
		for(int i=0;i<atomBranchGroup.numChildren();i++){
			retvec.addElement(atomBranchGroup.getChild(i));
		}
		if(retvec.size() == 0) return null;
		AtomObjectBG[] rets = new AtomObjectBG[retvec.size()];
		retvec.copyInto(rets);
		return rets;
	}

	/**
	 * @return all AtomObjects in this AtomTG.
	 **/
	public AtomObject[] getAtomObjects(){
		// Returns null with no atoms, which callers such as deselectAll and atomUpdate check
		// before use.
		Vector retvec = new Vector();
		for(int i=0;i<atomBranchGroup.numChildren();i++){
			retvec.addElement(atomBranchGroup.getChild(i));
		}
		if(retvec.size() == 0) return null;
		AtomObject[] rets = new AtomObject[retvec.size()];
		for(int i=0;i<rets.length;i++){
			rets[i] = ((AtomObjectBG)retvec.get(i)).getAssociatedAtomObject();
		}
		return rets;
	}

	/**
	 * @return all currently selected Atoms.
	 **/
	public AtomObject[] getSelectedAtoms(){
		// Filters by each atom's isSelected flag and returns null when none is selected.
		AtomObject[] all = getAtomObjects();
		if(all == null) return null;
		Vector retvec = new Vector();
		for(int i=0;i<all.length;i++){
			if(all[i].isSelected()){
				retvec.addElement(all[i]);
			}
		}
		if(retvec.size() == 0) return null;
		AtomObject[] rets = new AtomObject[retvec.size()];
		retvec.copyInto(rets);
		return rets;
	}

}
