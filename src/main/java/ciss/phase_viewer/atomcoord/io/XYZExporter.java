package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.AtomList;
import ciss.phase_viewer.atomcoord.Cell;

import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * class XYZExporter exports geometry in the xyz-format. Atomic coordinates,
 * optionally scaled forces and the cell in the comment line are written.
 * Options are number of frame and giving force amplituted.
 * 
 */

public class XYZExporter implements Exporter {
	/**
	 * Logger for this class
	 */
	private Logger logger = Logger.getLogger(XYZExporter.class.getName());
	
	private PropertyChangeListener listener;
	private FrameCombo select;
	
	/**
	 * writes atomic coordinates in xyz-format to file.
	 * @param coords coordinates to save
	 * @param outputfile filename for output
	 * @return true on success
	 */
	public boolean writeAtomCoordsTo( AtomCoords[] coords, String outputfile) {
		logger.info("exporting atomic coordinates in xyz-format to file " + outputfile);
		if(coords==null || coords.length==0) {
			return false;
		}
		PrintWriter writer = null;
		int numFrame = coords.length;
		// The frame choice is read only when exporting, so the combo's current selection applies;
		// without it the last chosen frame (initially 0) is kept.
		if (options.get(XYZOptionsPanel.FRAME) != null) {
			targetFrame = ((FrameCombo) options.get(XYZOptionsPanel.FRAME)).getTargetFrame(numFrame);
		}
		try {
			writer = new PrintWriter( new BufferedWriter(new FileWriter(outputfile)));
			for(int i=0;i<coords.length;i++) {
				// A negative target frame writes every frame; otherwise only the frame whose index
				// matches is written, and none if it is out of range.
				if (i == targetFrame || targetFrame < 0) {
					logger.info("doing frame no. "+i);
					if(!writeCoordsTo( coords[i], writer, i)) return false;
				}
			}
		} catch (Exception exc) {
			logger.error("failed export");
			exc.printStackTrace();
			return false;
		} finally {
			// The writer may still be null if opening the file threw; the empty catch absorbs
			// that.
			try {writer.close();} catch (Exception exc) {};
		}
		logger.info("...done");
		return true;
	}
	/**
	 * writes one set of coordinates to already opened stream.
	 * @param coords coordinates of one frame
	 * @param writer opened output stream
	 * @param i frame number written to the comment line
	 * @return true on success
	 */
	private boolean writeCoordsTo( AtomCoords coords, PrintWriter writer, int i) {
		String numAt = String.valueOf( coords.getNumAt());
		// Only the first cell of each frame goes into the comment line.
		Cell cell = coords.getCell(0);
		String strcell = "frame no. " + String.valueOf(i);
		if (cell != null) {
			String[][] array = cell.getCell();
			try {
				strcell += " cell: "  + array[0][0] + " " + array[0][1] + " " + array[0][2] + " " + 
				array[1][0] + " " + array[1][1] + " " + array[1][2] + " " + 
				array[2][0] + " " + array[2][1] + " " + array[2][2];
			} catch (Exception exc) {
				strcell = "frame no. " + String.valueOf(i);
			}
		}
		// Each frame is the atom count, one comment line, then one line per atom.
		writer.println(numAt);
		writer.println(strcell);

		AtomList list = coords.getAtomList();
		for(int iat=0;iat<list.size();iat++) {
			Atom at = list.getAtomAt(iat);
			String ele = at.getElementName();
			String[] pos = at.getPos();
			double[] dforce = at.getForceDouble();
			
			String vector = " ";
			// The xmakemol type inserts the atom_vector keyword between position and force; the
			// generic type separates them with a single space.
			if (type.equals(XYZOptionsPanel.XMAKEMOL)) {
				vector = " atom_vector ";
			}
			// Forces are written scaled by the force factor only when at least three components
			// exist; otherwise only element and position are written.
			if(dforce != null && dforce.length >= 3) {
				writer.println(ele + " " + pos[0] + " " + pos[1] + " " + pos[2] + vector + 
						dforce[0] * forceScale + " " + dforce[1] * forceScale + " " + dforce[2] * forceScale);
			} else {
				writer.println(ele + " " + pos[0] + " " + pos[1] + " " + pos[2]);
			}
		}
		return true;
	}
	
/**
	 * invokes option pane for target frame, at the end call listener.
	 * @param listener notified when the options are accepted
	 */
	public void createOptionsPanel(boolean heavy, PropertyChangeListener listener, String fileName) {
		this.listener = listener;
		if (!heavy) {
			new XYZOptions(this, listener);
		} else {
			new XYZHeavyOptions(this, listener);
		}
	}

	/**
	 * returns true always
	 */
	public boolean hasOptions() {
		return true;
	}
	/**
	 * @return string more or less identifying output type
	 */
	public String getType() {
		return "XYZ";
	}

	/**
	 * file filter for output, for xyz-type in our case
	 */
	public javax.swing.filechooser.FileFilter getFileFilter() {
		return new XYZFileFilter();
	}

	/**
	 * Defaults used until setOptions is called: all forces unscaled, generic type, first frame
	 * only.
	 */
	private HashMap options = new HashMap();
	private double forceScale = 1.0;
	private String type = XYZOptionsPanel.GENERIC;
	private int targetFrame = 0;
	
	public void setOptions(HashMap options) {
		if(options==null) return;
		this.options = options;
		try {
			// A missing or unparsable force factor leaves the previous factor in place.
			String forceFactor = options.get(XYZOptionsPanel.FORCE).toString();
			forceScale = Double.parseDouble(forceFactor);
		} catch (Exception exc) {
			logger.debug(exc);
		}
		try {
			// A missing type keeps the previous type.
			type = options.get(XYZOptionsPanel.TYPE).toString();
		} catch (Exception exc) {
		}
		logger.debug("type: "+type);
	}
}
