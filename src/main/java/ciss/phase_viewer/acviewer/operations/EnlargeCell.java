/*
 * Builds a supercell from saved originals. The constructor copies each frame's non-boundary atoms
 * and first cell into parallel vectors, and recreateOrig refreshes the current frame's entry after
 * its atoms change. doEnlarge rebuilds the atom list of the current frame, or of every frame, from
 * those copies as na×nb×nc translated images, all shifted by one offset. It then scales the cell
 * vectors, enlarges any charge densities and redraws the current frame, restoring the atom
 * selection. Each call starts from the saved copies, so a second enlargement replaces the first
 * instead of compounding it.
 */
package ciss.phase_viewer.acviewer.operations;

import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.ConfigDataUpdateEvent;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.AtomList;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.atomcoord.VolumetricData;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * enlarges the unit cell by repeating the atoms of the original cell
 */
public class EnlargeCell {

	
	private Logger logger = Logger.getLogger(EnlargeCell.class.getName());

	/**
	 * the original cells and atoms of each frame
	 */
	private Vector origCell;
	private Vector origAtoms;

	/**
	 * the enlarge factor 
	 */
	private int na = 1;

	private int nb = 1;

	private int nc = 1;

	/**
	 * enlarge all the frames or only once frame
	 */
	private boolean doallframes = false;

	private Vector frames;

	private MainPanel parent;

	/**
	 * The originals are captured here, so the frames must already hold their atoms when this
	 * object is built.
	 */
	public EnlargeCell(Vector frames, MainPanel parent) {
		origCell = new Vector();
		origAtoms = new Vector();
		this.frames = frames;
		this.parent = parent;
		createOrig();
	}
	
	public void setDoAllFrames(boolean doallframes){
		this.doallframes = doallframes;
	}
	
	public void setEnlargeParams(int na, int nb, int nc){
		this.na = na;
		this.nb = nb;
		this.nc = nc;
	}

	public void doEnlarge(){
		// Uses the counts given to setEnlargeParams, or 1, 1, 1 if it was never called.
		doEnlarge(na, nb, nc);
	}

