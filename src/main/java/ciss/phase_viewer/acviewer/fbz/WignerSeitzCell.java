/*
 * Builds a convex polyhedron by cutting a large axis-aligned box with the perpendicular bisector
 * plane of each of the 26 lattice translations i*avec + j*bvec + k*cvec, where i, j and k run from
 * -1 to 1, not all zero. That is the Wigner-Seitz construction. Each constructor runs init (box
 * and slight rotation), then createPlanes (cutting), then drawWSCell (undo the rotation, build the
 * scene groups), then loadFromFile (preselect k-points). The resulting faces feed the drawn
 * planes, edges and symmetry-point markers. Clicked symmetry points form an ordered path: one line
 * per consecutive pair, with KpointsListener callbacks on each change. recreate rebuilds the
 * display groups from the stored faces with new attributes.
 */
package ciss.phase_viewer.acviewer.fbz;

import ciss.phase_viewer.acviewer.CylinderCreator;
import ciss.phase_viewer.acviewer.geom.BoundPlane;
import ciss.phase_viewer.acviewer.geom.Plane;
import ciss.phase_viewer.acviewer.geom.Side;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleFanArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

public class WignerSeitzCell extends BranchGroup{
    private Logger logger = Logger.getLogger(WignerSeitzCell.class.getName());
    /**
     * Assignment stores the caller's own Point3f objects. init rotates them in place and
     * drawWSCell applies the inverse, so the caller's vectors change during construction.
     */
    private Point3f avec;
    private Point3f bvec;
    private Point3f cvec;
    private WignerSeitzAttributes wsattrs;
    /**
     * Ordered path of selected symmetry points. addSymmetryLine and removeSymmetricPoint keep only
     * the last element marked as selected.
     */
    private Vector selectedSymmetryPoints;
    /**
     * Listeners are notified in the order they were added.
     */
    private Vector kpointListeners;
    /**
     * Directory searched for the bandkpt.in file by loadFromFile.
     */
    private String parentDir;
    /**
     * Read only by loadFromFile, which runs inside the constructors.
     */
    private KpointGenerator kpointGenerator;

    /**
     * Uses default attributes and the working directory for bandkpt.in. Any exception from
     * createWSCell is printed and swallowed, so the object can exist with only some of its groups
     * built.
     */
    public WignerSeitzCell(Point3f avec, Point3f bvec, Point3f cvec) {
        selectedSymmetryPoints = new Vector();
        kpointListeners = new Vector();
        parentDir = System.getProperty("user.dir");
        this.avec = avec;
        this.bvec = bvec;
        this.cvec = cvec;
        wsattrs = new WignerSeitzAttributes();
        init();
        
        // createWSCell must follow init: it cuts the box that init builds from the rotated lattice
        // vectors.
        try{
            createWSCell();
        } catch(Exception exc) {
            exc.printStackTrace();
        }
        
    }
    
    /**
     * Same as the first constructor, except that parentDir ends up as the argument, so bandkpt.in
     * is looked up there.
     */
    public WignerSeitzCell(Point3f avec, Point3f bvec, Point3f cvec, String parentDir) {
        selectedSymmetryPoints = new Vector();
        kpointListeners = new Vector();
        this.parentDir = System.getProperty("user.dir");
        this.avec = avec;
        this.bvec = bvec;
        this.cvec = cvec;
        this.parentDir = parentDir;
        wsattrs = new WignerSeitzAttributes();
        init();
        
        try{
            createWSCell();
        } catch(Exception exc) {
            exc.printStackTrace();
        }
        
    }
    
    /**
     * The generator is stored before createWSCell so that loadFromFile can take its k-points in
     * preference to bandkpt.in.
     */
    public WignerSeitzCell(Point3f avec, Point3f bvec, Point3f cvec, String parentDir, KpointGenerator kpg) {
        selectedSymmetryPoints = new Vector();
        kpointListeners = new Vector();
        this.parentDir = System.getProperty("user.dir");
        this.avec = avec;
        this.bvec = bvec;
        this.cvec = cvec;
        this.parentDir = parentDir;
        this.kpointGenerator = kpg;
        wsattrs = new WignerSeitzAttributes();
        init();
        
        try{
            createWSCell();
        } catch(Exception exc) {
            exc.printStackTrace();
        }
        
    }
    
    /**
     * Uses the given attributes instead of defaults. No generator is set, so preselection can only
     * come from bandkpt.in in the working directory.
     */
    public WignerSeitzCell(Point3f avec, Point3f bvec, Point3f cvec, WignerSeitzAttributes wsattrs) {
        selectedSymmetryPoints = new Vector();
        kpointListeners = new Vector();
        this.parentDir = System.getProperty("user.dir");
        this.avec = avec;
        this.bvec = bvec;
        this.cvec = cvec;
        this.wsattrs = wsattrs;
        init();
        
        try{
            createWSCell();
        } catch(Exception exc) {
            exc.printStackTrace();
        }
        
    }
    
    /**
     * Stored for loadFromFile, whose only callers are the constructors.
     */
    public void setKpointGenerator(KpointGenerator kpg)
    {
        this.kpointGenerator = kpg;
    }
    
    /**
     * Acts as a toggle on the end of the path. Passing a point at the position of the most recently
     * selected one (see isLastPoint) removes it. Any other point, including one selected earlier in
     * the path, is appended again.
     */
    public void doSymmetricPoint(SymmetryPointBG symmetryPoint) 
    {
        // The empty case must add: removeSymmetricPoint reads the last element and would fail on
        // an empty list.
        if(selectedSymmetryPoints.size() == 0)
        {
            addSymmetricPoint(symmetryPoint);
            return;
        }
        else
        {
            // Clicking the current end point again steps the path back by one, undoing its line
            // and its listener notification.
            if(isLastPoint(symmetryPoint))
            {
                removeSymmetricPoint(symmetryPoint);
            }
            else
                addSymmetricPoint(symmetryPoint);
        }


    }
    
