/*
 * Holds the display settings of a 3D panel together with four parallel per-element arrays: symbol,
 * colour, sphere radius and covalent radius. The constructor fills one row per entry of the
 * covalent-radius table. It looks up symbols by atomic number, derives radii and hue-based
 * colours, and then overrides the colours of the listed common elements. indexOf finds a row by
 * exact symbol. addElement grows all four arrays by one row, copied from the longest known symbol
 * that begins the new name. The other members are getters and setters over fixed defaults.
 */
package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.common.ElementInfo;

import java.awt.Font;

import javax.vecmath.Color3f;

import org.apache.log4j.Logger;

/**
 * Display settings of a 3D panel and its per-element rendering table (colour, radius, covalent
 * radius). The table is in the order of the atomic number: index Z-1. Elements that are not in it
 * are appended by NewElementCreater.
 */
public class J3DDataManager
{
	private static Logger logger = Logger.getLogger(J3DDataManager.class.getName());

	/** shift policy: centre the cell (any other starts it at the smallest coordinates) */
	public static int CENTER_OF_CELL = 0;

	/** covalent radii in Angstrom, Z = 1..96 */
	private static final double[] COVRAD = {
		0.31, 0.28, 1.28, 0.96, 0.84, 0.76, 0.71, 0.66, 0.57, 0.58, 1.66, 1.41, 1.21, 1.11, 1.07, 1.05,
		1.02, 1.06, 2.03, 1.76, 1.70, 1.60, 1.53, 1.39, 1.39, 1.32, 1.26, 1.24, 1.32, 1.22, 1.22, 1.20,
		1.19, 1.20, 1.20, 1.16, 2.20, 1.95, 1.90, 1.75, 1.64, 1.54, 1.47, 1.46, 1.42, 1.39, 1.45, 1.44,
		1.42, 1.39, 1.39, 1.38, 1.39, 1.40, 2.44, 2.15, 2.07, 2.04, 2.03, 2.01, 1.99, 1.98, 1.98, 1.96,
		1.94, 1.92, 1.92, 1.89, 1.90, 1.87, 1.87, 1.75, 1.70, 1.62, 1.51, 1.44, 1.41, 1.36, 1.36, 1.32,
		1.45, 1.46, 1.48, 1.40, 1.50, 1.50, 2.60, 2.21, 2.15, 2.06, 2.00, 1.96, 1.90, 1.87, 1.80, 1.69 };

	/** colours of the common elements; the others get a colour from their position in the table */
	private static final String[][] COLORS = {
		{"H", "1.0,1.0,1.0"}, {"C", "0.4,0.4,0.4"}, {"N", "0.2,0.2,1.0"}, {"O", "1.0,0.1,0.1"},
		{"F", "0.5,1.0,0.3"}, {"Cl", "0.1,0.9,0.1"}, {"Na", "0.7,0.4,0.9"}, {"Mg", "0.5,1.0,0.0"},
		{"Al", "0.75,0.65,0.65"}, {"Si", "0.94,0.78,0.63"}, {"P", "1.0,0.5,0.0"}, {"S", "1.0,0.9,0.2"},
		{"Ca", "0.3,1.0,0.0"}, {"Ti", "0.75,0.76,0.78"}, {"Fe", "0.88,0.4,0.2"}, {"Co", "0.94,0.56,0.63"},
		{"Ni", "0.31,0.82,0.31"}, {"Cu", "0.78,0.5,0.2"}, {"Zn", "0.49,0.5,0.69"}, {"Ga", "0.76,0.56,0.56"},
		{"Ge", "0.4,0.56,0.56"}, {"As", "0.74,0.5,0.89"}, {"Ag", "0.75,0.75,0.75"}, {"Au", "1.0,0.82,0.14"},
		{"Pt", "0.82,0.82,0.88"}, {"Li", "0.8,0.5,1.0"}, {"B", "1.0,0.71,0.71"}, {"K", "0.56,0.25,0.83"},
		{"Ba", "0.0,0.79,0.0"}, {"Sr", "0.0,1.0,0.0"}, {"Zr", "0.58,0.88,0.88"}, {"Mo", "0.33,0.71,0.71"}};

	private J3DPanel parent;
	private String[] label;

	/**
	 * element, color, rad and covRad are indexed alike and always have the same length; addElement
	 * replaces all four together.
	 */
	private String[] element;
	private float[][] color;
	private float[] rad;
	private double[] covRad;

	private double scale = 0.6;
	private float scaleAtom = 0.6f;
	private double bondFactor = 1.2;
	private double bondWidth = 0.02;
	private float[] bondColor = {0.6f, 0.6f, 0.6f};
	private boolean useWireForBond = false;
	private int numNodesAtom = 20;

	private boolean drawCell = true;
	private boolean legend = true;
	private boolean axis = true;
	private boolean text = false;
	private boolean mobile = false;
	private int mobilityDisplayMode = 0;
	private int labelOffset = 1;
	private Font font = new Font("SansSerif", Font.PLAIN, 24);
	private Color3f fontColor = new Color3f(1.0f, 1.0f, 1.0f);
	private String atomRenderingMethod = "sphere";

