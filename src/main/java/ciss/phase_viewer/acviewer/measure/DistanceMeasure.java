/*
 * Measures the distance between two atoms and draws it as a two-point MeasureObject, rebuilt in
 * place when the atoms move.
 */
package ciss.phase_viewer.acviewer.measure;

import ciss.phase_viewer.acviewer.scenegraphelements.MeasureObject;
import ciss.phase_viewer.common.VectorOperations;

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
		// Real positions (scene position times lenMax plus the centre) keep the distance in the
		// coordinates' unit, not the scaled scene unit.
		result = VectorOperations.calDist(getRealPos(1), getRealPos(0));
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