    /**
     * Whether the point stands where the most recently selected one does. A vertex or edge shared
     * by several faces has one point per face, so this compares positions, not objects.
     */
    public boolean isLastPoint(SymmetryPointBG symmetryPoint) {
        // The size check comes first so that lastElement is never called on an empty list. The
        // comparison uses scaled positions with a tolerance of 1e-4.
        return selectedSymmetryPoints.size() > 0
            && ((SymmetryPointBG)selectedSymmetryPoints.lastElement()).getScaledPos().epsilonEquals(symmetryPoint.getScaledPos(), 1e-4f);
    }

    /**
     * this method returns the selected kpoints wrapped in the
     * {@link Kpoint} object.
     */
    public Kpoint[] getSelectedKpoints() {
        // Builds one new Kpoint per selected point in path order. If nothing is selected, the
        // result is an empty array.
        Vector retvec = new Vector();
        for(int i=0; i<selectedSymmetryPoints.size(); i++) {
            SymmetryPointBG symp = (SymmetryPointBG)selectedSymmetryPoints.get(i);
            Kpoint kp = new Kpoint(symp);
            retvec.addElement(kp);
        }
        Kpoint[] ret = new Kpoint[retvec.size()];
        retvec.copyInto(ret);
        return ret;
    }
    
    public void addSymmetricPoint(SymmetryPointBG symmetryPoint) {
        // The point must be appended before addSymmetryLine, which reads the last two entries to
        // draw the connecting segment.
        selectedSymmetryPoints.add(symmetryPoint);
        addSymmetryLine();
        
        // Listeners receive a fresh Kpoint built from the added point, after the line is already
        // in the scene.
        Kpoint kp = new Kpoint(symmetryPoint);
        for(int i=0; i<kpointListeners.size(); i++) {
            ((KpointsListener)kpointListeners.get(i)).kpointAdded(kp);
        }
    }
    
    /**
     * Requires a non-empty path. It always drops the last entry, whatever point is passed; the
     * passed point is only used to build the Kpoint sent to listeners.
     */
    public void removeSymmetricPoint(SymmetryPointBG symmetryPoint) {
        ((SymmetryPointBG)selectedSymmetryPoints.get(selectedSymmetryPoints.size()-1)).setSelected(false);
        

        // The new end of the path takes over the selected highlight. With one point left, this
        // step is skipped and the path becomes empty.
        if(selectedSymmetryPoints.size() >= 2)
            ((SymmetryPointBG)selectedSymmetryPoints.get(selectedSymmetryPoints.size()-2)).setSelected(true);

        // The last entry is removed after both highlights are updated, because the indices above
        // depend on the old size.
        selectedSymmetryPoints.remove(selectedSymmetryPoints.size()-1);
        //remove the line
        removeSymmetryLine();
        
        // Listeners are told after the list and the line are both updated.
        Kpoint kp = new Kpoint(symmetryPoint);
        for(int i=0; i<kpointListeners.size(); i++) {
            ((KpointsListener)kpointListeners.get(i)).kpointRemoved(kp);
        }
    }
    
    public void addKPointListener(KpointsListener kpl) {
        kpointListeners.addElement(kpl);
    }
    
    public void removeKPointListener(KpointsListener kpl) {
        kpointListeners.remove(kpl);
    }

    /**
     * One detachable group per segment, in path order. While the path is non-empty, its size is
     * one less than the number of selected points.
     */
    private Vector symmetryLine = new Vector();
       
    /**
     * Called after an append. It highlights the new end, removes the highlight from the previous
     * end, and adds a two-vertex line between their unscaled positions.
     */
    private void addSymmetryLine() {
        if(selectedSymmetryPoints.size() == 0) return;
        
        
        SymmetryPointBG sym = (SymmetryPointBG)selectedSymmetryPoints.get(selectedSymmetryPoints.size()-1);
        sym.setSelected(true);
        
        // A single point has no predecessor, so there is no line yet.
        if(selectedSymmetryPoints.size() == 1) return;
        
        SymmetryPointBG prevsym = (SymmetryPointBG)selectedSymmetryPoints.get(selectedSymmetryPoints.size()-2);
        prevsym.setSelected(false);

        //add a line between the previous and current symmetric points
        Vector3f prevpos = prevsym.getPos();
        Vector3f pos = sym.getPos();

        // Both ends get the same per-vertex colour, so the segment is drawn in one solid colour.
        LineArray lineArray = new LineArray(2,GeometryArray.COORDINATES|GeometryArray.COLOR_3);
        lineArray.setCoordinate(0,new Point3f(prevpos));
        lineArray.setColor(0,wsattrs.symmetricLineColor);
        lineArray.setCoordinate(1,new Point3f(pos));
        lineArray.setColor(1,wsattrs.symmetricLineColor);
        
        LineAttributes lattr = new LineAttributes();
        lattr.setLineWidth(wsattrs.symmetricLineWidth);
        
        Appearance app = new Appearance();
        app.setLineAttributes(lattr);

        Shape3D s3d = new Shape3D();
        // A RestrictedAccessException from setCapability is ignored, and the line is added without
        // that capability.
        try{
        lineArray.setCapability(GeometryArray.ALLOW_INTERSECT);
        } catch(RestrictedAccessException rae) {}
        s3d.setGeometry(lineArray);
        s3d.setAppearance(app);
        
        BranchGroup bg = new BranchGroup();
        // ALLOW_DETACH is required so that removeSymmetryLine and removeAllSymmetryLines can take
        // this segment out of the live scene.
        bg.setCapability(BranchGroup.ALLOW_DETACH);
        bg.addChild(s3d);
        // Adding a child after the cell is live depends on the ALLOW_CHILDREN_EXTEND capability
        // set in init.
        addChild(bg);

        symmetryLine.add(bg);
    }

