package ciss.phase_viewer.acviewer.scenegraphelements;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/**
 * The unit cell: its 12 edges as lines, placed where the periodic wrap of TGAtom expects the cell
 * (origin at getCellOriginVector()/lenmax in the scaled world).
 */
public class CellObject extends SceneGraphElementBG
{
	private CylinderCreatorTG[] edges;
	private Color3f color = new Color3f(1.0f, 1.0f, 1.0f);

	public int getType()
	{
		return 2;
	}

	protected void create()
	{
		double[][] cell = mCD.getCell();
		// Without a cell no edges are made, and getTransforms returns an empty array.
		if ( cell == null)
			return;
		double lenmax = mCD.getLenMax();
		double[] orig = mCD.getCellOriginVector();
		double[] o = new double[3];
		double[][] v = new double[3][3];
		for ( int i = 0;i < 3;i++)
		{
			o[i] = orig[i] / lenmax;
			for ( int j = 0;j < 3;j++)
				v[i][j] = cell[i][j] / lenmax;
		}
		// corner k has the cell vectors whose bit is set in k
		Point3d[] corner = new Point3d[8];
		for ( int k = 0;k < 8;k++)
		{
			corner[k] = new Point3d(o[0], o[1], o[2]);
			// For example, corner 5 (binary 101) is o + v[0] + v[2].
			for ( int i = 0;i < 3;i++)
			{
				if ( ( k & ( 1 << i)) != 0)
				{
					corner[k].x += v[i][0];
					corner[k].y += v[i][1];
					corner[k].z += v[i][2];
				}
			}
		}
		edges = new CylinderCreatorTG[12];
		int n = 0;
		// Each corner is joined to the corner with one more bit set. 8 corners times 3 axes,
		// halved, gives the 12 edges, each made once.
		for ( int k = 0;k < 8;k++)
		{
			for ( int i = 0;i < 3;i++)
			{
				if ( ( k & ( 1 << i)) == 0)
				{
					// The radius 0.005 is in the scaled world, where lengths are divided by
					// lenmax.
					edges[n] = new CylinderCreatorTG(corner[k], corner[k | ( 1 << i)], 0.005, color, 6,
							CylinderCreatorTG.WIRE);
					addChild(edges[n]);
					n++;
				}
			}
		}
	}

	/**
	 * The transform groups of the edges.
	 */
	public javax.media.j3d.TransformGroup[] getTransforms()
	{
		if ( edges == null)
			return new javax.media.j3d.TransformGroup[0];
		return edges;
	}
}
