/*
 * Declares what a coordinate viewer provides to the rest of the program: its animater, scene,
 * frame list, data and configuration manager, unit-cell and basic operations, and frame setting
 * from either a Vector or an AtomCoords array. It also covers a rectangle that is started, updated
 * and finished from mouse positions, label and row selection, and light, normal and heavy redraws.
 * STAND_ALONE and FROM_CHASE are two int mode constants.
 */
package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.acviewer.operations.BasicOperations;
import ciss.phase_viewer.acviewer.operations.UnitCellOperations;
import ciss.phase_viewer.atomcoord.AtomCoords;

import java.util.Vector;

public interface CoordsViewerInterface{
      
    public static final int STAND_ALONE = 0,
                            FROM_CHASE = 1;
    
    public Animater getAssociatedAnimater();
    
    public void doUnitCell();
    public void doUnitCell(boolean shift);
    
    public void setData(ACVData data);

    public void setFrame(Vector frames);

    public void setFrame(AtomCoords frames[]);

    public UnitCellOperations getUnitCellManipulator();
        
    public Show3D getScene();
    
    public Vector getFramesAC();

    public void initializeRectangle(float mousex, float mousey);

    public void updateRectangle(float mousex, float mousey);

    public void finalizeRectangle();

    public void setLabel();

    public void display3D() throws Exception;

    public ACVData getData();

    public ConfigDataManager getCD();

    public void selectedRow(int row);

    public void lightRedraw();

    public void redraw();

    public void heavyRedraw(boolean shift);
    
    public BasicOperations getBasicOperations();
}