    /**
     * Clears the whole path: it detaches every segment and removes every highlight, then empties
     * both lists. Listeners get kpointsInitialized rather than one kpointRemoved per point.
     */
    public void removeAllSymmetryLines() {
        for(int i=0; i<symmetryLine.size(); i++) {
            BranchGroup b = (BranchGroup)symmetryLine.get(i);
            b.detach();
            b = null;
        }
        
        // Highlights are removed before the list is emptied, because afterwards the points can no
        // longer be reached.
        for(int i=0; i<selectedSymmetryPoints.size(); i++) {
            ((SymmetryPointBG)selectedSymmetryPoints.get(i)).setSelected(false);
        }

        symmetryLine.removeAllElements();
        selectedSymmetryPoints.removeAllElements();

        for(int i=0; i<kpointListeners.size(); i++) {
            ((KpointsListener)kpointListeners.get(i)).kpointsInitialized();
        }

    }

    private Vector selectedSymmetryPointsCache;
    /**
     * Copies the point references into a new list, so they survive removeAllSymmetryLines emptying
     * the live list during recreate.
     */
    private void cacheSelectedSymmetryPoints() {
        selectedSymmetryPointsCache = new Vector();
        for(int i=0; i<selectedSymmetryPoints.size(); i++)
        {
            selectedSymmetryPointsCache.addElement(selectedSymmetryPoints.get(i));
        }
    }

    /**
     * Detaches only the newest segment, matching the removal of the last path point. It does
     * nothing when no segment exists.
     */
    private void removeSymmetryLine() {
        if(symmetryLine.size() == 0) return;
        
        BranchGroup b = (BranchGroup)symmetryLine.get(symmetryLine.size()-1);
        symmetryLine.remove(symmetryLine.size()-1);
        b.detach();
        b = null;
    }

    /**
     * Only stores the attributes. The drawn groups change only when recreate runs, and recreate
     * first reloads them through loadFromProps.
     */
    public void setAttributes(WignerSeitzAttributes attrs){
        this.wsattrs = attrs;
    }

    public WignerSeitzAttributes getAttributes(){
        return wsattrs;
    }
    
    /**
     * Returns null, not an empty array, when there are no faces. Otherwise it returns the
     * BoundPlane objects themselves with degenerate faces of fewer than three vertices left out.
     */
    public BoundPlane[] getPlanes()
    {
        if(planes == null || planes.size() == 0) return null;
        Vector tmpvec = new Vector();
        for(int i=0; i<planes.size(); i++)
        {
            BoundPlane plane = (BoundPlane)planes.get(i);
            if(plane.getVertices().length < 3) continue;
            tmpvec.add(plane);
        }
        BoundPlane[] pls = new BoundPlane[tmpvec.size()];
        tmpvec.copyInto(pls);
        return pls;
    }

    /**
     * vertices tracks every current corner of the shrinking solid. planes holds its faces,
     * beginning with the six box faces.
     */
    private Vector vertices = new Vector();
    private Vector planes = new Vector();
    private Point3f jusin;
    /**
     * Rotation applied to the lattice vectors before cutting and inverted in drawWSCell to bring
     * the finished vertices back to the original frame.
     */
    private Transform3D smallTransform;
        
