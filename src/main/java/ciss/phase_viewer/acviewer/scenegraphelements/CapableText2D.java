package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.acviewer.J3DDataManager;

import com.sun.j3d.utils.geometry.Text2D;


import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;

/**
 * Text2D whose geometry and appearance can be read (and so reused by an OrientedShape3D) after
 * it went live.
 */
public class CapableText2D extends Text2D
{
	public CapableText2D(String text, Color3f color, String fontName, int fontSize, int fontStyle)
	{
		super(text, color, fontName, fontSize, fontStyle);
		// Capabilities are set here, since they cannot be changed once the node is live or
		// compiled.
		setCapabilities();
	}

	/**
	 * Font and colour from the display settings.
	 */
	public CapableText2D(String text, J3DDataManager mACVD)
	{
		this(text, mACVD.getFontColor(), mACVD.getFont().getName(), mACVD.getFont().getSize(),
				mACVD.getFont().getStyle());
	}

	private void setCapabilities()
	{
		setCapability(Shape3D.ALLOW_GEOMETRY_READ);
		setCapability(Shape3D.ALLOW_APPEARANCE_READ);
	}
}
