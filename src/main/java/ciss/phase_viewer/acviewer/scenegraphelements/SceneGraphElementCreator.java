/*
 * Builds the Java 3D nodes of the viewer's scene from the two managers passed to the constructor.
 * The constructor first widens the configuration's lenmax to the cell's extent, so any later
 * scaling by lenmax covers the whole cell. Integer-typed requests return the axis, legend, lights,
 * background or cell. Overloads chosen by their arguments build atoms and bonds. Both depend on
 * the TGAtom given to setTGAtom: atoms are registered with it, and bonds look up their end atoms
 * in it by position, so it should be set before either is created.
 */
package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.CylinderCreator;
import ciss.phase_viewer.acviewer.J3DDataManager;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObjectBG;
import ciss.phase_viewer.acviewer.scenegraphelements.bond.BondObject;

import com.sun.j3d.utils.geometry.Sphere;

import java.util.Vector;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Material;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

/**
 * Builds the elements of the viewer's scene from the display settings (J3DDataManager) and the
 * configuration (ConfigDataManager). Types: 0 atom, 1 bond, 2 cell, 3 axis, 4 legend, 5 lights,
 * 6 background, 7 measure.
 */
public class SceneGraphElementCreator
{
	private static Logger logger = Logger.getLogger(SceneGraphElementCreator.class.getName());