	/**
	 * enlarge the unit cell 
	 */
	public void doEnlarge(int na, int nb, int nc){			

		
		ConfigDataManager mCD = parent.getCD();

		/*
		 * set the start and end index of the loop
		 */
		int start = 0;
		// The loop runs over all saved frames or just [currentFrame, currentFrame + 1).
		int end = origAtoms.size();
		int currentFrame = mCD.getFrameNum();
		if(!doallframes){
			start = currentFrame;
			end = start + 1;			
		}
		
		/*
		 * original number of atoms
		 */
		int orgat = parent.getCD().getNumAt();
		// saveState is called before any frame is changed; finalizeState is called only after the
		// redraw at the end.
		parent.getCD().getAtomCoords().saveState();
				
		/*
		 * center of mass of the whole atoms
		 */
		double[] com = new double[3];
		com[0] = 0;
		com[1] = 0;
		com[2] = 0;
		
		Vector coms = new Vector();
		
		
		
		/*
		 * start looping
		 */
		for(int ii = start; ii < end; ii++){
			logger.debug("doing 'enlarge' for frame no.: " + ii);	

			double[][] dCell = new double[3][3];
			double[][] baseAtom = new double[3][3];
			Cell originalCell = (Cell)origCell.get(ii);
			Atom[] originalAtoms = (Atom[])origAtoms.get(ii);

			double[][] originalCellVectors = originalCell.getDouble();
			// Row 0 of dCell is the a vector, row 1 the b vector and row 2 the c vector.
			for(int i=0; i<3; i++){
				for(int j=0; j<3; j++){
					dCell[i][j] = originalCellVectors[i][j];
				}
			}
			

			
			if(originalAtoms == null){
				logger.error("no atoms allocated.");
				return;
			}

			/*
			 * get the current atomcoords
			 */
			AtomCoords coords = (AtomCoords)frames.get(ii);

			AtomList atomList = coords.getAtomList();

			int orgnumat = atomList.size();
			// Removing from the last index down keeps the remaining indices valid while the list
			// shrinks.
			for(int i = orgnumat - 1; i >= 0; i--){
				atomList.removeAtomAt(i);
			}

			/*
			 * now, enlarge the unit cell
			 */

			int newAtomCount = 0;
			
			/*
			 * offset which keeps the enlarged cell centered on the original one
			 */			 			
			double celloffsetx = 
				(na - 1) * dCell[0][0] * 0.5 +
				(nb - 1) * dCell[1][0] * 0.5 +
				(nc - 1) * dCell[2][0] * 0.5;
			double celloffsety = 
				(na - 1) * dCell[0][1] * 0.5 +
				(nb - 1) * dCell[1][1] * 0.5 +
				(nc - 1) * dCell[2][1] * 0.5;
			double celloffsetz = 
				(na - 1) * dCell[0][2] * 0.5 +
				(nb - 1) * dCell[1][2] * 0.5 +
				(nc - 1) * dCell[2][2] * 0.5;
			
			// The (0, 0, 0) image is added first, so the original atoms lead the new list; the
			// triple loop skips that image.
			for(int iat = 0; iat < originalAtoms.length; iat++){
				
				double[] origpos = originalAtoms[iat].getDouble();

				Atom newAtom = originalAtoms[iat].getCopy();
				newAtom.setPos(new double[]{
						origpos[0] - celloffsetx, 
						origpos[1] - celloffsety, 
						origpos[2] - celloffsetz});
				newAtomCount++;

				atomList.addAtom(newAtom, true);

			}
			

			for(int ia = 0; ia < na; ia++){
				for(int ib = 0; ib < nb; ib++){
					for(int ic = 0; ic < nc; ic++){

						if(ia != 0 || ib != 0 || ic != 0){


							for(int iat = 0; iat < originalAtoms.length; iat++){

								double[] origpos = originalAtoms[iat].getDouble();

								// Position = original + ia·a + ib·b + ic·c − offset, done per
								// component.
								double xtmp = 
									origpos[0] +
									ia * dCell[0][0] +
									ib * dCell[1][0] +
									ic * dCell[2][0] - celloffsetx;

								double ytmp = 
									origpos[1] +
									ia * dCell[0][1] +
									ib * dCell[1][1] +
									ic * dCell[2][1] - celloffsety;

								double ztmp =
									origpos[2] +
									ia * dCell[0][2] +
									ib * dCell[1][2] +
									ic * dCell[2][2] - celloffsetz;

								Atom newAtom = originalAtoms[iat].getCopy();

								newAtom.setPos(new double[]{xtmp, ytmp, ztmp});
								newAtomCount++;

								atomList.addAtom(newAtom, true);

							}
						}
					}
				}
			}

			/*
			 *  enlarge the unit cell 
			 */
			double[][] newCell = new double[3][3];
			// Each cell vector is multiplied by its own repeat count.
			for(int i=0; i<3; i++)
				{
					newCell[0][i] = na * dCell[0][i];
					newCell[1][i] = nb * dCell[1][i];
					newCell[2][i] = nc * dCell[2][i];
				}

			logger.debug("newcell: " + newCell[0][0] + ", " + newCell[0][1] + ", " + newCell[0][2]);
			logger.debug("newcell: " + newCell[1][0] + ", " + newCell[1][1] + ", " + newCell[1][2]);
			logger.debug("newcell: " + newCell[2][0] + ", " + newCell[2][1] + ", " + newCell[2][2]);

			Cell newcell = new Cell(newCell[0], newCell[1], newCell[2]);
			// The same offset that shifted the atoms is stored on the new cell.
			newcell.setCellOffset(new double[]{celloffsetx, celloffsety, celloffsetz});
			coords.setCell(newcell);

			/*
			 * charge densities
			 */
			VolumetricData[] cden = coords.getChargeDensities();
			// Charge densities are enlarged with the same counts; null means the frame has none.
			if(cden != null	){

				for(int i = 0; i < cden.length; i++){
					cden[i].enlarge(na, nb, nc);
				}


			}

			// Example: 4 atoms removed, then 4 originals repeated 2×1×1, give newAtomCount 8 and
			// an undo count of 4 + 8 + 1 = 13.
			atomList.setUndoCount(orgnumat + newAtomCount + 1);
		}

		/*
		 * redraw the scene with the enlarged cell
		 */
		try{
			AtomList list = parent.getCD().getAtomCoords().getAtomList();

			logger.debug("size: " + list.size());			
			logger.debug("new COM: " + com[0] + ", " + com[1] + ", " + com[2]);

			// Manual rendering stays on from before prepareRedraw until after postRedraw.
			parent.getCD().isRenderingManual(true);
			parent.prepareRedraw();
			
			/*
			 * remember the selection and restore it after the update
			 */			
			int[] sele = ((TGAtom)parent.getRootTransform()).getSelectedAtomsIndex();
			
			((TGAtom)parent.getRootTransform()).deselectAll();
						
			// The current frame is shown even when all frames were enlarged; the forced update
			// also rebuilds the cell.
			parent.getCD().forceUpdate(true);
			// The current frame is loaded even when all frames were enlarged.
			parent.getCD().setCoords((AtomCoords)frames.get(currentFrame), ConfigDataUpdateEvent.CELL_CHANGED);
			
			AtomObject[] objs = ((TGAtom)parent.getRootTransform()).getAtomObjects();
			
			// Old selection indices are reapplied to the new atom objects, and any index at or
			// beyond the new atom count is skipped.
			if(sele != null && objs != null){
				
				for(int i = 0; i < sele.length; i++){
					//  restore the old , manually selected atoms
					if(sele[i] < objs.length){
						objs[sele[i]].setSelected();
					}
				}
				
			}

			parent.doUnitCell(true);

			parent.postRedraw();
			parent.getCD().isRenderingManual(false);
			parent.getCD().getAtomCoords().finalizeState();

		} catch(Exception exc){
			// Any exception during the redraw is printed and not passed on to the caller.
			exc.printStackTrace();
		}

	}

