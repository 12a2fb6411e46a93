/*
 * Builds and maintains the Java 3D scene branch for the atom view from the data and config
 * managers. The branch holds an atom transform group moved by mouse behaviors, a separately
 * rotatable axis group, an optional legend and further elements from SceneGraphElementCreator. A
 * rebuild runs storeState, which saves the atom and axis transforms and the atom selection before
 * replacing the atom group. It then runs getObjRoot, which builds a fresh branch and reapplies the
 * saved transforms, and doPost, which restores the selection. configDataUpdate later reattaches
 * the legend and axis branches to follow the data manager's flags.
 */
package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.acviewer.keylistener.J3DKeyListener;
import ciss.phase_viewer.acviewer.mouselistener.MyMouseRotate;
import ciss.phase_viewer.acviewer.mouselistener.MyMouseTranslate;
import ciss.phase_viewer.acviewer.mouselistener.MyMouseZoom;
import ciss.phase_viewer.acviewer.scenegraphelements.SceneGraphElementCreator;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomPicker;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import com.sun.j3d.utils.behaviors.mouse.MouseWheelZoom;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyListener;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JPanel;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

public class Show3D implements ConfigData{
    private static Logger logger = Logger.getLogger(Show3D.class.getName());
    private javax.swing.JPanel panel;

    private MainPanel mp;
    private J3DDataManager mACVD;
    private ConfigDataManager mCD;
    private Container cont;
    private int NumAt, i;
    private int NumBond;
    private TGAtom tgatom;
    private TransformGroup objTransformAxis;
    /**
     * Transform saved by storeTrans and applied to the new atom group in createObjRoot; it starts
     * as identity.
     */
    private Transform3D trans3d;
    /**
     * Axis transform saved by storeTrans and applied to the new axis group in createObjRoot.
     */
    private Transform3D trans3dAxis;
    /**
     * Offset of the axis group read from axis_pos, reused whenever initTGAtom creates a new axis
     * group.
     */
    private Transform3D translateorigin;
    private int numNewElements = 0;
    /**
     * lastNumAt and selectedAts hold the selection captured by storeSelected until doPost hands it
     * to the new atom group.
     */
    private int lastNumAt;
    private int[] selectedAts;

    private BranchGroup rootRootBranchGroup;
    private BranchGroup rootRootRootBranchGroup;
    private TransformGroup rootRootTransform;

    private BranchGroup objRoot;
    private MyMouseRotate myMouseRotate;

    public Show3D(MainPanel parent){
	mp = parent;
	mACVD = parent.getJ3DDataManager();
	mCD = parent.getCD();
	// Registration for config updates is skipped when the parent has no config manager.
	if(mCD!=null)
	    mCD.register(this);
	tgatom = new TGAtom();
	GlobalProperties props = PropertiesManager.getGlobalProperties(1);
	Vector3f pos = new Vector3f(-0.8f,-0.7f,0.0f);
	// axis_pos is three comma-separated floats, e.g. "0.5,0.5,0" gives (0.5,0.5,0); any exception
	// while reading or parsing keeps the default (-0.8,-0.7,0) and only prints the stack trace.
	try{
	    String[] spos = props.getProperty("axis_pos").split(",");
	    pos = new Vector3f(Float.parseFloat(spos[0]), Float.parseFloat(spos[1]), Float.parseFloat(spos[2]));
	}catch(Exception exc){
	    exc.printStackTrace();
	}
	translateorigin = new Transform3D();
	translateorigin.set(pos);
	objTransformAxis = new TransformGroup(translateorigin);
	objTransformAxis.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
	objTransformAxis.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
	objTransformAxis.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
	trans3d = new Transform3D();
	trans3dAxis = new Transform3D();
	// Seeding trans3dAxis from the group makes the first createObjRoot place the axis at the
	// configured offset rather than at the origin.
	objTransformAxis.getTransform(trans3dAxis);
    }

    /**
     * Drops references to the scene parts and managers; afterwards the build and update methods
     * would dereference null fields, so this belongs at the end of this viewer's use.
     */
    public void cleanUp(){
	objRoot = null;
	creator = null;
	tgatom = null;
	objTransformAxis = null;
	mACVD = null;
	mCD = null;
    }
    public void setmACVD(J3DDataManager mACVD) {
        this.mACVD = mACVD;
    }
	
    public J3DDataManager getACV(){
	return mACVD;
    }
	
    public ConfigDataManager getCD(){
	return mCD;
    }
		
    /**
     * Both store steps read the current atom group, so they must run before initTGAtom replaces
     * it; in the reverse order the saved transform and selection would come from the blank new
     * group.
     */
    public void storeState(){
	storeTrans();
	storeSelected();
	initTGAtom();
    }
	