    /**
     * The capabilities let the cell be detached as a whole, and let path lines and rebuilt groups
     * be added or removed after it is live.
     */
    private void init() {
        this.setCapability(BranchGroup.ALLOW_DETACH);
        this.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        this.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        
        smallTransform = new Transform3D();

        // The same transform object later drives the inverse in drawWSCell, so it must not be
        // reset between the two.
        smallTransform.rotX(0.09425720532822662);
        smallTransform.rotY(0.038627722286853475);
        smallTransform.rotZ(0.054798406656022904);
        //put the global transform to the pointset
        smallTransform.transform(avec);
        // Transforming these in place rotates the fields and also the caller's vectors, since they
        // are the same objects.
        smallTransform.transform(bvec);
        smallTransform.transform(cvec);
        
        // The largest lattice components are found here, but the values are replaced by fixed
        // sizes just below.
        float bigx = -1000f;
        float bigy = -1000f;
        float bigz = -1000f;
        
        bigx = avec.x;
        if(bvec.x > bigx) bigx = bvec.x;
        if(cvec.x > bigx) bigx = cvec.x;

        bigy = avec.y;
        if(bvec.y > bigy) bigy = bvec.y;
        if(cvec.y > bigy) bigy = cvec.y;

        bigz = avec.z;
        if(bvec.z > bigz) bigz = bvec.z;
        if(cvec.z > bigz) bigz = cvec.z;

        // The starting box is fixed at 20 units across (-10 to 10 on each axis). Any bisector
        // plane lying wholly outside it leaves the box untouched.
        bigx = 10f;
        bigy = 10f;
        bigz = 10f;

        //initial box that is cut down to the cell
        Point3f initx = new Point3f(bigx, 0f, 0f);
        Point3f inity = new Point3f(0f,bigy,0f);
        Point3f initz = new Point3f(0f,0f,bigz);

        // Corners 0 to 3 lie on z = -10 and corners 4 to 7 on z = +10, going around in the same
        // x/y order. For example, corner 0 is (10, -10, -10) and corner 5 is (10, 10, 10).
        Point3f[] initialVertices = new Point3f[8];
        for(int i=0; i<initialVertices.length; i++) {
            initialVertices[i] = new Point3f(0f,0f,0f);
        }
        initialVertices[0].add(initx);
        initialVertices[0].sub(inity);
        initialVertices[0].sub(initz);

        initialVertices[1].add(initx);
        initialVertices[1].add(inity);
        initialVertices[1].sub(initz);
        
        initialVertices[2].sub(initx);
        initialVertices[2].add(inity);
        initialVertices[2].sub(initz);

        initialVertices[3].sub(initx);
        initialVertices[3].sub(inity);
        initialVertices[3].sub(initz);
        
        
        initialVertices[4].add(initx);
        initialVertices[4].sub(inity);
        initialVertices[4].add(initz);

        initialVertices[5].add(initx);
        initialVertices[5].add(inity);
        initialVertices[5].add(initz);
        
        initialVertices[6].sub(initx);
        initialVertices[6].add(inity);
        initialVertices[6].add(initz);

        initialVertices[7].sub(initx);
        initialVertices[7].sub(inity);
        initialVertices[7].add(initz);


        // Every corner object is shared by three faces and by the global vertices list, so
        // in-place changes to a corner show up everywhere.
        for(int i=0; i<initialVertices.length; i++) {
            vertices.addElement(initialVertices[i]);
        }
        
        // The six faces are, in order: z = -10, z = +10, x = +10, x = -10, y = +10 and y = -10.
        // Each lists its corners going around the face.
        BoundPlane plane1 = new BoundPlane();
        plane1.setVertices(new Point3f[]{initialVertices[0],initialVertices[1],initialVertices[2],initialVertices[3]});
        plane1.generateNormal();
        
        BoundPlane plane2 = new BoundPlane();
        plane2.setVertices(new Point3f[]{initialVertices[4],initialVertices[5],initialVertices[6],initialVertices[7]});
        plane2.generateNormal();
        
        BoundPlane plane3 = new BoundPlane();
        plane3.setVertices(new Point3f[]{initialVertices[0],initialVertices[1],initialVertices[5],initialVertices[4]});
        plane3.generateNormal();
        
        BoundPlane plane4 = new BoundPlane();
        plane4.setVertices(new Point3f[]{initialVertices[3],initialVertices[2],initialVertices[6],initialVertices[7]});
        plane4.generateNormal();
        
        BoundPlane plane5 = new BoundPlane();
        plane5.setVertices(new Point3f[]{initialVertices[5],initialVertices[1],initialVertices[2],initialVertices[6]});
        plane5.generateNormal();

        BoundPlane plane6 = new BoundPlane();
        plane6.setVertices(new Point3f[]{initialVertices[0],initialVertices[3],initialVertices[7],initialVertices[4]});
        plane6.generateNormal();
        
        planes.addElement(plane1);
        planes.addElement(plane2);
        planes.addElement(plane3);
        planes.addElement(plane4);
        planes.addElement(plane5);
        planes.addElement(plane6);
    }

    /**
     * Rounds coordinates to five decimals. Used for cut points and symmetry-point vertices so that
     * values computed along different routes compare alike.
     */
    private DecimalFormat format = new DecimalFormat("0.00000");

    /**
     * Order matters. Drawing needs the finished faces, and loadFromFile needs the symmetry points
     * that drawWSCell creates.
     */
    private void createWSCell() {
        createPlanes();
        drawWSCell();
        loadFromFile();
    }

    /**
     * File name joined to parentDir in loadFromFile.
     */
    private String bandkptin = "bandkpt.in";
    private BranchGroup bgaxis;
    private BranchGroup bgplane;
    private BranchGroup bgedge;
    private SymmetryPointSet symmetryPoints;
    
