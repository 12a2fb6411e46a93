/*
 * Draws the cross-section of a volumetric data set on this plane as coloured triangle fans.
 * createGeometry walks every grid cell and lets each cell that crosses the plane append polygon
 * points to posVec and matching data values to valVec. doColor then maps those values through the
 * colour map, and doAppearance sets transparency and shading. createContour attaches a new shape
 * branch, while recreateContour rebuilds geometry only when the plane moved or force is set, and
 * otherwise just recolours. A CELL_CHANGED config event detaches the node, rebuilds it with the
 * root transform's jusin and lenmax, and adds it back.
 */
package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.acviewer.ChaseTransformGroup;
import ciss.phase_viewer.acviewer.ConfigData;
import ciss.phase_viewer.acviewer.ConfigDataUpdateEvent;
import ciss.phase_viewer.acviewer.CoordsViewerInterface;
import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.colormap.BaseColorMap;
import ciss.phase_viewer.acviewer.colormap.ColorBar;
import ciss.phase_viewer.acviewer.colormap.ColorMap;
import ciss.phase_viewer.acviewer.geom.Plane;
import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import java.text.DecimalFormat;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleFanArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

import org.apache.log4j.Logger;

public class Contour extends Plane implements ConfigData{

    private static Logger logger = Logger.getLogger(Contour.class.getName());

    private int ID;
    private boolean invert = false;
        
    private ColorBar colorBar;
    
    private J3DPanel parentPanel;

    /**
     * Effective bounds of the root transform, read in init and read again after a cell change.
     */
    private float[][] bounds;
    
    /**
     * vdata and parentPanel must be stored before init, which reads both; with a null vdata, init
     * logs an error and returns early, leaving ndiv and bounds unset and the contour unregistered.
     */
    public Contour(final J3DPanel parentPanel,
            final VolumetricData vdata,
            final double lenmax, 
            final double[] jusin) {
                
        this.parentPanel = parentPanel;
        this.vdata = vdata;
        this.lenmax = lenmax;
        this.jusin = jusin;
                
        init();
                
    }        
    
    public void setColorBar(ColorBar colorBar) {
        this.colorBar = colorBar;
    }
    public ColorBar getColorBar() {
        return colorBar;
    }
    
    private int cID;
    public int getChargeID() {
        return cID;
    }
    public void setChargeID(int cID) {
        this.cID = cID;
    }
    
    /**
     * When true, the next recreateContour rebuilds the geometry even if the plane has not moved;
     * recreateContour clears it.
     */
    private boolean force = false;
    private int[] ndiv;
    /**
     * Also re-reads the grid size and forces a rebuild, since ndiv bounds the cell loops in
     * createGeometry.
     */
    public void setVolumetricData(VolumetricData vdata) {
        this.vdata = vdata;
        this.ndiv = vdata.getNumDiv();
        force = true;
    }
    public void forceCreation(boolean force) {
        this.force = force;
    }
    /**
     * lenmax and jusin are handed to VolumetricData when cell coordinates are computed, so changes
     * show only at the next geometry build.
     */
    public void setLenMax(double lenmax) {
        this.lenmax = lenmax;
    }
    public double getLenMax() {
        return lenmax;
    }
    public double[] getCOM() {
        return jusin;
    }
    public void setCOM(double[] jusin) {
        this.jusin = jusin;
    }
    
    public void setID(int ID) {
        this.ID = ID;
    }
    
    public void setInvert(boolean invert) {
        this.invert = invert;        
    }
    public boolean getInvert() {
        return invert;
    }
    
    public int getID() {
        return ID;
    }
    
    /**
     * Both stay null until setMinMax or the first doColor, which fills them from the data range.
     */
    public Float getMaxVal() { return maxVal; }
    public Float getMinVal() { return minVal; }