	private J3DDataManager mACVD;
	private ConfigDataManager mCD;
	private TGAtom tgatom;
	/**
	 * Lights influence, and the background applies, only inside this sphere of radius 100 about
	 * the origin.
	 */
	private BoundingSphere bounds = new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 100.0);

	public SceneGraphElementCreator(J3DDataManager mACVD, ConfigDataManager mCD)
	{
		this.mACVD = mACVD;
		this.mCD = mCD;
		// This runs before any element exists, so anything that later reads getLenMax already sees
		// the cell's extent.
		fitCell();
	}

	/**
	 * The scene is scaled so that the cell fits as well as the atoms: the largest extent of the
	 * cell becomes the starting lenmax, which doShiftScale only enlarges.
	 */
	private void fitCell()
	{
		// With no configuration or no cell, lenmax is left as it is.
		double[][] cell = ( mCD != null) ? mCD.getCell() : null;
		if ( cell == null)
			return;
		// For each Cartesian axis j, the loop takes the seven nonzero corners k, whose bits choose
		// which lattice rows i are summed. The origin corner is covered by min and max starting at
		// 0. For example, with rows (10,0,0), (0,5,0) and (3,0,8), the x sums range from 0 to 13,
		// y from 0 to 5 and z from 0 to 8, so len is 13.
		double len = 0.0;
		for ( int j = 0;j < 3;j++)
		{
			double min = 0.0;
			double max = 0.0;
			for ( int k = 1;k < 8;k++)
			{
				double x = 0.0;
				for ( int i = 0;i < 3;i++)
				{
					if ( ( k & ( 1 << i)) != 0)
						x += cell[i][j];
				}
				min = Math.min(min, x);
				max = Math.max(max, x);
			}
			len = Math.max(len, max - min);
		}
		// This only enlarges lenmax; if the atoms already need more room, the larger value stays.
		if ( len > mCD.getLenMax())
			mCD.setLenMax(len);
	}

	public ConfigDataManager getConfigData()
	{
		return mCD;
	}

	public J3DDataManager getACVData()
	{
		return mACVD;
	}

	public void setTGAtom(TGAtom tgatom)
	{
		this.tgatom = tgatom;
	}

	/**
	 * 3 axis, 4 legend, 5 lights, 6 background; null for any other type.
	 */
	public TransformGroup getSceneGraphElement(int type)
	{
		if ( type == 3)
			return createAxis();
		if ( type == 4)
			return createLegend();
		// Types 3 and 4 returned above; only types 5 and 6 fill this fresh group.
		TransformGroup tg = new TransformGroup();
		if ( type == 5)
		{
			// This is a 0.4 grey ambient light plus two directional lights. Since
			// (-1,-1,-1)·(1,0.5,-0.5) = -1, light2 shines partly against light1, so faces turned
			// away from light1 still get diffuse light.
			AmbientLight ambient = new AmbientLight(new Color3f(0.4f, 0.4f, 0.4f));
			ambient.setInfluencingBounds(bounds);
			tg.addChild(ambient);
			DirectionalLight light1 = new DirectionalLight(new Color3f(0.8f, 0.8f, 0.8f), new Vector3f(-1.0f, -1.0f, -1.0f));
			light1.setInfluencingBounds(bounds);
			tg.addChild(light1);
			DirectionalLight light2 = new DirectionalLight(new Color3f(0.4f, 0.4f, 0.4f), new Vector3f(1.0f, 0.5f, -0.5f));
			light2.setInfluencingBounds(bounds);
			tg.addChild(light2);
			return tg;
		}
		if ( type == 6)
		{
			Background bg = new Background(new Color3f(0.3f, 0.3f, 0.35f));
			bg.setApplicationBounds(bounds);
			tg.addChild(bg);
			return tg;
		}
		// Types 0, 1, 2 and 7, and any unknown type, give null here; atoms, bonds and the cell
		// come from the other methods.
		return null;
	}

	/**
	 * 2 cell; null for any other type or when there is no cell.
	 */
	public SceneGraphElementBG getSceneGraphElementBG(int type)
	{
		// Type 2 gives null when the configuration has no cell.
		if ( type == 2 && mCD.getCell() != null)
		{
			return createElement(new CellObject());
		}
		return null;
	}

	/**
	 * Registers the element with the managers and builds it.
	 */
	public SceneGraphElementBG createElement(SceneGraphElementBG element)
	{
		element.register(mCD, mACVD);
		element.create();
		return element;
	}

	/**
	 * An atom: pos is in the scaled world, atomicNumber the index in the element table.
	 */
	public BranchGroup getSceneGraphElement(String id, int atomicNumber, double[] pos, double[] force,
			int mobile, int weight)
	{
		AtomObject obj;
		// With no force array, the constructor without forces is used.
		if ( force == null)
			obj = new AtomObject(id, atomicNumber, pos, mobile, weight);
		else
			obj = new AtomObject(id, atomicNumber, pos, force, mobile, weight);
		// Unlike bonds and the cell, an atom is also registered with the current TGAtom, and
		// setAttributes runs before create.
		obj.register(mCD, mACVD, tgatom);
		obj.setAttributes();
		obj.create();
		return new AtomObjectBG(obj);
	}

	/**
	 * A covalent bond between the two points held in nn (6 values, scaled world).
	 */
	public SceneGraphElementBG getSceneGraphElement(double[] nn)
	{
		// This is the two-argument form fixed to the covalent mode.
		return getSceneGraphElement(nn, BondObject.COVBOND);
	}

	public SceneGraphElementBG getSceneGraphElement(double[] nn, int mode)
	{
		BondObject bond = new BondObject(nn);
		bond.register(mCD, mACVD);
		bond.setBondColor(mACVD.getBondColor());
		bond.setBondWidth(mACVD.getBondWidth());
		bond.setMode(mode);
		// The first point (offset 0) and the second (offset 3) are matched against atom positions;
		// either end may stay null.
		bond.setAssociatedAtoms(findAtom(nn, 0), findAtom(nn, 3));
		bond.create();
		return bond;
	}

	/**
	 * This is a linear scan that returns the first atom whose three coordinates each lie within
	 * 1e-6 of nn[off..off+2]. For off 3 it compares against nn[3], nn[4] and nn[5]. It returns
	 * null with no TGAtom, no atom array or no match, so nn must be in the same scaled world as
	 * the atom positions.
	 */
	private AtomObject findAtom(double[] nn, int off)
	{
		if ( tgatom == null)
			return null;
		AtomObject[] atoms = tgatom.getAtomObjects();
		if ( atoms == null)
			return null;
		for ( int i = 0;i < atoms.length;i++)
		{
			double[] p = atoms[i].getPosDouble();
			if ( Math.abs(p[0] - nn[off]) < 1e-6 && Math.abs(p[1] - nn[off + 1]) < 1e-6
					&& Math.abs(p[2] - nn[off + 2]) < 1e-6)
				return atoms[i];
		}
		return null;
	}

	/**
	 * Transform read and write stay allowed after the group is live; only createAxis uses this.
	 */
	private TransformGroup newTG()
	{
		TransformGroup tg = new TransformGroup();
		tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		tg.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		return tg;
	}

	private Appearance material(float[] color)
	{
		Appearance app = new Appearance();
		Material material = new Material();
		material.setDiffuseColor(new Color3f(color));
		// Java 3D accepts shininess from 1 to 128, so 120 gives small, sharp highlights.
		material.setShininess(120f);
		app.setMaterial(material);
		return app;
	}

	private OrientedShape3D text(String str, Color3f color)
	{
		// Only the geometry and appearance of the Text2D are kept; wrapping them in an
		// OrientedShape3D that rotates about its local origin keeps the label facing the viewer.
		CapableText2D text = new CapableText2D(str, color, mACVD.getFont().getName(),
				mACVD.getFont().getSize(), mACVD.getFont().getStyle());
		return new OrientedShape3D(text.getGeometry(), text.getAppearance(),
				OrientedShape3D.ROTATE_ABOUT_POINT, new Point3f(0.0f, 0.0f, 0.0f));
	}

	/**
	 * The x, y and z arrows. They start at the local point (0.5,0,0), the pivot that Show3D
	 * gives the axis' rotate behaviour.
	 */
	private TransformGroup createAxis()
	{
		TransformGroup tg = newTG();
		String[] names = {"x", "y", "z"};
		float[][] colors = {{1.0f, 0.0f, 0.0f}, {0.0f, 0.7f, 0.0f}, {0.0f, 0.0f, 1.0f}};
		// Each arrow is 0.15 long, and its label sits at 1.2 times that, for example the x label
		// at (0.68,0,0), just past the tip.
		double len = 0.15;
		Point3d o = new Point3d(0.5, 0.0, 0.0);
		CylinderCreator cc = new CylinderCreator();
		for ( int i = 0;i < 3;i++)
		{
			Point3d end = new Point3d(o);
			Point3d textPos = new Point3d(o);
			if ( i == 0) { end.x += len; textPos.x += len * 1.2; }
			if ( i == 1) { end.y += len; textPos.y += len * 1.2; }
			if ( i == 2) { end.z += len; textPos.z += len * 1.2; }
			tg.addChild(cc.create(o, end, 0.008, 0.02f, 0.04f, material(colors[i])));
			Transform3D t3d = new Transform3D();
			t3d.setTranslation(new Vector3d(textPos));
			TransformGroup ttg = new TransformGroup(t3d);
			ttg.addChild(text(names[i], new Color3f(colors[i])));
			tg.addChild(ttg);
		}
		return tg;
	}

	/**
	 * One coloured ball and the symbol for each element present, top left.
	 */
	private TransformGroup createLegend()
	{
		Transform3D pos = new Transform3D();
		// The whole legend is shifted to (-0.9, 0.65, 0); rows then run downwards from there.
		pos.setTranslation(new Vector3d(-0.9, 0.65, 0.0));
		TransformGroup tg = new TransformGroup(pos);
		String[] elements = mCD.getElements();
		// This holds the symbols already drawn; its size is the number of the next row.
		Vector done = new Vector();
		for ( int i = 0;elements != null && i < elements.length;i++)
		{
			// Null and repeated symbols are skipped, so each element shows once, in order of first
			// appearance.
			if ( elements[i] == null || done.contains(elements[i]))
				continue;
			int ind = mACVD.indexOf(elements[i]);
			// Symbols that the display settings do not know take no row.
			if ( ind < 0)
				continue;
			Transform3D t3d = new Transform3D();
			// Row k sits at y = -0.1 k, so the third distinct element is at -0.2.
			t3d.setTranslation(new Vector3d(0.0, -0.1 * done.size(), 0.0));
			TransformGroup row = new TransformGroup(t3d);
			row.addChild(new Sphere(0.03f, Sphere.GENERATE_NORMALS, 16, material(mACVD.getColor()[ind])));
			Transform3D tt = new Transform3D();
			// The label sits 0.06 to the right of the ball's centre and 0.03 below it.
			tt.setTranslation(new Vector3d(0.06, -0.03, 0.0));
			TransformGroup ttg = new TransformGroup(tt);
			ttg.addChild(text(elements[i], mACVD.getFontColor()));
			row.addChild(ttg);
			tg.addChild(row);
			// This is added last because done.size() gave this row's offset.
			done.addElement(elements[i]);
		}
		return tg;
	}
}
