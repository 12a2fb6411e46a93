/*
 * Keeps a working copy of one atomic configuration (positions, element symbols, auxiliary tags,
 * cell) loaded from an AtomCoords, plus a copy taken at construction that the "original" getters
 * read. update notifies the registered ConfigData listeners in reverse order, bracketed by the
 * parent panel's prepareRedraw and postRedraw unless manual rendering is on. doShiftScale derives
 * the largest extent (lenmax) and the centroid (com), which getPosfromVirtualWorld and
 * getCellOriginVector use to map between scene and real coordinates. setParent must be called
 * before update, and setJ3DDataManager before doShiftScale.
 */
package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.common.ElementInfo;
import ciss.phase_viewer.common.TaggedString;

import java.util.Vector;

import org.apache.log4j.Logger;

public class ConfigDataManager{

    private Logger logger = Logger.getLogger(ConfigDataManager.class.getName());
    private String XYZ[][], originalXYZ[][];
    private int NumAt;
    /**
     * Largest extent along x, y or z divided by the data manager's scale, as set by doShiftScale
     * or setLenMax.
     */
    private double lenmax;
    /**
     * Centroid of the positions as computed by doShiftScale; it stays at the origin until then.
     */
    private double com[] = { 0, 0, 0 };
    private boolean cellorigin;
    private double cellorigin_vec[];
    private boolean validcell = true;
    private AtomCoords coords;
    /**
     * Copy made in the constructor; setCoords does not replace it, so the getOriginal methods keep
     * reading the constructor's data.
     */
    private AtomCoords coords_buff;
    private double cell[][];               // cell vectors
    private String elements[];
    private TaggedString auxils[][];
    private double Dpos[][];                  // atomic coords
    private int mobile[];
    private int weight[];
    /**
     * Listeners notified by update; register and removeConfigData maintain it.
     */
    private Vector holdsConfigList = new Vector();
    private int frameNum = 0;
    private MainPanel parent;
    private float scaleatom;
    /**
     * Atom count used by setScaleAtom; it changes only in the constructor and resetOrigNumAt, not
     * on setCoords.
     */
    private int origNumAt;

    private J3DDataManager dataManager;

    public ConfigDataManager(AtomCoords coords){
        this.coords = coords;
        this.coords_buff = coords.getCopy();
        this.origNumAt = coords.getNumAt();
        init();
    }

    public void resetOrigNumAt(){
        this.origNumAt = coords.getNumAt();
    }

    public void setJ3DDataManager(J3DDataManager dataMan){
        this.dataManager = dataMan;
    }

    /**
     * Example: scale 1 with 8 atoms gives 2.2 / 8^(1/3) = 1.1; with 0 atoms the float division
     * yields Infinity.
     */
    public void setScaleAtom(float scale){
        //scale atom as a function of size and number of atoms
        scaleatom = ( 2.2f * scale )/ (float)Math.pow( (float)origNumAt,(1.0f/3.0f) );
    }

    public float getScaleAtom(){
        return scaleatom;
    }
    
    private boolean renderingManual = false;
    private Vector atomData;

    /**
     * Despite the name this is a setter; when true, update skips prepareRedraw and postRedraw.
     */
    public void isRenderingManual(boolean renderingManual){
        this.renderingManual = renderingManual;
    }
     
    /**
     * init reloads the cached arrays from the new coords before update notifies the listeners, so
     * the listeners see the new data.
     */
    public void setCoords(AtomCoords coords){
        this.coords = coords;
        init();
        update();
    }
    
    public void setCoords(AtomCoords coords, int updateType){
        this.coords = coords;
        init();
        update(updateType);
    }
    
    public void setCoords(AtomCoords coords, boolean rescale){
        this.coords = coords;
        init();
        update(rescale);
    }
    
    /**
     * Reloads the caches without notifying any listener.
     */
    public void setCoordsNoUpdate(AtomCoords coords){
        this.coords = coords;
        init();
    }

    /**
     * Example: positions (0,0,0), (2,0,0) and (0,4,0) give extents 2, 4 and 0, so lenmax becomes 4
     * (if it was not already larger) before dividing by the scale, and com becomes (2/3, 4/3, 0).
     */
    public void doShiftScale(){

        double xmax, xmin, ymax, ymin, zmax, zmin, lenx, leny, lenz;
        double sumX = 0,sumY = 0,sumZ = 0;
        
        xmax = ymax = zmax = -100000.0;
        xmin = -xmax; ymin = -ymax; zmin = -zmax;
        
        for(int i=0; i<Dpos.length; i++){
            double x, y, z;
            x = Dpos[i][0]; y = Dpos[i][1]; z = Dpos[i][2];
            
            sumX += x;
            sumY += y;
            sumZ += z;
            
            if(x < xmin) xmin = x; if(y < ymin) ymin = y; if(z < zmin) zmin = z;
            if(x > xmax) xmax = x; if(y > ymax) ymax = y; if(z > zmax) zmax = z;
        }
        
        lenx = xmax - xmin;
        leny = ymax - ymin;
        lenz = zmax - zmin;
        
        if(lenx > lenmax) lenmax = lenx;
        if(leny > lenmax) lenmax = leny;
        if(lenz > lenmax) lenmax = lenz;
        
        // A single atom has zero extent, so 1 is used instead.
        if(Dpos.length == 1){
            lenmax = 1;
        }
        
        // The null case is only logged; getScale below still dereferences dataManager.
        if(dataManager == null){
            logger.error("dataManager is null...");
        }
        
        lenmax /= dataManager.getScale();
        
        // With no positions these divisions give NaN.
        double jusinX = sumX / (double)Dpos.length;
        double jusinY = sumY / (double)Dpos.length;
        double jusinZ = sumZ / (double)Dpos.length;

        setCOM(new double[]{jusinX,jusinY,jusinZ});        
    }