    /**
     * Loads kpoints from the kpoint generator or, failing that, from the
     * bandkpt.in file (if it exists), and selects the matching symmetry
     * points with their symbols.
     */
    private void loadFromFile() {
        // The generator's list takes priority. The file is read only when no generator is set or
        // it returns null.
        Kpoint[] kpts = null;
        if(kpointGenerator != null)
        {
            kpts = kpointGenerator.getKpointsFrom("");
        }

        File bandKptFile = new File(parentDir + System.getProperty("file.separator") + bandkptin);

        // Without symmetry points (disabled, or not in reciprocal space), there is nothing to
        // match, so neither source is read.
        if(symmetryPoints == null) return;
        
        if(kpts == null && bandKptFile.exists())
        {

            BufferedReader reader = null;
            Vector tmpvec = new Vector();
            try {
                reader = new BufferedReader(new FileReader(bandKptFile));
                String l = "";
                // The first four lines are skipped as a header.
                reader.readLine();
                reader.readLine();
                reader.readLine();
                reader.readLine();
                
                while((l = reader.readLine()) != null) {
                    String symbol = "";
                    int nx =0;
                    int ny =0;
                    int nz =0;
                    int denom = 1;

                    // Text after '#' becomes the symbol. A line with more than one '#' splits into
                    // more than two parts, so it gets no symbol but is still parsed.
                    String[] sphash = l.split("#");
                    if(sphash.length == 2) {
                        symbol = sphash[1].trim();
                    }
                    
                    // At least four whitespace-separated integers are needed: three numerators and
                    // a common denominator. Shorter lines are skipped. Fields beyond the fourth
                    // are ignored.
                    String[] kps = sphash[0].trim().split("\\s+");
                    if(kps == null || kps.length < 4) continue;

                    nx = Integer.parseInt(kps[0].trim());
                    ny = Integer.parseInt(kps[1].trim());
                    nz = Integer.parseInt(kps[2].trim());
                    denom = Integer.parseInt(kps[3]);
                    
                    // For example, the line "1 0 0 2 # X" gives the fractional point (0.5, 0, 0)
                    // with symbol X.
                    float fx = (float)nx / (float)denom;
                    float fy = (float)ny / (float)denom;
                    float fz = (float)nz / (float)denom;
                    
                    Kpoint kpoint = new Kpoint(new float[]{fx, fy, fz});
                    kpoint.setSymbol(symbol);
                    tmpvec.add(kpoint);
                }
                // kpts is assigned only after the whole file is read. A parse exception on any
                // line, such as a non-integer field, leaves kpts null, so nothing gets selected.
                kpts = new Kpoint[tmpvec.size()];
                tmpvec.copyInto(kpts);
            }catch(Exception exc) {
                exc.printStackTrace();
            } finally {
                try {
                    reader.close();
                }catch(IOException ioe) {}
            }
        }
        

        // Neither source produced points, so the path stays empty.
        if(kpts == null) return;

        // Going through doSymmetricPoint builds the path in list order, drawing lines and
        // notifying listeners exactly as interactive clicks would.
        for (int j=0; j<kpts.length; j++) {
            Kpoint kp = kpts[j];
            
            for(int i=0; i<symmetryPoints.numChildren(); i++) {
                SymmetryPointBG symmetryPoint = symmetryPoints.getSymmetryPoint(i);
                
                // Matching uses a tolerance of 1e-3 on the scaled position. The first symmetry
                // point that matches is selected (a vertex or edge shared by several faces has one
                // point per face), in file order, so a file listing the same point twice in a row
                // toggles it off.
                if(symmetryPoint.getScaledPos().epsilonEquals(kp.getPoint3f(), 1e-3f)) {
                    symmetryPoint.setSymbol(kp.getSymbol());
                    doSymmetricPoint(symmetryPoint);
                    break;
                }
            }
        }
    }
    
