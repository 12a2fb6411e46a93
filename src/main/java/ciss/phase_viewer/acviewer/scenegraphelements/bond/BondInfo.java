package ciss.phase_viewer.acviewer.scenegraphelements.bond;

/**
 * A bond found by the BondCalculator: the pair of atom indices, the squared critical distance
 * (scaled world), the end points and the BondObject that draws it.
 */
public class BondInfo
{
	private int[] indexPair;
	private double criticalDistanceSquared;
	private double[] coordinates;
	private BondObject bond;

	public BondInfo(int i, int j, double criticalDistanceSquared, double[] pos1, double[] pos2)
	{
		this.indexPair = new int[] {i, j};
		this.criticalDistanceSquared = criticalDistanceSquared;
		// The end points are copied now, so later changes to pos1 or pos2 do not move this bond.
		this.coordinates = new double[] {pos1[0], pos1[1], pos1[2], pos2[0], pos2[1], pos2[2]};
	}

	public int[] getIndexPair()
	{
		// This returns the stored array itself, so setIndexPair changes what earlier callers hold.
		return indexPair;
	}

	public void setIndexPair(int i, int j)
	{
		indexPair[0] = i;
		indexPair[1] = j;
	}

	public double getCriticalDistanceSquared()
	{
		return criticalDistanceSquared;
	}

	/**
	 * Length in the scaled world.
	 */
	public double getBondLength()
	{
		double dx = coordinates[3] - coordinates[0];
		double dy = coordinates[4] - coordinates[1];
		double dz = coordinates[5] - coordinates[2];
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public double[] getCoordinates()
	{
		return coordinates;
	}

	public BondObject getBond()
	{
		return bond;
	}

	public void setBond(BondObject bond)
	{
		this.bond = bond;
	}

	public void nullify()
	{
		// After this call, getCoordinates returns null and getBondLength cannot be used.
		bond = null;
		coordinates = null;
	}
}