    /**
     * The cell is replaced only when cell 0 is valid; otherwise the previous cell array is kept.
     */
    private void init(){
        {
            this.validcell = coords.isCellValid(0);
            this.NumAt = coords.getNumAt();
            if(validcell){
                this.cell = coords.getCellDouble(0);
            }
            this.Dpos = coords.getPosDouble();
            this.elements = coords.getElements();
            this.auxils = coords.getAuxils();
            this.cellorigin = coords.isInternal();
 
        }

        // With no positions, minCoords keeps its previous value (null before any successful load).
        if(Dpos == null){
            return;
}

        // Per-axis minimum over all atoms, later used by getCellOriginVector.
        double minx = 100000;
        double miny = 100000;
        double minz = 100000;

        double sumX = 0;
        double sumY = 0;
        double sumZ = 0;
 
        for(int i=0; i < Dpos.length; i++){

            if(Dpos[i][0] < minx){
                minx = Dpos[i][0];
            }
            if(Dpos[i][1] < miny){
                miny = Dpos[i][1];
            }
            if(Dpos[i][2] < minz){
                minz = Dpos[i][2];
            }

            sumX += Dpos[i][0];
            sumY += Dpos[i][1];
            sumZ += Dpos[i][2];

        }

        minCoords = new double[]{minx,miny,minz};
    }

    /**
     * A separate, lazily created list; update does not notify the entries in it.
     */
    public void registerAtoms(ConfigData data){
        if(atomData == null){
            atomData = new Vector();
        }
        atomData.add(data);
    }

    public void removeConfigData(ConfigData data){
        if(holdsConfigList != null){
            holdsConfigList.remove(data);
        }
    }

    public void register(ConfigData data){
       holdsConfigList.addElement(data);
    }

    public void setParent(MainPanel parent){
        this.parent = parent;
    }

    public void update(){
        update(true);
    }
    