    private void storeTrans(){
	tgatom.getTransform(trans3d);
	objTransformAxis.getTransform(trans3dAxis);
    }
	
    private void storeSelected(){
	lastNumAt = tgatom.getLastNumAt();
	selectedAts = tgatom.getSelectedAtomsIndex();
    }
	
    private void initTGAtom(){
	tgatom = new TGAtom();
	// Transform read and write let behaviors and setTransform change the live group, and pick
	// reporting lets this group appear in pick paths.
	tgatom.setCapability( tgatom.ALLOW_CHILDREN_READ );
	tgatom.setCapability( tgatom.ALLOW_TRANSFORM_WRITE );
	tgatom.setCapability( tgatom.ALLOW_TRANSFORM_READ );
	tgatom.setCapability( tgatom.ENABLE_PICK_REPORTING );

	// This axis group is replaced by the creator's axis element in createObjRoot.
	objTransformAxis = new TransformGroup(translateorigin);
	objTransformAxis.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
	objTransformAxis.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
	objTransformAxis.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
    }
	
    public void createNewElement(){
	NewElementCreater creater = new NewElementCreater(mACVD, mCD);
	numNewElements = creater.createNewElement();
    }
	
    /**
     * Builds a new branch on every call rather than returning a cached one.
     */
    public BranchGroup getObjRoot(){
	return createObjRoot();
    }
	
    /**
     * Before any storeState call, lastNumAt is 0 and selectedAts is null.
     */
    protected void doPost(){
	tgatom.restoreSelection(lastNumAt,selectedAts);
    }
	
    public TransformGroup getRootRootTransform(){
	return rootRootTransform;
    }
		
    /**
     * Shared scheduling bounds, a sphere of radius 100 at the origin; the behaviors run only while
     * the view's activation region intersects it.
     */
    private BoundingSphere bounds = new BoundingSphere(new Point3d(0.0,0.0,0.0),100.0);
    private BranchGroup legendBranch;
    private BranchGroup axisBranch;
    private SceneGraphElementCreator creator;

    /**
     * Adds rotate, translate, drag-zoom and wheel-zoom behaviors that all drive the atom group, so
     * the axis moves only through its own rotate behavior and setTransform. objRoot must already
     * exist from getObjRoot. With a JCanvas3D each behavior is given that component to listen on;
     * otherwise the default constructors are used.
     */
    public void setMouseMotionBehaviours(){
    	Component component = mp.getJCanvas3D();
	
	if(BaseJ3DPanel.useJCanvas3D()){
		myMouseRotate = new MyMouseRotate(component);
	}else{
		myMouseRotate = new MyMouseRotate();
	}
	myMouseRotate.setTransformGroup(tgatom);
	myMouseRotate.setSchedulingBounds(bounds);
	objRoot.addChild(myMouseRotate);
		
	MyMouseTranslate myMouseTranslate = null;
	if(BaseJ3DPanel.useJCanvas3D()){
		myMouseTranslate = new MyMouseTranslate(component);
	}else{
		myMouseTranslate = new MyMouseTranslate();
	}
	myMouseTranslate.setTransformGroup(tgatom);
	myMouseTranslate.setSchedulingBounds(bounds);
	objRoot.addChild(myMouseTranslate);
		
	 MyMouseZoom myMouseZoom = null;
	 if(BaseJ3DPanel.useJCanvas3D()){
	 	myMouseZoom = new MyMouseZoom(component);
	 }else{
	 	myMouseZoom = new MyMouseZoom();
	 }
	 myMouseZoom.setTransformGroup(tgatom);
	 myMouseZoom.setSchedulingBounds(bounds);
         objRoot.addChild(myMouseZoom);
		
	MouseWheelZoom myMouseWheelZoom = null;
	if(BaseJ3DPanel.useJCanvas3D()){
		myMouseWheelZoom = new MouseWheelZoom(component);
	}else{
		myMouseWheelZoom = new MouseWheelZoom();
	}
	myMouseWheelZoom.setTransformGroup(tgatom);
	myMouseWheelZoom.setSchedulingBounds(bounds);
	objRoot.addChild(myMouseWheelZoom);
		
    }

    /**
     * Assembles the branch: the atom group inside rootRootTransform, the axis rotate behavior, the
     * optional legend, the axis branch and creator elements 5 and 6, then key listeners on the
     * active canvas.
     */
    private BranchGroup createObjRoot(){
	creator = new SceneGraphElementCreator(mACVD, mCD);
	objRoot = new BranchGroup();
	// Detach and children write and extend let configDataUpdate add and detach the legend and axis
	// branches after this branch is live.
	objRoot.setCapability(BranchGroup.ALLOW_DETACH);
	objRoot.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
	objRoot.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
	objRoot.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);	
	AtomPicker picker = new AtomPicker(mACVD.getParent().getCanvas(), objRoot, new BoundingSphere());
	tgatom.setPicker(picker);	
	tgatom.setSceneGraphElementCreator(creator);
	creator.setTGAtom(tgatom);
	tgatom.setParentFrame(mp);
	// The saved transform is set after create, so the new atom group starts in the previous
	// orientation, or identity on the first build.
	tgatom.create();
	tgatom.setTransform(trans3d);
	// rootRootTransform wraps the atom group and gives getRootRootTransform callers a second
	// transform above the mouse-driven one.
	rootRootTransform = new TransformGroup();
	