    /**
     * For each neighbour translation, it slices away the part of the current solid lying on the
     * far side of that translation's bisector plane. The new cut face and the trimmed old faces
     * then replace the old solid.
     */
    private void createPlanes() {
        float verySmall = 1e-4f;
        // With n = 1, each of i, j and k runs over -1, 0 and 1, giving 3^3 - 1 = 26 translations
        // once the origin is excluded.
        int n = 1; //-1,0,1
        Vector normals = new Vector();
        for(int i=-n; i<=n; i++) {
            for(int j=-n; j<=n; j++) {
                for(int k=-n; k<=n; k++) {
                    if(i == 0 && j == 0 && k == 0) continue;
                    
                    Point3f av = new Point3f();
                    Point3f bv = new Point3f();
                    Point3f cv = new Point3f();
                    
                    av.scale(i,avec);
                    bv.scale(j,bvec);
                    cv.scale(k,cvec);
                    

                    Point3f vector = new Point3f();
                    vector.add(av);
                    vector.add(bv);
                    vector.add(cv);
                    
                    // The plane has the translation as its normal and passes through half the
                    // translation. For example, avec = (1, 0, 0) gives a plane through (0.5, 0,
                    // 0).
                    Point3f origin = new Point3f(vector);
                    origin.scale(0.5f);

                    Plane normalPlane = new Plane(vector, origin); 

                    normals.add(normalPlane);
                }
            }
        }
 

        Plane[] normalPlanes = new Plane[normals.size()];
        normals.copyInto(normalPlanes);

        // Cuts are applied in the order defined by Plane's own ordering.
        Arrays.sort(normalPlanes);

        for(int i=0; i<normalPlanes.length; i++) {
            Plane normalPlane = normalPlanes[i];
            
            //before begining, check if any vertices intersect with this normal
            //if not, skip

            BoundPlane[] bplanes = new BoundPlane[planes.size()];
            planes.copyInto(bplanes);
            // cros becomes true if some current corner has distance below verySmall. The cut goes
            // ahead only in that case.
            boolean cros = false;

            for(int l=0; l<bplanes.length; l++) {
                Point3f[] bpv = bplanes[l].getVertices();
                for(int m=0; m<bpv.length; m++) {
                    if(normalPlane.getDistanceFrom(bpv[m]) < verySmall) cros = true;
                }
            }

            if(!cros) continue;
            
            // Collects the cut points, which become the vertices of the new face lying in the
            // bisector plane.
            BoundPlane newPlane = new BoundPlane();
            
            for(int l=0; l<planes.size(); l++) {
                BoundPlane plane = (BoundPlane)planes.get(l);
                

                // Sides come from the sorted vertex order, so each side joins corners that are
                // neighbours around the face.
                plane.sortVertices();
                Side[] sides = plane.getSides();
                if(sides == null || sides.length == 0) continue;

                for(int m=0; m<sides.length;m++) {
                    Point3f p1 = sides[m].getPoint1();
                    Point3f p2 = sides[m].getPoint2();

                    float d1 = normalPlane.getDistanceFrom(p1);
                    float d2 = normalPlane.getDistanceFrom(p2);

                    // A side is split only when one end is beyond the plane (distance above
                    // verySmall) and the other is not.
                    if((d1 > verySmall && d2 < verySmall) || (d1 < verySmall && d2 > verySmall)) {
                        
                        //intersection point of the side with the normal plane
                        float ad1 = Math.abs(d1);
                        float ad2 = Math.abs(d2);
                        // Linear interpolation where the signed distance reaches zero. For
                        // example, with d1 = 2 and d2 = -1, scale is 2/3, and p3 lies two thirds
                        // of the way from p1 to p2.
                        float scale = ad1/(ad1+ad2);
                        
                        Point3f p3 = new Point3f();
                        Point3f tmp = new Point3f();
                        tmp.sub(p2,p1);
                        p3.scaleAdd(scale,tmp,p1);
                        // Rounding to five decimals makes the same cut point, reached through the
                        // two faces that share the side, come out with matching coordinates.
                        p3.x = Float.parseFloat(format.format(p3.x));
                        p3.y = Float.parseFloat(format.format(p3.y));
                        p3.z = Float.parseFloat(format.format(p3.z));
                        logger.debug("new vertex from plane " + l + ": " + p3);
                        // The point is added to the face being trimmed, to the new cut face, and
                        // to the global vertex list.
                        plane.addVertex(p3);
                        newPlane.addVertex(p3);
                        vertices.add(p3);
                    }
                }


                //now remove the vertices that is above the normal plane
                Point3f[] vers = plane.getVertices();
                // Corners beyond the plane are dropped from this face and from the global list.
                // Only the cut points and corners on the near side remain.
                for(int m=0; m<vers.length; m++) {
                    float dis = normalPlane.getDistanceFrom(vers[m]);
                    if(dis > verySmall) {
                        plane.removeVertex(vers[m]);

                        for(int nn=0; nn<vertices.size(); nn++) {
                            Point3f tmp3f = (Point3f)vertices.get(nn);
                            if(tmp3f.epsilonEquals(vers[m], verySmall))
                                vertices.remove(nn);
                        }
                    }
                }
            }
            

            
            //  end of for every plane
            if(newPlane.getVertices().length < 2) continue;
            // A cut face needs its points put in order around the face before it can supply sides.
            newPlane.sortVertices();
            planes.addElement(newPlane);

            for(int l=0; l<planes.size(); l++) {
                BoundPlane plane = (BoundPlane)planes.get(l);
                Side[] sds = plane.getSides();
                if(sds == null || sds.length < 3) continue;
                
                Point3f[] verts = plane.getVertices();
                boolean found = false;
                for(int m=0; m<verts.length; m++) {
                    
                    for(int nn=0; nn<vertices.size(); nn++) {
                        Point3f tmp3f = (Point3f)vertices.get(nn);
                        if(tmp3f.epsilonEquals(verts[m], verySmall)) {
                            found = true;
                            break;
                        }
                    }
                    
                }
            }

            //after addition, sort the vertices again
            for(int l=0; l<planes.size(); l++) {
                ((BoundPlane)planes.get(l)).sortVertices();
            }

        }
        

        //remove the planes left with two or fewer vertices
        for(int i=planes.size()-1; i >= 0; i--) {
            // Faces reduced to two or fewer vertices no longer bound the solid and are removed.
            // Going backwards keeps the remaining indices valid while removing.
            if((((BoundPlane)planes.get(i)).getVertices().length <= 2)) {
                logger.debug("removing plane...");
                planes.remove(i);
            }
        }
        
        
        // Normals and origins are computed only after all cuts, from the final vertex sets.
        for(int i=planes.size()-1; i >= 0; i--) {
            ((BoundPlane)planes.get(i)).generateNormal();
            ((BoundPlane)planes.get(i)).generateOrigin();
        }
    }
    
    /**
     * Brings the geometry back to the original orientation, then builds only the groups that the
     * attributes enable.
     */
    private void drawWSCell() {
        
        // Inverting in place means smallTransform holds the reverse rotation from here on.
        smallTransform.invert();
        for(int i=0; i<planes.size(); i++) {
            BoundPlane pl = (BoundPlane)planes.get(i);
            Point3f[] verts = pl.getVertices();
            for(int j=0; j<verts.length; j++) {
                smallTransform.transform(verts[j]);
            }
        }
        // The lattice vectors go back too, so the axes and symmetry points use the unrotated
        // frame.
        smallTransform.transform(avec);
        smallTransform.transform(bvec);
        smallTransform.transform(cvec);
        
        if(wsattrs.drawEdge) createBGEdges();
        if(wsattrs.drawPlane) createBGPlane();
        
        if(wsattrs.drawAxis) createBGAxis();
        // Symmetry points are built only for a reciprocal-space cell. Otherwise symmetryPoints
        // stays null, and loadFromFile returns early.
        if(wsattrs.drawSymmetryPoints && wsattrs.isReciprocalSpace) createSymmetryPoints();
    }


