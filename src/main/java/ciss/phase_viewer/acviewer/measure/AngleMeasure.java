/*
 * Measures the angle at the middle atom of three, from their real-world positions, in degrees, and
 * draws it as a three-point MeasureObject that is rebuilt in place when the atoms move.
 */
package ciss.phase_viewer.acviewer.measure;

import ciss.phase_viewer.acviewer.scenegraphelements.MeasureObject;
import ciss.phase_viewer.common.VectorOperations;

/**
 * Angle at the second of three atoms, in degrees.
 */
public class AngleMeasure extends Measure
{
	public AngleMeasure(Measurable parent)
	{
		super(parent);
	}

	public int getNumberOfNecessaryAtoms()
	{
		return 3;
	}

	public void calculate()
	{
		double[] a = sub(getRealPos(0), getRealPos(1));
		double[] b = sub(getRealPos(2), getRealPos(1));
		// Cosine of the two arms from atom 1, clamped to [-1,1] so rounding cannot take acos out
		// of its domain; arms (1,0,0) and (0,1,0) give 0, so 90 degrees.
		double c = VectorOperations.dotProduct(a, b) / ( VectorOperations.norm(a) * VectorOperations.norm(b));
		result = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, c))));
	}

	public void draw()
	{
		double[][] p = getScenePos();
		show(new MeasureObject(p[0], p[1], p[2], result));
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