    /**
     * Same sequence as update(boolean), but it passes the given event type and always asks for
     * rescaling.
     */
    private void update(int updateType){
        
        try{
            if(!renderingManual){
                parent.prepareRedraw();
            }

            int n = holdsConfigList.size();

            //signal this is pre-processing
            ( (TGAtom)parent.getRootTransform() ).prepare(false);

            //re-organize atoms in tree
            ( (TGAtom)parent.getRootTransform() ).atomUpdate();

            // Walking from the end means a listener that removes itself during its callback does
            // not shift the entries still to be visited; only listeners reporting needsUpdate are
            // called.
            for (int i = n - 1; i >= 0; i--) {
                ConfigData data = (ConfigData) holdsConfigList.get(i);
                ConfigDataUpdateEvent e = new ConfigDataUpdateEvent(data,updateType);
                if (data.needsUpdate() ) {
                    data.configDataUpdate(true, e);
                }
            }

            if(!renderingManual){
                parent.postRedraw();
            }

            // Cleared only after a full pass; an exception earlier jumps to the catch and leaves
            // the flag as it was.
            forceUpdate = false;
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        
    }


    private boolean forceUpdate = false;

    public boolean forceUpdate(){
        return forceUpdate;
    }

    public void forceUpdate(boolean forceUpdate){
        this.forceUpdate = forceUpdate;
    }

    /**
     * Every event built here is GENERIC; rescaleOnUpdate is passed through to each listener.
     */
    public void update(boolean rescaleOnUpdate){

       try{

            if(!renderingManual){
                parent.prepareRedraw();
            }

       int n = holdsConfigList.size();

       //signal this is pre-processing
       ( (TGAtom)parent.getRootTransform() ).prepare(false);

       //re-organize atoms in tree
       ( (TGAtom)parent.getRootTransform() ).atomUpdate();

       for (int i = n - 1; i >= 0; i--) {
           ConfigData data = (ConfigData) holdsConfigList.get(i);
           ConfigDataUpdateEvent e = new ConfigDataUpdateEvent(data,ConfigDataUpdateEvent.GENERIC);
           if (data.needsUpdate()) {
               data.configDataUpdate(rescaleOnUpdate, e);
           }
       }

            if(!renderingManual){
                parent.postRedraw();
            }

       forceUpdate = false;
           }
           catch(Exception exc){
               exc.printStackTrace();
           }

}

    public AtomCoords getAtomCoords(){
        return coords;
    }

    /**
     * validcell reflects the coords last loaded by init, not the construction copy; null is
     * returned when that cell is invalid.
     */
    public double[][] getOriginalCellVec(){
        double cell_buff[][] = null;
        if(validcell){
            cell_buff = coords_buff.getCellDouble(0);
        }
        return cell_buff;
    }

    public double[][] getPos(){
        return coords.getPosDouble();
    }

    public double[] getPos(int key){
        return coords.getPosDouble()[key];
    }
    
    public double[][] getForce(){
        return coords.getForceDouble();
    }

    public double[] getForce(int key){
        return coords.getForceDouble()[key];
    }

    public double[][] getOriginalPos(){
        return coords_buff.getPosDouble();
    }

    public String[] getOriginalElements(){
        String elements_buff[] = coords_buff.getElements();
        return elements_buff;
    }

    public TaggedString[][] getOriginalAuxils(){
        TaggedString auxils_buff[][] = coords_buff.getAuxils();
        return auxils_buff;
    }

    /**
     * Reads the live coords, not the cached cell that setCell replaces.
     */
    public double[][] getCell(){
        if(coords.getCell() == null || coords.getCell()[0] == null){
            return null;
        }
        return coords.getCell()[0].getDouble();
    }
 
   public void setCell(double cell[][]){
        this.cell = cell;
   }

   public String[] getElements(){
        return elements;
    }
 
    /**
     * Looks up the cached element symbol, which setElements can overwrite.
     */
    public int getAtomicNumber(int key){
        String elemtmp = elements[key];
        ElementInfo ei = ElementInfo.getElementInfo();

        return ei.getNumberFromSymbol(elemtmp);
    }

    public void setElements(String elements, int key){
        this.elements[key] = elements;
    }

    public void setElements(String[] elements){
        this.elements = elements;
    }

    public void setAuxils(TaggedString[][] auxils){
        this.auxils = auxils;
    }

    public void setAuxils(TaggedString[] auxils, int key){
        this.auxils[key] = auxils;
    }

    public TaggedString[][] getAuxils(){
        return auxils;
    }
    
    public TaggedString[] getAuxils(int key){
        return auxils[key];
    }

    public void setLenMax(double lenmax){
        this.lenmax = lenmax;
    }

    public double getLenMax(){
        return lenmax;
    }
    
    public double[] getCOM(){
        return com;
    }

    public void setCOM(double com[]){
        this.com = com;
    }

    /**
     * Reads the live coords rather than the NumAt cached by init.
     */
    public int getNumAt(){
        return coords.getNumAt();
    }
  
    public boolean hasCellOrigin(){
        return cellorigin;
    }
    
    private double[] minCoords;
    
    public double[] getMinCoords(){
        return minCoords;
    }

    /**
     * Example: minCoords (-2,0,0), com (1,1,1) and a zero offset give (-3,-1,-1) when there is no
     * cell origin and the policy is not CENTER_OF_CELL, and (-1,-1,-1) otherwise.
     */
    public double[] getCellOriginVector(int shiftPolicy){

       double ret[] = new double[3];
       double[] offset = new double[]{0.0,0.0,0.0};
       if( coords.getCell() != null && coords.getCell()[0] != null ){
           offset = coords.getCell()[0].getCellOffset();
       }

       if( ( ! hasCellOrigin() ) && ( shiftPolicy != J3DDataManager.CENTER_OF_CELL ) ){
           for(int i=0; i<3; i++){
              ret[i] = minCoords[i] - com[i] - offset[i];
           }
       } else{
           for(int i=0; i<3; i++){
              ret[i] = -com[i] - offset[i];
           }
       }

       return ret;
    }

    public double[] getCellOriginVector(){
       return getCellOriginVector(J3DDataManager.CENTER_OF_CELL);
    }

    private void setValidCell(boolean validcell){
        this.validcell = validcell;
    }

    /**
     * Queries the live coords each time instead of the cached validcell.
     */
    public boolean getValidCell(){
       return coords.isCellValid(0);
    }

    public void setFrameNum(int frameNum){
        this.frameNum = frameNum;
    }

    public int getFrameNum(){
        return frameNum;
    }
    
    /**
     * Example: lenmax 4, com (1,0,0) and virtual point (0.5,0,0) give (3,0,0).
     */
    public double[] getPosfromVirtualWorld(double x, double y, double z){

    // undo the scaling into the virtual world: pos = v * lenmax + center of mass
    double lenmax = getLenMax();
    double jusin[] = getCOM();
    double[] dnewpos = new double[3];

    dnewpos[0] =  (x * lenmax) + jusin[0];
    dnewpos[1] =  (y * lenmax) + jusin[1];
    dnewpos[2] =  (z * lenmax) + jusin[2];

    return dnewpos;
   }


}