    private void init() {
        
        //slight displacement
        origin.x+=1.3244e-7f;
        origin.y+=2.8553e-7f;
        origin.z+=3.4302e-7f;

	// origin_buff gets the same offset as origin because recreateContour compares the two to
	// decide whether to rebuild.
	origin_buff.x+=1.3244e-7f;
	origin_buff.y+=2.8553e-7f;
	origin_buff.z+=3.4302e-7f;

        prop = PropertiesManager.getGlobalProperties(1);
        
        // ALLOW_DETACH lets configDataUpdate detach this node; ALLOW_CHILDREN_EXTEND lets shape
        // branches be added while the node is live.
        this.setCapability(BranchGroup.ALLOW_DETACH);
        this.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        
        // Without a colour map set, the first supported one is used.
        if(cmap == null)
            cmap = BaseColorMap.getSupportedColorMaps()[0];
            
        if(vdata == null) {
            logger.error("charge density not allocated");
            return;
        }
        ndiv = vdata.getNumDiv();
        if(ndiv == null || ndiv.length < 3) {
            logger.error("invalid ndiv");
            return;
        }
        // The cast requires the panel's root transform to be a ChaseTransformGroup.
        bounds = ((ChaseTransformGroup)parentPanel.getRootTransform()).getEffectiveBounds();
        
        // Only a MainPanel registers the contour for config updates, so contours on other panels
        // never receive CELL_CHANGED.
        if(parentPanel instanceof MainPanel) {
            ((CoordsViewerInterface)parentPanel).getCD().register(this);
        }
        
    }        
    
    
    public void setColorMap(ColorMap cmap) {
        this.cmap = cmap;
    }
    
