package ciss.phase_viewer.acviewer.measure;

import ciss.phase_viewer.acviewer.scenegraphelements.MeasureObject;

/**
 * Distance between two atoms, in the unit of the coordinates.
 */
public class DistanceMeasure extends Measure
{
	public DistanceMeasure(Measurable parent)
	{
		super(parent);
	}

	public int getNumberOfNecessaryAtoms()
	{
		return 2;
	}

	public void calculate()
	{
		double[] d = sub(getRealPos(1), getRealPos(0));
		result = Math.sqrt(dot(d, d));
	}

	public void draw()
	{
		double[][] p = getScenePos();
		show(new MeasureObject(p[0], p[1], result));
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