	/**
	 * reset the list of original atoms
	 */
	public void recreateOrig(){

		// Refreshes only the current frame's slot; if that frame has no non-boundary atoms, the
		// method returns and the old copies stay.
		ConfigDataManager mCD = parent.getCD();

		AtomCoords coords = parent.getCD().getAtomCoords();
		AtomList atomList = coords.getAtomList();

		int numOrgAt = atomList.size();
		Vector tmpvec = new Vector();
		for(int i = 0; i < numOrgAt; i++){

			Atom tmp = atomList.getAtomAt(i);
			if(!tmp.isBoundaryAtom()){
				Atom buf = tmp.getCopy();
				tmpvec.add(buf);
			}
		}
		
		if(tmpvec.size() == 0){
			return;
		}

		Atom[] oatoms = new Atom[tmpvec.size()];
		tmpvec.copyInto(oatoms);
		Cell ocell = coords.getCell(0);

		// set() replaces the existing entry, so the slot for the current frame must already exist
		// from createOrig.
		origAtoms.set(mCD.getFrameNum(), oatoms);
		origCell.set(mCD.getFrameNum(), ocell);

	}

	/**
	 * make a copy of the original atom molecule 
	 */
	private void createOrig(){

		// One atom array and one cell are appended per frame, in frame order, from the frame's
		// non-boundary atoms and its first cell.
		for(int i = 0; i < frames.size(); i++){

			AtomCoords coords = (AtomCoords)frames.get(i);
			AtomList atomList = coords.getAtomList();

			int numOrgAt = atomList.size();
			Vector tmpvec = new Vector();
			for(int j = 0; j < numOrgAt; j++){

				Atom tmp = atomList.getAtomAt(j);
				
				if(!tmp.isBoundaryAtom()){
					Atom buf = tmp.getCopy();
					tmpvec.addElement(buf);
				}
				

			}
			
			if(tmpvec.size() == 0){
				return;
			}

			Atom[] originalAtoms = new Atom[tmpvec.size()];
			tmpvec.copyInto(originalAtoms);
			Cell originalCell = coords.getCell(0);

			origAtoms.addElement(originalAtoms);
			origCell.addElement(originalCell);


		}
	}
}