	rootRootTransform.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
	rootRootTransform.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
	rootRootTransform.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
	rootRootTransform.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		
	rootRootTransform.addChild(tgatom);
		
	objRoot.addChild(rootRootTransform);
  
	Component component = mp.getJCanvas3D();
	
	// element 3: axis
	objTransformAxis = creator.getSceneGraphElement(3);
	// The creator's axis element replaces the field, and the saved axis transform restores its
	// last rotation.
	objTransformAxis.setTransform(trans3dAxis);
	MyMouseRotate myMouseRotateAxis = null;	
	if(BaseJ3DPanel.useJCanvas3D()){
		myMouseRotateAxis = new MyMouseRotate(component);
	}else{
		myMouseRotateAxis = new MyMouseRotate();
	}
	myMouseRotateAxis.setTransformGroup(objTransformAxis);
	myMouseRotateAxis.setSchedulingBounds(bounds);	
	myMouseRotateAxis.setTranslation(new Vector3d(0.5,0.0,0.0));
	objRoot.addChild(myMouseRotateAxis);
		
	if(mACVD.getLegend()){
	        legendBranch = new BranchGroup();
	        legendBranch.setCapability(BranchGroup.ALLOW_DETACH);
		legendBranch.addChild(creator.getSceneGraphElement(4));
		objRoot.addChild(legendBranch);
	}
		
	// The axis branch is always built but attached only when the axis flag is set, so
	// configDataUpdate can attach it later without a rebuild.
	axisBranch = new BranchGroup(); 
	axisBranch.setCapability(BranchGroup.ALLOW_DETACH);
	axisBranch.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
	axisBranch.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
	axisBranch.addChild(objTransformAxis);
	if(mACVD.getAxis()){
	    objRoot.addChild(axisBranch);
	}
		
	objRoot.addChild(creator.getSceneGraphElement(5));
	objRoot.addChild(creator.getSceneGraphElement(6));
	
	// Key listeners go to the lightweight JCanvas3D or to the heavyweight canvas, matching the
	// mode used for the behaviors.
	KeyListener[] listeners = J3DKeyListener.getKeyListeners(mp);
	for(int i=0; i<listeners.length; i++){
		if(BaseJ3DPanel.useJCanvas3D()){
			mp.getJCanvas3D().addKeyListener(listeners[i]);
		}else{
			mp.getCanvas().addKeyListener(listeners[i]);
		}
	}
	
	return objRoot;
    }
		
    public TransformGroup getTGAtom(){
	return tgatom;
    }
    public TransformGroup getTGAxis(){
	return objTransformAxis;
    }
		
    /**
     * The transform given is multiplied with the currently used transform.
     */
    public void setTransform(Transform3D transform){
	// mul post-multiplies, giving current * transform, so the given transform acts on points
	// before the current one. Both groups get the same product, which keeps the axis in step with
	// the atoms.
	Transform3D at = new Transform3D();
	tgatom.getTransform(at);
	at.mul(transform);
	tgatom.setTransform(at);
	Transform3D axi = new Transform3D();
	objTransformAxis.getTransform(axi);
	axi.mul(transform);
	objTransformAxis.setTransform(axi);
    }

    /**
     * Both arguments are ignored; every event leads to the full reattach below.
     */
    public void configDataUpdate(boolean rescaleOnUpdate, ConfigDataUpdateEvent e){	
        configDataUpdate();
    }

    /**
     * Always true, so this viewer takes every config update.
     */
    public boolean needsUpdate(){
	return true;
    }

    /**
     * Relies on createObjRoot having set objRoot and creator. The legend gets a new branch from a
     * fresh creator element each time, while the same axis branch is detached and reattached only
     * if the axis flag is still set.
     */
    public void configDataUpdate(){
        if(legendBranch!=null)
            legendBranch.detach();
	if(mACVD.getLegend()){
	        legendBranch = new BranchGroup();
	        legendBranch.setCapability(BranchGroup.ALLOW_DETACH);
		legendBranch.addChild(creator.getSceneGraphElement(4));
		objRoot.addChild(legendBranch);
	}

	if(axisBranch!=null)
	    axisBranch.detach();
	if(mACVD.getAxis()){
	    objRoot.addChild(axisBranch);
	}
    }
    
}
