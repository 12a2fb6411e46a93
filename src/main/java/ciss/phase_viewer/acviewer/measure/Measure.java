package ciss.phase_viewer.acviewer.measure;

import ciss.phase_viewer.acviewer.scenegraphelements.MeasureObject;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;

import java.util.Stack;

/**
 * A measurement among atoms (distance, angle, dihedral). measure() takes the last selected atoms,
 * calculate() finds the result from their positions in the real world, draw() shows it in the
 * scene, and update() follows the atoms when they change.
 */
public abstract class Measure
{
	protected Measurable parent;
	protected double result;
	/** the measured atoms, in the order of selection */
	protected AtomObject[] atoms;
	protected MeasureObject measureObject;

	public Measure(Measurable parent)
	{
		this.parent = parent;
	}

	public abstract int getNumberOfNecessaryAtoms();

	public abstract void draw();

	public abstract void calculate();

	/**
	 * Brings the drawing up to date, from the atom at start on.
	 */
	public abstract void redraw(int start, boolean redrawText);

	protected abstract void initUpdate();

	protected abstract void finalizeUpdate();

	/**
	 * Takes the atoms selected last (the top of the stack) and calculates.
	 */
	public void measure(Stack selectedAtomObjects)
	{
		int n = getNumberOfNecessaryAtoms();
		// With too few atoms selected, the previous atoms and result are kept.
		if ( n < 0 || selectedAtomObjects.size() < n)
			return;
		atoms = new AtomObject[n];
		// The last n entries are taken, oldest first. For example, with 5 selected an angle uses
		// entries 2, 3 and 4, and entry 3 is the vertex.
		int first = selectedAtomObjects.size() - n;
		for ( int i = 0;i < n;i++)
		{
			atoms[i] = (AtomObject)selectedAtomObjects.get(first + i);
		}
		calculate();
	}

	/**
	 * Finds the measured atoms again among all atoms (by their ID) and recalculates. Atoms that
	 * are gone leave the measure as it was.
	 */
	public void update(AtomObject[] all)
	{
		if ( atoms == null || all == null)
			return;
		AtomObject[] found = new AtomObject[atoms.length];
		for ( int i = 0;i < atoms.length;i++)
		{
			for ( int j = 0;j < all.length;j++)
			{
				// A rebuilt scene holds new AtomObjects, so the ID also counts. If IDs repeat, the
				// last match wins.
				if ( all[j] == atoms[i] || all[j].getID().equals(atoms[i].getID()))
					found[i] = all[j];
			}
			// Returning before atoms is reassigned means a missing atom causes no partial update.
			if ( found[i] == null)
				return;
		}
		atoms = found;
		// initUpdate and finalizeUpdate bracket the recalculation and redraw; subclasses fill them
		// in.
		initUpdate();
		calculate();
		redraw(0, true);
		finalizeUpdate();
	}

	public MeasureObject getMeasureObject()
	{
		return measureObject;
	}

	/**
	 * Position of the i-th atom in the real world.
	 */
	protected double[] getRealPos(int i)
	{
		double[] dp = atoms[i].getPosDouble();
		double lenmax = parent.getLenMax();
		double[] com = parent.getCOM();
		// real = scene × lenmax + com. For example, lenmax 10, com (1,0,0) and scene (0.1,0,0)
		// give (2,0,0).
		return new double[] {dp[0] * lenmax + com[0], dp[1] * lenmax + com[1], dp[2] * lenmax + com[2]};
	}

	protected String[] getIDs()
	{
		String[] ids = new String[atoms.length];
		for ( int i = 0;i < atoms.length;i++)
			ids[i] = atoms[i].getID();
		return ids;
	}

	/**
	 * The scene positions of the atoms (a copy).
	 */
	protected double[][] getScenePos()
	{
		double[][] pos = new double[atoms.length][];
		for ( int i = 0;i < atoms.length;i++)
			pos[i] = atoms[i].getPosDouble().clone();
		return pos;
	}

	/**
	 * Hangs the measure object in the scene, wrapped in a MeasureBranchGroup.
	 */
	protected void show(MeasureObject obj)
	{
		measureObject = obj;
		measureObject.setIDString(getIDs());
		// The element is built before its branch is added to the scene.
		parent.getCreator().createElement(measureObject);
		MeasureBranchGroup branchGroup = new MeasureBranchGroup();
		branchGroup.addChild(measureObject);
		parent.addShape(branchGroup);
	}

	/**
	 * Redraws the measure object at the atoms' present place with the present result.
	 */
	protected void redrawObject()
	{
		// Before the first draw() there is nothing to update.
		if ( measureObject == null)
			return;
		measureObject.setAtoms(getScenePos());
		measureObject.setResult(result);
		measureObject.setIDString(getIDs());
		measureObject.recreate();
	}

	public String toString()
	{
		if ( measureObject != null)
			return measureObject.toString();
		return getClass().getName();
	}

	static double[] sub(double[] a, double[] b)
	{
		return new double[] {a[0] - b[0], a[1] - b[1], a[2] - b[2]};
	}
}