    /**
     * recreate all the symmetry points, lines and planes
     * with the new attributes
     */
    public void recreate() {
        // Rebuilds the display groups from the faces already stored. No cutting is redone. The
        // selected path is saved first, then restored by position.
        logger.debug("recreating WSCell.");
        try {
            if(bgaxis != null) bgaxis.detach();
            if(bgplane != null) bgplane.detach();
            if(bgedge != null) bgedge.detach();

            // The cache must be taken before removeAllSymmetryLines empties the live list.
            cacheSelectedSymmetryPoints();
            this.removeAllSymmetryLines();
            if(symmetryPoints != null)
                symmetryPoints.detach();
            
            // Attributes are reloaded before any group is rebuilt, so every new group uses the new
            // settings.
            wsattrs.loadFromProps();

            if(wsattrs.drawEdge) createBGEdges();
            if(wsattrs.drawPlane) createBGPlane();
        
            if(wsattrs.drawAxis) createBGAxis();
            if(wsattrs.drawSymmetryPoints && wsattrs.isReciprocalSpace) createSymmetryPoints();
        }catch(Exception exc) {
            exc.printStackTrace();
        }

        // Stays null only if recreate has never run. After the first call, the cache always
        // exists, even when empty.
        if(selectedSymmetryPointsCache == null) return;

        for(int i=0; i<selectedSymmetryPointsCache.size(); i++) {
            SymmetryPointBG test = (SymmetryPointBG)selectedSymmetryPointsCache.get(i);
            // symmetryPoints is still the old set here if the new attributes disable symmetry
            // points. As in loadFromFile, only the first matching point is taken.
            for(int j=0; j<symmetryPoints.numChildren(); j++) {
                // Matching is on unscaled positions with a 1e-3 tolerance. Each match goes through
                // doSymmetricPoint, so listeners receive kpointAdded again for each restored
                // point.
                if(symmetryPoints.getSymmetryPoint(j).getPos().epsilonEquals(test.getPos(), 1e-3f)) {
                    doSymmetricPoint(symmetryPoints.getSymmetryPoint(j));
                    break;
                }
            }
        }
    }

    /**
     * Adds the given point directly under the cell, outside the symmetryPoints group.
     */
    public void addPoint(SymmetryPointBG point) {
        this.addChild(point);
    }



    /**
     * Candidates are the origin, every face vertex, every face's vertex average, and every edge
     * midpoint, each switched on by its own attribute. A corner shared by several faces is added
     * once per face.
     */
    private void createSymmetryPoints() {
        Point3f[] lat = new Point3f[3];
        lat[0] = avec;
        lat[1] = bvec;
        lat[2] = cvec;
        
        this.symmetryPoints = new SymmetryPointSet();
        this.symmetryPoints.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        this.symmetryPoints.setCapability(BranchGroup.ALLOW_DETACH);

        // The origin is a candidate only when the attributes say so.
        if(wsattrs.gammaIsSymmetric) {
            SymmetryPointBG gamma = new SymmetryPointBG(new Vector3f(0f,0f,0f), lat, wsattrs);
            symmetryPoints.addChild(gamma);
        }

        // Reads the lattice vectors, which drawWSCell has already transformed back, so the markers
        // sit in the original frame.
        for(int i=0; i<planes.size(); i++) {
            BoundPlane plane = (BoundPlane)planes.get(i);
            
            Point3f[] vertices = plane.getVertices();
            
            Point3f midpoint = new Point3f();
            for(int j=0; j<vertices.length; j++) {
                // The rounding writes into the vertex objects themselves, so the faces keep the
                // rounded coordinates for later drawing.
                vertices[j].x = Float.parseFloat(format.format(vertices[j].x));
                vertices[j].y = Float.parseFloat(format.format(vertices[j].y));
                vertices[j].z = Float.parseFloat(format.format(vertices[j].z));
                midpoint.x += vertices[j].x;
                midpoint.y += vertices[j].y;
                midpoint.z += vertices[j].z;
                if(wsattrs.vertexIsSymmetric) {
                    SymmetryPointBG symmvert = new SymmetryPointBG(new Vector3f(vertices[j]), lat, wsattrs);
                    
                symmetryPoints.addChild(symmvert);
                 
                }
            }
            
            // This is the plain average of the corners. For example, a square face with corners
            // (1, ±1, ±1) gives (1, 0, 0). createPlanes leaves every face with at least three
            // corners, so the divisor is never zero.
            midpoint.x /= vertices.length;
            midpoint.y /= vertices.length;
            midpoint.z /= vertices.length;
            
            if(wsattrs.centerOfPlaneIsSymmetric) {
                SymmetryPointBG symm = new SymmetryPointBG(new Vector3f(midpoint), lat, wsattrs);
                symmetryPoints.addChild(symm);
            }
            
            //deal with the center of edge
            plane.sortVertices();
            // Sorting first makes each side join neighbouring corners. Otherwise the midpoints
            // would fall on diagonals.
            Side[] side = plane.getSides();
            if(side == null || side.length < 3) continue;
            for(int j=0; j<side.length; j++) {
                
                Point3f p1 = side[j].getPoint1();
                Point3f p2 = side[j].getPoint2();

                //calculate the mid point;
                Vector3f mid = new Vector3f((p1.x+p2.x)*0.5f, (p1.y+p2.y)*0.5f, (p1.z+p2.z)*0.5f);
                // Each edge belongs to two faces, so its midpoint is added twice when edge centres
                // are enabled.
                logger.debug("p1, p2, mid: " + p1 + ", " +p2 + ", " + mid);

                if(wsattrs.centerOfEdgeIsSymmetric) {
                    SymmetryPointBG symmside = new SymmetryPointBG(mid, lat, wsattrs);

                    symmetryPoints.addChild(symmside);
                }
            }
            
        }
        
        this.addChild(symmetryPoints);
    }
    