	public J3DDataManager()
	{
		// One row per covalent radius, so the length of that table sets how many atomic numbers
		// get a symbol; row i is Z = i+1.
		String[] sym = new String[COVRAD.length];
		for ( int i = 0;i < sym.length;i++)
			sym[i] = ElementInfo.getElementInfo().getSymbolFromNumber(i + 1);
		element = sym;
		covRad = new double[sym.length];
		rad = new float[sym.length];
		color = new float[sym.length][];
		for ( int i = 0;i < sym.length;i++)
		{
			covRad[i] = COVRAD[i];
			// The sphere radius grows with the covalent radius: for C (0.76) it is 0.05 + 0.038 =
			// 0.088.
			rad[i] = (float)(0.05 + 0.05 * COVRAD[i]);
			color[i] = defaultColor(i);
		}
		for ( int i = 0;i < COLORS.length;i++)
		{
			// Each entry is "r,g,b" with components in 0..1; the parsed values replace the
			// generated colour of the row with that symbol.
			String[] c = COLORS[i][1].split(",");
			int ind = indexOf(COLORS[i][0]);
			color[ind] = new float[] {Float.parseFloat(c[0]), Float.parseFloat(c[1]), Float.parseFloat(c[2])};
		}
	}

	private float[] defaultColor(int i)
	{
		// The hue steps by 0.137 per row and wraps at 1, so neighbouring rows differ: row 7 gets
		// 0.959 and row 8 gets 1.096 mod 1 = 0.096. Saturation and brightness are fixed, and the
		// components come back in 0..1.
		java.awt.Color col = java.awt.Color.getHSBColor((i * 0.137f) % 1.0f, 0.5f, 0.9f);
		return col.getRGBColorComponents(null);
	}

	/**
	 * Index of the element in the table, or -1.
	 */
	public int indexOf(String symbol)
	{
		// Exact, case-sensitive match where the first hit wins; names appended by addElement are
		// searched too.
		for ( int i = 0;i < element.length;i++)
		{
			if ( element[i].equals(symbol))
				return i;
		}
		return -1;
	}

	/**
	 * Appends an element to the table, with the colour and radii of the known element whose
	 * symbol begins the name (e.g. "Si1" takes those of "Si"), or defaults.
	 */
	public void addElement(String name)
	{
		int n = element.length;
		int like = -1;
		// Keeps the longest symbol that begins the name. For "Si1", Si (row 13) matches first, and
		// the later, shorter S (row 15) does not replace it. Appended names take part as well, so
		// after "Si1" a name "Si12" copies from "Si1".
		for ( int i = 0;i < n;i++)
		{
			if ( name.startsWith(element[i]) && ( like < 0 || element[i].length() > element[like].length()))
				like = i;
		}
		String[] el = new String[n + 1];
		float[][] col = new float[n + 1][];
		float[] ra = new float[n + 1];
		double[] cr = new double[n + 1];
		System.arraycopy(element, 0, el, 0, n);
		System.arraycopy(color, 0, col, 0, n);
		System.arraycopy(rad, 0, ra, 0, n);
		System.arraycopy(covRad, 0, cr, 0, n);
		el[n] = name;
		// The colour array of the matching row is reused, not copied, so changing its components
		// changes both rows.
		col[n] = ( like >= 0) ? color[like] : defaultColor(n);
		// Without a match, the new row gets radius 0.1, covalent radius 1.0 and the generated
		// colour for its index.
		ra[n] = ( like >= 0) ? rad[like] : 0.1f;
		cr[n] = ( like >= 0) ? covRad[like] : 1.0;
		// Fresh arrays replace the old ones, so arrays that a caller got from the getters earlier
		// keep the old length.
		element = el;
		color = col;
		rad = ra;
		covRad = cr;
		logger.debug("added element: " + name);
	}

	public void setParent(J3DPanel parent) { this.parent = parent; }
	public J3DPanel getParent() { return parent; }

	public void setLabel(String[] label) { this.label = label; }

	public double getScale() { return scale; }
	public float getScaleAtom() { return scaleAtom; }
	public void setScaleAtom(float scaleAtom) { this.scaleAtom = scaleAtom; }

	public int getNumEl() { return element.length; }
	/**
	 * These getters return the arrays themselves, so writes through them change the table.
	 */
	public String[] getElement() { return element; }
	public float[][] getColor() { return color; }
	public float[] getRad() { return rad; }
	public double[] getCovRad() { return covRad; }

	public double getBondFactor() { return bondFactor; }
	public double getBondWidth() { return bondWidth; }
	public float[] getBondColor() { return bondColor; }
	public boolean getUseWireForBond() { return useWireForBond; }
	public void setUseWireForBond(boolean useWireForBond) { this.useWireForBond = useWireForBond; }
	public int getNumNodesAtom() { return numNodesAtom; }

	public boolean getDrawCell() { return drawCell; }
	public void setDrawCell(boolean drawCell) { this.drawCell = drawCell; }
	public boolean getLegend() { return legend; }
	public void setLegend(boolean legend) { this.legend = legend; }
	public boolean getAxis() { return axis; }
	public void setAxis(boolean axis) { this.axis = axis; }
	public boolean getText() { return text; }
	public void setText(boolean text) { this.text = text; }
	public boolean getMobile() { return mobile; }
	public void setMobile(boolean mobile) { this.mobile = mobile; }

	public int getMobilityDisplayMode() { return mobilityDisplayMode; }
	public int getLabelOffset() { return labelOffset; }
	public Font getFont() { return font; }
	public Color3f getFontColor() { return fontColor; }
	public String getAtomRenderingMethod() { return atomRenderingMethod; }
	public void setAtomRenderingMethod(String method) { this.atomRenderingMethod = method; }
}