    private float transparency = 0f;
    
    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }
    public float getTransparency() { return transparency; }
    
    /**
     * Applied only when transparency is non-zero; doAppearance switches to NONE at 0.
     */
    private int transparencyMode = TransparencyAttributes.SCREEN_DOOR;
    private Float minVal;
    private Float maxVal;

    public void setTransparencyMode(int transparencyMode) {
        this.transparencyMode = transparencyMode;
    }
    public int getTransparencyMode() { return transparencyMode; }
    
    /**
     * Any mode other than SCREEN_DOOR or BLENDED, NONE included, is reported as "NONE".
     */
    public String getTransparencyModeInString() {
        if(transparencyMode == TransparencyAttributes.SCREEN_DOOR) return "SCREEN_DOOR";
        else if(transparencyMode == TransparencyAttributes.BLENDED) return "BLENDED";
        else return "NONE";
    }
    

    private double lenmax = 1d;
    private double[] jusin = new double[] {0d, 0d, 0d};
    private ColorMap cmap;
    private Plane[] planes;

    private GlobalProperties prop;

    private VolumetricData vdata;
    
    public void setMinMax(Float minVal, Float maxVal) {
        this.minVal = minVal;
        this.maxVal = maxVal;
    }
    
    /**
     * The planes are handed to each PartitionedCell together with the data origin when geometry is
     * built.
     */
    public void setClippingPlane(Plane[] planes) {
        this.planes = planes;
    }
    
    /**
     * Fills the passed valVec with one data value per vertex, in the same order as posVec; doColor
     * relies on that order when it assigns colours.
     */
    private GeometryArray createGeometry(Vector valVec) {
        
	float[] fjusin = new float[3];
	for( int i = 0 ; i<3 ; i++ ) fjusin[i] = (float)jusin[i];
        // Both arrays are indexed by grid index; the coordinates are computed from lenmax and
        // jusin.
        float[][][][] coords = vdata.getCoordinates_explicitIndeces((float)lenmax, fjusin);
        float[][][] vals = vdata.getValue_explicitIndeces();

        PartitionedCell cell = new PartitionedCell(coords, vals);
        if(planes!=null) {
            cell.setClippingPlane(planes, vdata.getOrigin());
        }
        
        Vector posVec = new Vector();        
        Vector stripCountVec = new Vector();
        
        // An exception stops the scan but keeps the fans collected so far.
        try {
            
            // The outer loop runs along the third axis, and each index stops one short of ndiv
            // because a cell spans two grid points, so ndiv {10,10,10} gives 9*9*9 = 729 cells.
            for(int i=0; i<ndiv[2]-1; i++) {
                for(int j=0; j<ndiv[1]-1; j++) {
                    for(int k=0; k<ndiv[0]-1; k++) {
                        
                        // setData loads cell (i,j,k) and reports whether to process it;
                        // doPlaneCross appends that cell's section polygon and returns its vertex
                        // count, which is recorded as one fan.
                        if(cell.setData(i, j, k)) {
                            int strCount = cell.doPlaneCross(this, valVec, posVec);
                            if(strCount >= 1)
                                stripCountVec.addElement(new Integer(strCount));
                        }
                        
                    }                
                }    
            }
            
        }catch(Exception exc) { exc.printStackTrace(); }
            
        // Returning null makes both callers skip colouring and scene changes.
        if(stripCountVec.size()==0) {
            logger.info("no cell crosses the specified plane.");
            return null;
        }
        int[] strcount = new int[stripCountVec.size()];
        for(int i=0; i<strcount.length; i++) 
            strcount[i] = ((Integer)stripCountVec.elementAt(i)).intValue();
        
        // TriangleFanArray needs the strip counts to add up to the vertex count, so each fan's
        // points must be contiguous in posVec. Colours are left unset here and written later by
        // doColor, hence ALLOW_COLOR_WRITE.
        TriangleFanArray farray = new TriangleFanArray(posVec.size(), TriangleFanArray.COORDINATES | TriangleFanArray.COLOR_3,
                strcount);

                
        farray.setCapability(GeometryArray.ALLOW_COLOR_WRITE);
        for(int i=0; i<posVec.size(); i++) {
            Point3f p3 = (Point3f)posVec.get(i);
            farray.setCoordinate(i, p3);
        }
        
        // Intersection is needed for picking; a RestrictedAccessException is swallowed and the
        // array is returned either way.
        try {
            farray.setCapability(GeometryArray.ALLOW_INTERSECT);
        }catch(RestrictedAccessException rae) {}

        return farray;
    }
    

    /**
     * Colours each vertex from its value in valVec. The range is the one from setMinMax or, on
     * first use, the data minimum and maximum, which are then kept for later calls. LOG and LINEAR
     * interpolation each pick the matching scaling before the colour map lookup, with invert
     * passed through.
     */
    private void doColor() {

        float min = vdata.getMinVal();
        float max = vdata.getMaxVal();
        if(minVal==null) minVal = new Float(min);
        if(maxVal==null) maxVal = new Float(max);

        double minimum = minVal.floatValue();
        double maximum = maxVal.floatValue();
        
        float value;
        Color3f[] colors = new Color3f[valVec.size()];
        for(int i=0; i<valVec.size(); i++) {
            value = ((Float)valVec.get(i)).floatValue();
	    if(vdata.getInterpolationScheme() == VolumetricData.LOG) 
                colors[i] = cmap.getColor3f((float)BaseColorMap.getLogScaledValue(minimum, maximum, value), invert);
	    else if(vdata.getInterpolationScheme() == VolumetricData.LINEAR )
                colors[i] = cmap.getColor3f((float)BaseColorMap.getLinearScaledValue(minimum, maximum, value), invert);
        }
	// fanarray is null when no cell crossed the plane.
	if(fanarray!=null) fanarray.setColors( 0, colors );
        
    }
    

    /**
     * Attribute objects are created once and reused, with write capabilities so later calls can
     * change transparency, polygon and colouring settings while the shape is live.
     */
    private void doAppearance() {
        if(app == null) {
            app = new Appearance();
	    app.setCapability(app.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
	    app.setCapability(app.ALLOW_POLYGON_ATTRIBUTES_WRITE);
	    app.setCapability(app.ALLOW_COLORING_ATTRIBUTES_WRITE);
        }
        if(tattr == null) {
            tattr = new TransparencyAttributes();
            tattr.setCapability(TransparencyAttributes.ALLOW_MODE_WRITE);
	    tattr.setCapability(TransparencyAttributes.ALLOW_VALUE_WRITE);
            app.setTransparencyAttributes(tattr);
        }
	if(pattr == null)
	{
	    pattr = new PolygonAttributes();
	    // CULL_NONE together with back-face normal flip shows the section from either side.
	    pattr.setCullFace(PolygonAttributes.CULL_NONE);
	    pattr.setPolygonMode(pattr.POLYGON_FILL);
	    pattr.setBackFaceNormalFlip(true);
	    app.setPolygonAttributes(pattr);
	}
	if( cattr == null )
	{
	    cattr = new ColoringAttributes();
	    cattr.setShadeModel(ColoringAttributes.SHADE_GOURAUD);
	    app.setColoringAttributes(cattr);
	}
        // A transparency of 0 turns blending off whatever mode is chosen; for example, 0.4 with
        // SCREEN_DOOR draws screen-door transparency at 0.4.
        if(transparency == 0f)
            tattr.setTransparencyMode(TransparencyAttributes.NONE);
        else
            tattr.setTransparencyMode(transparencyMode);
        tattr.setTransparency(transparency);        
    }
    
    private Vector valVec = new Vector();
    private Shape3D s3d;
    private GeometryArray fanarray;
    private TransparencyAttributes tattr;
    private ColoringAttributes cattr;
    private PolygonAttributes pattr;
    private Appearance app;
    private BranchGroup shape3dBranch;


    /**
     * Each successful call adds a new shape branch under this node; if no cell crosses the plane,
     * it returns before touching the scene.
     */
    public void createContour() {
	    

        valVec = new Vector();

        try {

            fanarray = createGeometry(valVec);
            if(fanarray == null) return;
	    
            // doColor needs fanarray and valVec from createGeometry, so it must run after it.
            doColor();
            doAppearance();
	    
            s3d = new Shape3D();
            s3d.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
            s3d.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
            s3d.setAppearance(app);

	    shape3dBranch = new BranchGroup();
	    shape3dBranch.addChild(s3d);
	    addChild(shape3dBranch);
	    s3d.setGeometry(fanarray);
			
        }catch(Exception exc) { exc.printStackTrace(); }
                        
    }    
    
    /**
     * Rebuilds geometry when the origin moved by more than 0.001 or the normal by more than 1e-6
     * in any component (epsilonEquals compares the largest absolute difference), or when force is
     * set; otherwise only colours and appearance are refreshed, for example after a colour map or
     * range change.
     */
    public void recreateContour() {
        
	if( !(origin.epsilonEquals( origin_buff, 0.001f) &&
	      normal.epsilonEquals( normal_buff, 0.000001f)) 
	    || force )
	{
	    force = false;
	    valVec = new Vector();
	    
            fanarray = createGeometry(valVec);

	    // The buffers are updated before the null check, so a plane that crosses nothing is not
	    // tried again until it moves or force is set.
	    origin_buff = new Point3f( origin );
	    normal_buff = new Point3f( normal );
	    
            if(fanarray == null) return;

            doColor();
            doAppearance();
	    
	    // The shape and its branch are made once; later rebuilds swap only the geometry.
	    if( s3d == null )
            {
		s3d = new Shape3D();
		s3d.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
		s3d.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
		s3d.setAppearance(app);
		
		shape3dBranch = new BranchGroup();
		shape3dBranch.addChild(s3d);
		addChild(shape3dBranch);
            }

	    s3d.setGeometry(fanarray);
	}
	else
	{
	    doColor();
	    doAppearance();
	}		
    }

    private DecimalFormat decform = new DecimalFormat("0.00");
    
    /**
     * Empty until both min and max are known. Two decimals hide the small origin offset: ID 2 with
     * normal (0,0,1) and origin (0.5,0,0) reads "no. 2, norm: 0.00 0.00 1.00, orig: 0.50 0.00
     * 0.00".
     */
    @Override
    public String toString() {
        String ret = "";
        if(minVal != null && maxVal != null) {
            ret+="no. "+String.valueOf(ID)+", norm: "+decform.format(normal.x)+" "+decform.format(normal.y)+" "+decform.format(normal.z);
            ret+=", orig: "+decform.format(origin.x)+" "+decform.format(origin.y)+" "+decform.format(origin.z);
        }
        return ret;
    }
    
    /**
     * The offset is added to the caller's point after the point has been passed to the superclass.
     */
    @Override
    public void setOrigin( Point3f origin )
    {
	super.setOrigin( origin );
	//slight displacement
	origin.x+=1.3244e-7f;
	origin.y+=2.8553e-7f;
	origin.z+=3.4302e-7f;
    }

    /**
     * Does nothing; updates arrive through the two-argument form.
     */
    public void configDataUpdate() {}

    /**
     * Reacts only to CELL_CHANGED. Calling setVolumetricData with the same data re-reads ndiv, and
     * jusin and lenmax are taken from the root transform, cast to TGAtom. The node is detached
     * while it is rebuilt, then added back under the root, and the bounds are read again.
     */
    public void configDataUpdate(boolean rescaleOnUpdate, ConfigDataUpdateEvent e) {
        
        if(e.getType() == ConfigDataUpdateEvent.CELL_CHANGED) {
            force = true;
            setVolumetricData(vdata);
            jusin = ((TGAtom)(parentPanel.getRootTransform())).getJusin();
            lenmax = ((TGAtom)(parentPanel.getRootTransform())).getLenMax();

            detach();
            recreateContour();
            parentPanel.getRootTransform().addChild(this);
            bounds = ((ChaseTransformGroup)parentPanel.getRootTransform()).getEffectiveBounds();
        }
        
    }
    
    /**
     * Always asks to be updated.
     */
    public boolean needsUpdate() { return true; }
    
}
