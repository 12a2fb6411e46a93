/*
 * Imports XBS ball-and-stick files, optionally followed by a companion ".mv" animation file.
 * getAtomCoordsFrom first reads "atom" lines from the .bs file into a Cartesian ångström first
 * frame. Cell vectors come from the lines after the C01, C02 and C03 markers. If a .mv file sits
 * next to it, each "frame" section there becomes another AtomCoords, reusing the first frame's
 * element names. The FrameCombo created by the options dialog then decides whether all frames or
 * one is returned. createOptionsPanel must therefore run before import for a frame choice to
 * apply.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.AtomList;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

public class XBSImporter implements Importer {
    private Logger logger = Logger.getLogger(XBSImporter.class.getName());
    private String[] frameChoice = {
	"first frame", "last frame", "all"
    };
    private String frame = frameChoice[0];

     private final String ATOM = "atom";
     private final String GAMMA = "Gamma";
     private final String C01 = "C01";
     private final String C02 = "C02";
     private final String C03 = "C03";
     private final String FRAME = "frame";
    /**
     * Atom-line names treated as markers rather than elements, so they are never added as atoms.
     */
    private final String[] NOT_ELEM_NAME = {"Gamma", "C01", "C02", "C03",
					    "C12", "C21", "C13", "C31",  "C23", "C32",
					    "C123", "C213", "C321"};

    /**
     * Stored by createOptionsPanel and fired when the options dialog's ok is pressed.
     */
    private PropertyChangeListener listener;
    /**
     * Set by whichever options dialog was built; it stays null until then, which makes the import
     * return every frame.
     */
    private FrameCombo select;


    /**
     * import atomic coordinates from a xbs(.bs) file
     */
    public AtomCoords[] getAtomCoordsFrom(String fileName) {
        BufferedReader reader = null;

        AtomCoords firstFrame = new AtomCoords();
        firstFrame.setUnit(AtomCoords.ANGSTROM);
        firstFrame.isCart(true);

        try {
            reader = new BufferedReader(new FileReader(fileName));
            String line = "";
            AtomList list = firstFrame.getAtomList();
            String[] avec = null;
	    String[] bvec = null;
	    String[] cvec = null;

            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Expects at least five tokens, "atom name x y z"; a shorter atom line aborts the
                // whole import with null.
                if (line.startsWith(ATOM)) {
                    String[] array = line.split("\\s+");
                    if (array == null || array.length < 5) {
                        return null; } //failed to parse.
                    boolean isAtom = true;
                    String elemName = array[1];

		    for (int i=0;i<NOT_ELEM_NAME.length;i++) {
			if (elemName.equals(NOT_ELEM_NAME[i])) {
			    isAtom = false;
			}
		    }
                    if (isAtom) {
                        // Coordinates are passed as strings; Atom is left to parse them.
                        String[] co = {array[2], array[3], array[4]};
                        Atom atom = new Atom(elemName, co);
                        list.addAtom(atom);
                    }
		    // The first C01 marker takes tokens 3 to 5 of the following line as vector a. Reading
		    // that line here keeps it from being parsed as an atom line.
		    if (elemName.equals(C01) && avec == null) {
                        String c01Line = reader.readLine();
                        // At end of file, continue simply lets the outer readLine return null and
                        // end the loop.
                        if (c01Line == null) {
                            continue; }
                        String[] ar = c01Line.trim().split("\\s+");
                        if (ar.length >= 5) {
                            avec = new String[]
				{ar[2], ar[3], ar[4]};
			    logger.debug("c01: 0: "+ar[0]+" 1: "+ar[1]+" 2: "+ar[2]+" 3: "+ar[3]+" 4: "+ar[4]);
			logger.debug("got avec: " + avec[0] + " " + avec[1] + " " + avec[2] );
			}
		    }

		     if (elemName.equals(C02) && bvec == null) {
                        String c02Line = reader.readLine();
                        if (c02Line == null) {
                            continue; }
                        String[] ar = c02Line.trim().split("\\s+");
                        if (ar.length >= 5) {
                            bvec = new String[]
				{ar[2], ar[3], ar[4]};
				logger.debug("got bvec: " + bvec[0] + " " + bvec[1] + " " + bvec[2]);
		    }
		    }
		     if (elemName.equals(C03) && cvec == null) {
                        String c03Line = reader.readLine();
                        if (c03Line == null) {
                            continue; }
                        String[] ar = c03Line.trim().split("\\s+");
                        if (ar.length >= 5) {
                            cvec = new String[]
				{ar[2], ar[3], ar[4]};
			   logger.debug("got cvec: " + cvec[0] + " " + cvec[1] + " " + cvec[2]);
                        }
		    }
                }
            }
            Cell cell = null;
            // The cell is set only when all three vectors were found; otherwise the frame keeps
            // its default cell.
            if (avec == null || bvec == null || cvec == null) {
                logger.debug("failed to get cell.");
            } else {
                cell = new Cell(avec, bvec, cvec);
                firstFrame.setCell(cell);
            }
        } catch (IOException ioe) {
            // On a read error the atoms parsed so far are still used below.
            logger.error("failed parse..");
        } finally {
            try {
                // If opening the file failed, reader is null and the resulting exception is
                // swallowed here.
                reader.close();
            } catch (Exception exc) {
            }
        }

	String dir = new File(fileName).getParent();
	String name = new File(fileName).getName().trim();

	// make xxx.mv
	String[] nameParts = name.split("\\.");

	// A name without a dot cannot have a companion file, so only the first frame is returned.
	if (nameParts.length == 1) {
	    return new AtomCoords[] {firstFrame};
	}
	String mvfile_prefix = "";
	for (int i=0;i<(nameParts.length - 1);i++) {
	    mvfile_prefix += nameParts[i];
	}
	String mvfile = dir + System.getProperty("file.separator") + mvfile_prefix + ".mv";

	if (!(new File(mvfile).exists()) ) {
	    return new AtomCoords[] {firstFrame};
	}

	// we have mv file.
	int numAt = firstFrame.getNumAt();
	// The .mv file holds positions only, so element names come from the first frame by index.
	String[] elemNames = new String[numAt];
	int numFrame = 0;
	for (int i=0;i<numAt;i++) {
	    elemNames[i] = firstFrame.getAtomList().getAtomAt(i).getElementName();
	}
	Vector frames = new Vector();
	frames.addElement(firstFrame);
        try {
            reader = new BufferedReader(new FileReader(mvfile));
            String line = "";
	    int icount = 0;
	    AtomCoords tmpCoords = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
		// Every "frame" line starts a new AtomCoords and restarts the atom counter. Position lines
		// that appear before any frame line find tmpCoords null, and the outer catch then stops
		// parsing.
		if (line.startsWith(FRAME)) {
		    tmpCoords = new AtomCoords();
		    frames.addElement(tmpCoords);
		    icount = 0;
		    numFrame++;
		    continue;
		}
                String[] array = line.split("\\s+");
                // Lines with fewer than three tokens are skipped without advancing the atom
                // counter.
                if (array.length < 3) {
                    continue;
		}

		// Positions beyond numAt are counted but ignored until the next frame line.
		if (icount<numAt) {
		    Atom atom = new Atom(elemNames[icount], new String[] {array[0], array[1],array[2]});
		    tmpCoords.getAtomList().addAtom(atom);
		}
		icount++;

		// Right after the numAt-th position, seven lines are consumed directly. The third, fifth
		// and seventh become a, b and c, with every token of each line passed to Cell. If the file
		// runs out first, the exception is swallowed and the frame gets no cell.
		if (icount==numAt) {
		    // get cell

		    String[] avec = null;
		    String[] bvec = null;
		    String[] cvec = null;
		    
		    try {
			reader.readLine();
			reader.readLine();
			String av = reader.readLine();
			reader.readLine();
			String bv = reader.readLine();
			reader.readLine();
			String cv = reader.readLine();

			avec = av.trim().split("\\s+");
			bvec = bv.trim().split("\\s+");
			cvec = cv.trim().split("\\s+");
		    } catch (Exception exp) {
		    }
		    if (avec != null && bvec != null && cvec != null) {
			tmpCoords.setCell(new Cell(avec, bvec, cvec));
		    }
		}
	    }
        } catch (Exception exce) {
            logger.error("failed parse: " + mvfile);
	    exce.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception exc) {
            }
        }

	// which frame does the user select
	int targetFrame = -1;
	if (select != null) {
	    // getTargetFrame receives the total frame count, the .bs frame included; a negative answer
	    // means return them all.
	    targetFrame = select.getTargetFrame(frames.size());
	}
	// Without a selection, or with a negative index, all frames are returned in file order,
	// beginning with the .bs frame.
	if (targetFrame<0) {
	    AtomCoords[] cds = new AtomCoords[frames.size()];
	    frames.copyInto(cds);
	    return cds;
	} else {
	    return new AtomCoords[] {(AtomCoords) frames.get(targetFrame)};
	}
    }

    public boolean hasOptions() {
	return true;
    }

    /**
     * return short description of me
     */
    public String getType() {
        return "XBS file";
    }

    public FileFilter getFileFilter() {
        // Accepts directories for browsing and names ending in ".bs"; because the name is
        // lower-cased first, the test ignores case.
        return new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                String fileName = f.getName().toLowerCase();
                if (fileName != null) {
                    if ((!(fileName.endsWith(".bs"))) &&
			(!(fileName.endsWith(".BS")))
			) {
			    return false;
			} else {
			    return true;
			}
                }
                return false;
            }
            public String getDescription() {
		return "XBS file (*.bs)";
            }
        };
    }

    /**
     * Keeps the listener and opens the dialog whose ok fires it; fileName is not used. isheavy
     * selects the frame variant that packs and shows itself.
     */
    public void createOptionsPanel(boolean isheavy, PropertyChangeListener listener, String fileName) {
	this.listener = listener;
	if (!isheavy) {
	    new OptionsPanel();
	} else {
	    new OptionsPanelHeavy();
	}
    }
    
    /**
     * Lightweight options dialog. Building it replaces the outer select with a new FrameCombo, and
     * ok disposes the dialog before notifying the listener.
     */
    class OptionsPanel extends InternalFrameChase {
	OptionsPanel() {
	    super("options", true, true, true, true, new Dimension(200, 150));
	    init();
	}
	
	private void init() {
	    JPanel pchoice = new JPanel();
	    select = new FrameCombo();
	    pchoice.add(select);
	    
	    JPanel btnpanel = new JPanel();
            JButton ok = new JButton("ok");
            btnpanel.add(ok);
	    
	    JPanel panel = new JPanel();
	    panel.add(pchoice);
	    panel.add(btnpanel);
	    getContentPane().add(panel);
	    
	    ok.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    dispose();
		    listener.propertyChange(null);
		}
	    });
	}
    }

    /**
     * Same content as OptionsPanel, but it uses the two-argument frame constructor and packs and
     * shows itself.
     */
    class OptionsPanelHeavy extends InternalFrameChase {
	OptionsPanelHeavy() {
	    super("options", new Dimension(200, 150));
	    init();
	}
	
	private void init() {
	    JPanel pchoice = new JPanel();
	    select = new FrameCombo();
	    pchoice.add(select);
	    
	    JPanel btnpanel = new JPanel();
            JButton ok = new JButton("ok");
            btnpanel.add(ok);
	    
	    JPanel panel = new JPanel();
	    panel.add(pchoice);
	    panel.add(btnpanel);
	    getContentPane().add(panel);
	    
	    ok.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    dispose();
		    listener.propertyChange(null);
		}
	    });
	    pack();
	    setVisible(true);
	}
    }

    public void setOptions(HashMap options) {}

    /**
     * Rejects directories even though the filter accepts them; otherwise it defers to the ".bs"
     * name test.
     */
    public boolean isImportable(String fileName) {
	if (new File(fileName).isDirectory()) {
	    return false;
	} else {
	    return getFileFilter().accept(new File(fileName));
	}
    }
}
