package ciss.phase_viewer.acviewer.scenegraphelements.bond;

import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.J3DDataManager;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Finds the bonds of a configuration given in the scaled world ((pos - COM) / lenmax). Two atoms
 * are bonded when closer than bondFactor * (sum of covalent radii); a hydrogen bond joins an H
 * that is bonded to N, O or F with another N, O or F closer than HBOND_MAX_LENGTH.
 */
public class BondCalculator
{
	private static Logger logger = Logger.getLogger(BondCalculator.class.getName());

	/** longest hydrogen bond H...acceptor, in Angstrom */
	public static double HBOND_MAX_LENGTH = 2.5;

	private J3DDataManager mACVD;
	private ConfigDataManager mCD;
	private Vector bonds = new Vector();
	private boolean[][] ignore;

	public BondCalculator(J3DDataManager mACVD, ConfigDataManager mCD)
	{
		this.mACVD = mACVD;
		this.mCD = mCD;
	}

	/**
	 * Pairs flagged here (either order) are skipped by the next search; they already have bonds.
	 */
	public void setIgnore(boolean[][] ignore)
	{
		this.ignore = ignore;
	}

	/**
	 * The bonds found by the last search.
	 */
	public Vector getBonds()
	{
		return bonds;
	}

	private boolean ignored(int i, int j)
	{
		if ( ignore == null)
			return false;
		// Indices outside the matrix count as not flagged, so a short or ragged matrix is
		// accepted.
		if ( i < ignore.length && j < ignore[i].length && ignore[i][j])
			return true;
		return j < ignore.length && i < ignore[j].length && ignore[j][i];
	}

	private int[] elementIndices(int n)
	{
		String[] elements = mCD.getElements();
		int[] ind = new int[n];
		for ( int i = 0;i < n;i++)
		{
			ind[i] = ( elements != null && i < elements.length && elements[i] != null)
				? mACVD.indexOf(elements[i]) : -1;
		}
		return ind;
	}

	private static double dist2(double[] a, double[] b)
	{
		double dx = a[0] - b[0];
		double dy = a[1] - b[1];
		double dz = a[2] - b[2];
		return dx * dx + dy * dy + dz * dz;
	}

	private double critical(int ei, int ej)
	{
		double[] cov = mACVD.getCovRad();
		// Covalent radii are in Angstrom and are divided by lenmax to reach the scaled world. The
		// result is squared so it compares with dist2. For example, factor 1.2, radii 0.31 + 0.66
		// and lenmax 10 give c = 0.1164 and a result of about 0.01355.
		double c = mACVD.getBondFactor() * ( cov[ei] + cov[ej]) / mCD.getLenMax();
		return c * c;
	}

	/**
	 * Covalent bonds among the given scaled positions.
	 */
	public void doIt(double[][] pos)
	{
		bonds = new Vector();
		int n = pos.length;
		int[] el = elementIndices(n);
		for ( int i = 0;i < n;i++)
		{
			// An atom with an unknown element or a null position never takes part in a bond.
			if ( el[i] < 0 || pos[i] == null)
				continue;
			for ( int j = i + 1;j < n;j++)
			{
				if ( el[j] < 0 || pos[j] == null || ignored(i, j))
					continue;
				double crit = critical(el[i], el[j]);
				if ( dist2(pos[i], pos[j]) < crit)
					bonds.addElement(new BondInfo(i, j, crit, pos[i], pos[j]));
			}
		}
		// The ignore flags apply to one search only.
		ignore = null;
		logger.debug("bonds found: " + bonds.size());
	}

	private boolean isHbondPartner(int el)
	{
		if ( el < 0)
			return false;
		String sym = mACVD.getElement()[el];
		return sym.equals("N") || sym.equals("O") || sym.equals("F");
	}

	/**
	 * Hydrogen bonds among the given scaled positions.
	 */
	public void doHbond(double[][] pos)
	{
		bonds = new Vector();
		int n = pos.length;
		int[] el = elementIndices(n);
		double lenmax = mCD.getLenMax();
		// The 2.5 Angstrom limit is scaled like the positions. For example, lenmax 10 gives 0.25,
		// so crit = 0.0625.
		double hmax = HBOND_MAX_LENGTH / lenmax;
		double crit = hmax * hmax;
		for ( int h = 0;h < n;h++)
		{
			if ( el[h] < 0 || !mACVD.getElement()[el[h]].equals("H") || pos[h] == null)
				continue;
			// the donor: an N, O or F covalently bonded to this H
			int donor = -1;
			// The donor is the first N, O or F, in index order, within covalent range of this H.
			for ( int d = 0;d < n && donor < 0;d++)
			{
				if ( d != h && pos[d] != null && isHbondPartner(el[d]) && dist2(pos[h], pos[d]) < critical(el[h], el[d]))
					donor = d;
			}
			if ( donor < 0)
				continue;
			for ( int a = 0;a < n;a++)
			{
				if ( a == h || a == donor || pos[a] == null || !isHbondPartner(el[a]) || ignored(h, a))
					continue;
				double d2 = dist2(pos[h], pos[a]);
				// The acceptor must lie within hydrogen-bond range but outside covalent range,
				// since closer pairs are covalent bonds.
				if ( d2 < crit && d2 >= critical(el[h], el[a]))
					bonds.addElement(new BondInfo(h, a, crit, pos[h], pos[a]));
			}
		}
		ignore = null;
		logger.debug("hydrogen bonds found: " + bonds.size());
	}
}
