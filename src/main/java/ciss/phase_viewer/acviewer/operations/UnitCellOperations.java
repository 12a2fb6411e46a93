package ciss.phase_viewer.acviewer.operations;

import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.AtomList;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Unit cell operations on every frame: packs the atoms into the cell (fractional coordinates
 * wrapped into [0,1)) and adds boundary atoms, the periodic images of atoms that lie on a face of
 * the cell (within eps in fractional units), on the opposite face. bc, ac and ab are the faces
 * spanned by those cell vectors. Boundary atoms from an earlier run are removed first.
 */
public class UnitCellOperations
{
	private static Logger logger = Logger.getLogger(UnitCellOperations.class.getName());

	private Vector frames;
	private MainPanel parent;
	private double eps = 1.0e-3;
	private boolean pack = false;
	private boolean ab = false;
	private boolean ac = false;
	private boolean bc = false;

	public UnitCellOperations(Vector frames, MainPanel parent)
	{
		this.frames = frames;
		this.parent = parent;
	}

	public void setEps(double eps)
	{
		this.eps = eps;
	}

	public void setPackAtomsIntoUnitCell(boolean pack)
	{
		this.pack = pack;
	}

	public void setAddBoundaryAtoms(boolean ab, boolean ac, boolean bc)
	{
		this.ab = ab;
		this.ac = ac;
		this.bc = bc;
	}

	/**
	 * Works on the frames the viewer shows now.
	 */
	public void processFrame()
	{
		// The viewer's present frames take precedence over the ones given at construction.
		Vector fr = ( parent != null && parent.getFramesAC() != null) ? parent.getFramesAC() : frames;
		if ( fr == null)
			return;
		for ( int i = 0;i < fr.size();i++)
		{
			process((AtomCoords)fr.get(i));
		}
	}

	private void process(AtomCoords coords)
	{
		// Frames without a valid cell 0 are left unchanged.
		if ( !coords.isCellValid(0))
			return;
		double[][] cell = coords.getCellDouble(0);
		double[] off = coords.getCell(0).getCellOffset();
		if ( off == null)
			off = new double[3];
		AtomList list = coords.getAtomList();
		// Old images are removed backwards so indices stay valid. This happens before positions
		// are read, so old images are neither packed nor copied again.
		for ( int i = list.size() - 1;i >= 0;i--)
		{
			if ( list.getAtomAt(i).isBoundaryAtom())
				list.removeAtomAt(i, false);
		}
		double[][] pos = coords.getPosDouble();
		// n is fixed before images are added, so new images are never imaged again.
		int n = pos.length;
		double[][] frac = new double[n][];
		int packed = 0;
		for ( int i = 0;i < n;i++)
		{
			if ( pos[i] == null)
				continue;
			// The cell offset is added before conversion and subtracted again in toStored.
			frac[i] = AtomCoords.toInternal(new double[] {pos[i][0] + off[0], pos[i][1] + off[1], pos[i][2] + off[2]}, cell);
			if ( pack)
			{
				boolean moved = false;
				for ( int k = 0;k < 3;k++)
				{
					// floor(f + eps) wraps values just under 1 to near 0. With eps 1e-3: 0.9995 →
					// -0.0005, 1.2 → 0.2, -0.3 → 0.7.
					double fl = Math.floor(frac[i][k] + eps);
					if ( fl != 0.0)
					{
						frac[i][k] -= fl;
						moved = true;
					}
				}
				if ( moved)
				{
					// A changed copy replaces the atom; the original object is not edited.
					Atom atom = list.getAtomAt(i).getCopy();
					atom.setPos(toStored(coords, frac[i], off, cell));
					list.replaceAtomAt(i, atom, false);
					packed++;
				}
			}
		}
		int added = 0;
		boolean[] dirs = {bc, ac, ab};
		for ( int i = 0;i < n;i++)
		{
			if ( frac[i] == null)
				continue;
			int[][] opts = new int[3][];
			for ( int k = 0;k < 3;k++)
			{
				opts[k] = new int[] {0};
				// An atom within eps of a face gets an image on the opposite face: +1 near 0 and
				// -1 near 1.
				if ( dirs[k] && Math.abs(frac[i][k]) < eps)
					opts[k] = new int[] {0, 1};
				else if ( dirs[k] && Math.abs(frac[i][k] - 1.0) < eps)
					opts[k] = new int[] {0, -1};
			}
			// Every combination of shifts is made. With all three faces enabled, an atom on an
			// edge gets 3 images and one on a corner gets 7.
			for ( int a = 0;a < opts[0].length;a++)
			{
				for ( int b = 0;b < opts[1].length;b++)
				{
					for ( int c = 0;c < opts[2].length;c++)
					{
						// The zero shift would be the atom itself.
						if ( a == 0 && b == 0 && c == 0)
							continue;
						double[] f = {frac[i][0] + opts[0][a], frac[i][1] + opts[1][b], frac[i][2] + opts[2][c]};
						Atom atom = list.getAtomAt(i).getCopy();
						atom.setPos(toStored(coords, f, off, cell));
						atom.isBoundaryAtom(true);
						list.addAtom(atom, false);
						added++;
					}
				}
			}
		}
		logger.debug("packed " + packed + " atoms, added " + added + " boundary atoms");
	}

	/**
	 * The position as the frame stores it now: fractional or Cartesian.
	 */
	private static double[] toStored(AtomCoords coords, double[] f, double[] off, double[][] cell)
	{
		// Fractional frames store f without the offset.
		if ( !coords.isCart())
			return new double[] {f[0], f[1], f[2]};
		double[] p = AtomCoords.toCartesian(f, cell);
		for ( int j = 0;j < 3;j++)
			p[j] -= off[j];
		return p;
	}
}