    /**
     * Draws every face with at least three vertices as one triangle fan inside a single shape.
     * Each fan's vertex count is recorded in strcount.
     */
    private void createBGPlane() {
        BranchGroup group = new BranchGroup();
        group.setCapability(BranchGroup.ALLOW_DETACH);

        //create wsverts, normals
        Vector wsverts = new Vector();
        Vector normals = new Vector();
        Vector stripCount = new Vector();
        int countstrip=0;
        for(int i=0; i<planes.size(); i++) {
            BoundPlane plane = (BoundPlane)planes.get(i);
            Point3f[] verts = plane.getVertices();

            // Faces with fewer than three vertices would leave a fan with no triangles, so they
            // are skipped. That keeps strcount and the normals list aligned.
            if(verts.length < 3) continue;
            
            for(int j=0; j<verts.length; j++) {
                logger.debug("adding vertex " + verts[j] + " to plane " + i);
                wsverts.addElement(verts[j]);
                countstrip++;
            }
            // For example, a hexagonal face adds 6 to strcount and draws 4 triangles. The fan
            // follows the vertex order that sortVertices left.
            stripCount.addElement(new Integer(countstrip));
            normals.addElement(plane.getNormalVector());
            countstrip=0;
        }
        
        int[] strcount = new int[stripCount.size()];
        for(int i=0; i<strcount.length; i++) {
            strcount[i] = ((Integer)stripCount.elementAt(i)).intValue();
        }
        
        // The fans share one vertex array, and their lengths, taken in order, come from strcount.
        GeometryArray garray = new TriangleFanArray(wsverts.size(), GeometryArray.COORDINATES | GeometryArray.NORMALS | GeometryArray.COLOR_3
                ,strcount );
        garray.setCapability(GeometryArray.ALLOW_COLOR_WRITE);
        Appearance app = new Appearance();
        app.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
        app.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_WRITE);
        app.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE);
       
        TransparencyAttributes tattr = new TransparencyAttributes();
        tattr.setCapability(TransparencyAttributes.ALLOW_VALUE_READ);
        tattr.setTransparency(wsattrs.planeTransparency);
        // A transparency of exactly zero turns blending off. Any other value draws the faces
        // blended.
        if(wsattrs.planeTransparency == 0f)
            tattr.setTransparencyMode(TransparencyAttributes.NONE);
        else
            tattr.setTransparencyMode(TransparencyAttributes.BLENDED);
        app.setTransparencyAttributes(tattr);
       

        PolygonAttributes pattr = new PolygonAttributes();
        //cull none
        pattr.setCullFace(PolygonAttributes.CULL_NONE);
        pattr.setPolygonMode(pattr.POLYGON_FILL);
        // Culling is off and back-face normals are flipped, so each face is drawn and lit from
        // both sides.
        pattr.setBackFaceNormalFlip(true);
        app.setPolygonAttributes(pattr);
        
        int count = 0;//how many vertices are drawn
        // count walks through wsverts in the order the fans were recorded, which keeps each vertex
        // inside its own strip.
        for(int i=0; i<strcount.length; i++) {
            int numstr = strcount[i];
            Color3f c3f = wsattrs.planeColor;
            Point3f norm = (Point3f)normals.get(i);
            
            for(int j=0; j<numstr; j++) {
                Point3f p3 = (Point3f)wsverts.get(count);
                garray.setCoordinate(count, p3);
                garray.setColor(count,c3f);
                count++;
            }
        }
        
        Shape3D s3d = new Shape3D();
        
        s3d.setGeometry(garray);
        s3d.setAppearance(app);
        
        group.addChild(s3d);
        bgplane = group;
        this.addChild(group);
    }
    
    /**
     * Draws one cylinder per face side, each with the edge colour and width.
     */
    private void createBGEdges() {
        BranchGroup edges = new BranchGroup();
        edges.setCapability(BranchGroup.ALLOW_DETACH);
        
        CylinderCreator cylindercreate = new CylinderCreator();    


        for(int i=0; i<planes.size(); i++) {
            BoundPlane pl = (BoundPlane)planes.get(i);
            Side[] sides = pl.getSides();
            // Faces that produce no sides add no cylinders.
            if(sides == null) continue;
            Appearance app = new Appearance();
            Material material = new Material();
            material.setDiffuseColor(wsattrs.edgeColor);
            material.setShininess(120f);
            app.setMaterial(material);

            for(int j=0; j<sides.length; j++) {
                Point3f p1 = sides[j].getPoint1();
                Point3f p2 = sides[j].getPoint2();
                Point3d d1 = new Point3d(p1);
                Point3d d2 = new Point3d(p2);
                // An edge shared by two faces appears in both faces' side lists, so it gets a
                // cylinder for each face.
                edges.addChild(cylindercreate.create(d1, d2, wsattrs.edgeWidth, app));
            }
        }
        
        bgedge = edges;
        this.addChild(edges);
    }
    
    /**
     * Draws three cylinders from the origin to each lattice vector, in the axis colour.
     */
    private void createBGAxis() {
        Point3d gam = new Point3d();
        Point3d ad = new Point3d(avec);
        Point3d bd = new Point3d(bvec);
        Point3d cd = new Point3d(cvec);

        BranchGroup bg = new BranchGroup();
        bg.setCapability(BranchGroup.ALLOW_DETACH);

        Appearance app = new Appearance();
        Material material = new Material();
        material.setDiffuseColor(wsattrs.axisColor);
        material.setShininess(120f);
        app.setMaterial(material); 
        
        //cylinder

        CylinderCreator cylindercreate = new CylinderCreator();    

        // The two extra sizes are four and eight times axisWidth. With axisWidth 0.02, that gives
        // 0.08 and 0.16.
        bg.addChild(cylindercreate.create(gam, ad, wsattrs.axisWidth, (float)wsattrs.axisWidth*4f, (float)wsattrs.axisWidth*8f, app));
        bg.addChild(cylindercreate.create(gam, bd, wsattrs.axisWidth, (float)wsattrs.axisWidth*4f, (float)wsattrs.axisWidth*8f, app));
        bg.addChild(cylindercreate.create(gam, cd, wsattrs.axisWidth, (float)wsattrs.axisWidth*4f, (float)wsattrs.axisWidth*8f, app));

        this.bgaxis = bg;
        this.addChild(bg);
    }
}
