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
		if ( !coords.isCellValid(0))
			return;
		double[][] cell = coords.getCellDouble(0);
		double[][] inv = invert(cell);
		if ( inv == null)
			return;
		double[] off = coords.getCell(0).getCellOffset();
		if ( off == null)
			off = new double[3];
		AtomList list = coords.getAtomList();
		for ( int i = list.size() - 1;i >= 0;i--)
		{
			if ( list.getAtomAt(i).isBoundaryAtom())
				list.removeAtomAt(i, false);
		}
		double[][] pos = coords.getPosDouble();
		int n = pos.length;
		double[][] frac = new double[n][];
		int packed = 0;
		for ( int i = 0;i < n;i++)
		{
			if ( pos[i] == null)
				continue;
			frac[i] = toFractional(pos[i], off, inv);
			if ( pack)
			{
				boolean moved = false;
				for ( int k = 0;k < 3;k++)
				{
					double fl = Math.floor(frac[i][k] + eps);
					if ( fl != 0.0)
					{
						frac[i][k] -= fl;
						moved = true;
					}
				}
				if ( moved)
				{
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
				if ( dirs[k] && Math.abs(frac[i][k]) < eps)
					opts[k] = new int[] {0, 1};
				else if ( dirs[k] && Math.abs(frac[i][k] - 1.0) < eps)
					opts[k] = new int[] {0, -1};
			}
			for ( int a = 0;a < opts[0].length;a++)
			{
				for ( int b = 0;b < opts[1].length;b++)
				{
					for ( int c = 0;c < opts[2].length;c++)
					{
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

	private static double[] toFractional(double[] pos, double[] off, double[][] inv)
	{
		double[] p = {pos[0] + off[0], pos[1] + off[1], pos[2] + off[2]};
		double[] f = new double[3];
		for ( int k = 0;k < 3;k++)
			f[k] = p[0] * inv[0][k] + p[1] * inv[1][k] + p[2] * inv[2][k];
		return f;
	}

	/**
	 * The position as the frame stores it: fractional for internal frames, else Cartesian.
	 */
	private static double[] toStored(AtomCoords coords, double[] f, double[] off, double[][] cell)
	{
		if ( coords.isInternal())
			return new double[] {f[0], f[1], f[2]};
		double[] p = new double[3];
		for ( int j = 0;j < 3;j++)
			p[j] = f[0] * cell[0][j] + f[1] * cell[1][j] + f[2] * cell[2][j] - off[j];
		return p;
	}

	/**
	 * Inverse of the 3x3 matrix whose rows are the cell vectors, or null if it is singular.
	 */
	static double[][] invert(double[][] m)
	{
		double det = m[0][0] * ( m[1][1] * m[2][2] - m[1][2] * m[2][1])
			- m[0][1] * ( m[1][0] * m[2][2] - m[1][2] * m[2][0])
			+ m[0][2] * ( m[1][0] * m[2][1] - m[1][1] * m[2][0]);
		if ( Math.abs(det) < 1e-12)
			return null;
		double[][] r = new double[3][3];
		r[0][0] = ( m[1][1] * m[2][2] - m[1][2] * m[2][1]) / det;
		r[0][1] = ( m[0][2] * m[2][1] - m[0][1] * m[2][2]) / det;
		r[0][2] = ( m[0][1] * m[1][2] - m[0][2] * m[1][1]) / det;
		r[1][0] = ( m[1][2] * m[2][0] - m[1][0] * m[2][2]) / det;
		r[1][1] = ( m[0][0] * m[2][2] - m[0][2] * m[2][0]) / det;
		r[1][2] = ( m[0][2] * m[1][0] - m[0][0] * m[1][2]) / det;
		r[2][0] = ( m[1][0] * m[2][1] - m[1][1] * m[2][0]) / det;
		r[2][1] = ( m[0][1] * m[2][0] - m[0][0] * m[2][1]) / det;
		r[2][2] = ( m[0][0] * m[1][1] - m[0][1] * m[1][0]) / det;
		return r;
	}
}
