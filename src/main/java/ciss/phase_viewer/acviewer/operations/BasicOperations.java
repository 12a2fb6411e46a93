package ciss.phase_viewer.acviewer.operations;

import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.NewElementCreater;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.AtomList;
import ciss.phase_viewer.common.TaggedString;

import org.apache.log4j.Logger;

/**
 * Edits of the shown frame: delete or change the selected atoms, select all, undo and redo.
 * Each edit is one undo step and the scene follows it (added and removed atoms included).
 */
public class BasicOperations
{
	private static Logger logger = Logger.getLogger(BasicOperations.class.getName());

	private MainPanel parent;

	public BasicOperations(MainPanel parent)
	{
		this.parent = parent;
	}

	private TGAtom getTGAtom()
	{
		return (TGAtom)parent.getScene().getTGAtom();
	}

	/**
	 * Runs the change on the atom list between saveState and finalizeState, so the scene learns
	 * which atoms were added, removed or changed.
	 */
	private void apply(Runnable change)
	{
		ConfigDataManager mCD = parent.getCD();
		AtomCoords coords = mCD.getAtomCoords();
		// saveState before the change and finalizeState after the update bracket exactly one
		// change.
		coords.saveState();
		change.run();
		// an element name new to the display table gets its entry before the scene is updated
		mCD.setCoordsNoUpdate(coords);
		new NewElementCreater(parent.getJ3DDataManager(), mCD).createNewElement();
		mCD.update();
		coords.finalizeState();
	}

	public boolean undo()
	{
		return undoRedo(true);
	}

	public boolean redo()
	{
		return undoRedo(false);
	}

	private boolean undoRedo(final boolean undo)
	{
		final boolean[] ret = new boolean[1];
		// The selection is cleared first, since selected indices would no longer match the atoms
		// after undo or redo.
		getTGAtom().deselectAll();
		apply(new Runnable() {
			public void run() {
				AtomList list = parent.getCD().getAtomCoords().getAtomList();
				// The result leaves the anonymous class through the array, because captured locals
				// must be final.
				ret[0] = undo ? list.undo() : list.redo();
			}
		});
		return ret[0];
	}

	public void selectAll()
	{
		AtomObject[] atoms = getTGAtom().getAtomObjects();
		if ( atoms == null)
			return;
		for ( int i = 0;i < atoms.length;i++)
		{
			// Atoms already selected are skipped.
			if ( !atoms[i].isSelected())
				atoms[i].setSelected();
		}
	}

	/**
	 * Indices (0-based) of the selected atoms, or an empty array.
	 */
	public int[] getSelectedIndices()
	{
		int[] sel = getTGAtom().getSelectedAtomsIndex();
		return ( sel == null) ? new int[0] : sel;
	}

	public void deleteSelectedAtoms()
	{
		final int[] sel = getSelectedIndices();
		if ( sel.length == 0)
			return;
		// Deleting from the highest index down keeps pending indices valid. For example, with 2
		// and 5, removing 2 first would turn 5 into 4.
		java.util.Arrays.sort(sel);
		getTGAtom().deselectAll();
		apply(new Runnable() {
			public void run() {
				AtomList list = parent.getCD().getAtomCoords().getAtomList();
				for ( int i = sel.length - 1;i >= 0;i--)
					list.removeAtomAt(sel[i]);
				// One undo step covers all the removed atoms.
				list.setUndoCount(sel.length);
			}
		});
		logger.info("deleted " + sel.length + " atoms");
	}

	/**
	 * Changes the given atoms: a non-null element, mobile or weight replaces the atom's, and
	 * shift (Cartesian, may be null) is added to its position.
	 */
	public void editAtoms(final int[] indices, final String element, final String mobile,
			final String weight, final double[] shift)
	{
		// Nothing to change means no undo step.
		if ( indices == null || indices.length == 0)
			return;
		apply(new Runnable() {
			public void run() {
				AtomCoords coords = parent.getCD().getAtomCoords();
				AtomList list = coords.getAtomList();
				double[][] pos = coords.getPosDouble();
				for ( int i = 0;i < indices.length;i++)
				{
					// The stored atom itself is not changed; the list receives an edited copy.
					Atom atom = list.getAtomAt(indices[i]).getCopy();
					if ( element != null)
						atom.setElementName(element);
					if ( mobile != null)
						setAuxil(atom, "mobile", mobile);
					if ( weight != null)
						setAuxil(atom, "weight", weight);
					list.replaceAtomAt(indices[i], atom);
					if ( shift != null)
					{
						pos[indices[i]][0] += shift[0];
						pos[indices[i]][1] += shift[1];
						pos[indices[i]][2] += shift[2];
					}
				}
				// Positions are written back once, after all shifts.
				if ( shift != null)
					coords.setPosDouble(pos);
				// One undo step covers every edited atom.
				list.setUndoCount(indices.length);
			}
		});
	}

	private static void setAuxil(Atom atom, String tag, String value)
	{
		atom.setAuxil(new TaggedString[] {new TaggedString(tag, value)});
	}
}
