/*
 * Measures the signed dihedral angle of four atoms from their real-world positions and draws it as
 * a four-point MeasureObject; redraw rebuilds the whole object, whatever start and redrawText say.
 */
package ciss.phase_viewer.acviewer.measure;

import ciss.phase_viewer.acviewer.scenegraphelements.MeasureObject;
import ciss.phase_viewer.common.VectorOperations;

/**
 * Dihedral angle of four atoms (between the planes 1-2-3 and 2-3-4), in degrees, -180 to 180.
 */
public class DihedralMeasure extends Measure
{
	public DihedralMeasure(Measurable parent)
	{
		super(parent);
	}

	public int getNumberOfNecessaryAtoms()
	{
		return 4;
	}

	public void calculate()
	{
		double[] b1 = sub(getRealPos(1), getRealPos(0));
		double[] b2 = sub(getRealPos(2), getRealPos(1));
		double[] b3 = sub(getRealPos(3), getRealPos(2));
		double[] n1 = VectorOperations.crossProduct(b1, b2);
		double[] n2 = VectorOperations.crossProduct(b2, b3);
		// atan2 of y = |b2|·(b1·n2) and x = n1·n2 gives the sign and the full range; points
		// (0,1,0), (0,0,0), (1,0,0), (1,-1,0) give n1 = (0,0,1), n2 = (0,0,-1), x = -1, y = 0, so
		// 180.
		double x = VectorOperations.dotProduct(n1, n2);
		double y = VectorOperations.norm(b2) * VectorOperations.dotProduct(b1, n2);
		result = Math.toDegrees(Math.atan2(y, x));
	}

	public void draw()
	{
		double[][] p = getScenePos();
		show(new MeasureObject(p[0], p[1], p[2], p[3], result));
	}

	public void redraw(int start, boolean redrawText)
	{
		redrawObject();
	}

	protected void initUpdate()
	{
	}

	protected void finalizeUpdate()
	{
	}
}
