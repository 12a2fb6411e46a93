/*
 * Draws a vertical color scale as a Java 3D branch: a column of flat-colored quads sampled from a
 * ColorMap, plus text labels for the minimum, maximum, title and intermediate ticks. Position,
 * size, font and tick format come from global properties read in setAttributes, and these override
 * the defaults and any division passed to a constructor. create and the recreate variants rebuild
 * the quad geometry into one reused Shape3D and replace the previous label group. Labels are drawn
 * only when both the minimum and maximum are set.
 */
package ciss.phase_viewer.acviewer.colormap;

import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.acviewer.scenegraphelements.CapableText2D;
import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import java.awt.Font;
import java.text.DecimalFormat;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.QuadArray;
import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

public class ColorBar extends BranchGroup{
    private Logger logger = Logger.getLogger(ColorBar.class.getName());
    private ColorMap map;
    private boolean invert = false;
	
    /**
     * halfWidth must track width; setAttributes recomputes it after reading a new width.
     */
    private float width = 0.1f;
    private float halfWidth = width*0.5f;

    private float height = 0.6f;
    /**
     * center.x is the bar's horizontal middle and center.y its bottom edge; the bar reaches up to
     * center.y + height, e.g. -0.8 + 0.6 = -0.2 with the defaults.
     */
    private Point3f center = new Point3f(-0.85f, -0.8f, 0.0f);
    private int fontSize = 12;
    private Color3f fontColor = new Color3f(0.0f,0.0f,0.6f);
    /**
     * If either bound is null, no scale labels are drawn.
     */
    private Float minval;
    private Float maxval;
    private int division = 5;
    private DecimalFormat format = new DecimalFormat("0.00E0");

    private static int LOG_SCALE = VolumetricData.LOG;
    private static int LINEAR_SCALE = VolumetricData.LINEAR;
    /**
     * Log scale by default; mode selects how tick fractions map back to data values in
     * createScale.
     */
    private int mode = LOG_SCALE;

    private GlobalProperties gp = PropertiesManager.getGlobalProperties(1);

    private J3DPanel parent;
    private String title = "";
    private Shape3D shape3D;

    public ColorBar(ColorMap map, boolean invert, J3DPanel parent){
	this.map = map;
	this.invert = invert;
	this.parent = parent;
	init();
    }
    public ColorBar(ColorMap map, boolean invert, Float minval, Float maxval, J3DPanel parent){
	this.map = map;
	this.invert = invert;
	this.minval = minval;
	this.maxval = maxval;
	this.parent = parent;
	init();
    }
    public ColorBar(ColorMap map, boolean invert, Float minval, Float maxval, J3DPanel parent, String title){
	this.map = map;
	this.invert = invert;
	this.minval = minval;
	this.maxval = maxval;
	this.parent = parent;
	this.title = title;
	init();
    }
    public ColorBar(ColorMap map, boolean invert, Float minval, Float maxval, int division, J3DPanel parent){
	this.map = map;
	this.invert = invert;
	this.minval = minval;
	this.maxval = maxval;
	this.division = division;
	this.parent = parent;
	init();
    }
    public ColorBar(ColorMap map, boolean invert, Float minval, Float maxval, int division, int mode, J3DPanel parent){
	this.map = map;
	this.invert = invert;
	this.minval = minval;
	this.maxval = maxval;
	this.division = division;
	this.mode = mode;
	this.parent = parent;
	init();
    }

    /**
     * setAttributes runs after the constructor has set the fields, so a readable
     * colorbar_scale_division replaces the division argument.
     */
    private void init(){
	setAttributes();
	// Detach and children write and extend let doRecreate add and remove label groups after the
	// bar is live.
	setCapability(BranchGroup.ALLOW_DETACH);
	setCapability(BranchGroup.ALLOW_CHILDREN_READ);
	setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
	setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		
	shape3D = new Shape3D();
	// Geometry write lets doRecreate swap the quad array on the live shape.
	shape3D.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
	addChild(shape3D);
    }
    public void setTitle(String title){
	this.title = title;
    }
    public void setPos(Point3f center){
	this.center = center;
    }
    public Point3f getPos(){
	return center;
    }
    public String getTitle(){
	return title;
    }
    public void setInterpolationMode(int mode){
	this.mode = mode;
    }
    public void create(){
	doRecreate();
    }
    /**
     * Unlike create, this rereads the layout properties first, so changed settings take effect.
     */
    public void recreate(){
	setAttributes();
	doRecreate();
    }
    private void setAttributes(){
	// Keys are read in order and the first failure stops the rest, so earlier keys keep their new
	// values and later ones their old values. Position and font color are comma-separated float
	// triples.
	try{
	    String[] pos = gp.getProperty("colorbar_position").split(",");
	    center = new Point3f(Float.parseFloat(pos[0]), Float.parseFloat(pos[1]), Float.parseFloat(pos[2])); 
	    height = Float.parseFloat(gp.getProperty("colorbar_height"));
	    width = Float.parseFloat(gp.getProperty("colorbar_width"));
	    halfWidth = width*0.5f;
	    fontSize = Integer.parseInt(gp.getProperty("colorbar_scale_fontsize"));
	    String[] color = gp.getProperty("colorbar_scale_fontcolor").split(",");
	    fontColor = new Color3f(Float.parseFloat(color[0]), Float.parseFloat(color[1]), Float.parseFloat(color[2]));
	    division = Integer.parseInt(gp.getProperty("colorbar_scale_division"));
	    String formatString = gp.getProperty("colorbar_scale_format");
	    format = new DecimalFormat(formatString);
	}catch(Exception exc){
	    logger.error("failed to set colorbar attributes.");
	    exc.printStackTrace();
	}
    }
    public void recreate(ColorMap map, boolean invert, Float minval, Float maxval){
	this.map = map;
	this.invert = invert;
	this.minval = minval;
	this.maxval = maxval;
	doRecreate();
    }
    public void recreate(ColorMap map, boolean invert){
	this.map = map;
	this.invert = invert;
	doRecreate();
    }
    /**
     * The geometry is replaced before the old label groups are removed, and labels are rebuilt
     * only when both bounds are known; otherwise the bar shows without a scale.
     */
    private void doRecreate(){
	QuadArray qr = getQuadArray();
	try{
	    // The intersect capability lets picking test the bar's geometry; a restricted-access error
	    // from setting it is ignored.
	    qr.setCapability(GeometryArray.ALLOW_INTERSECT);
	}catch(RestrictedAccessException rae){
	}
	shape3D.setGeometry(qr);
		
	try{
	    // Only ScaleBG children are detached, so the shape stays in place.
	    for(int i=0;i<numChildren();i++){
		if(getChild(i) instanceof ScaleBG)
		    ((ScaleBG)getChild(i)).detach();
	    }
	}catch(Exception exc){
	    exc.printStackTrace();
	}
		
	if(minval!=null && maxval!=null)
	    createScale();
    }
	
    /**
     * Builds resolution quads stacked from bottom to top. The vertex index i advances by 4 per
     * quad, so with delta = height/resolution/4 each quad spans 4*delta = height/resolution.
     * Example: resolution 256 and height 0.6 give strips of about 0.00234, the first from center.y
     * to center.y + 0.00234.
     */
    private QuadArray getQuadArray(){
	int resolution = map.getResolution();
	float delta = height / resolution / 4f;

	Point3f[] coordinates = new Point3f[resolution * 4];
	Color3f[] color = new Color3f[resolution * 4];
	for(int i=0;i<resolution*4;i+=4){
	    coordinates[i] = new Point3f(center.x-halfWidth,center.y+delta*i,center.z);
	    coordinates[i+1] = new Point3f(center.x+halfWidth,center.y+delta*i,center.z);
	    coordinates[i+2] = new Point3f(center.x+halfWidth,center.y+delta*(i+4),center.z);
	    coordinates[i+3] = new Point3f(center.x-halfWidth,center.y+delta*(i+4),center.z);
			
	    // val = i/(4*resolution) equals the quad number over resolution, from 0 at the bottom to
	    // 255/256 at the top for 256 bands, so 1.0 itself is never sampled. All four corners share
	    // this color, which gives flat bands.
	    float val = i/(resolution*4f);
	    Color3f color3f = map.getColor3f(val, invert);
	    color[i+3] = color3f;
	    color[i+2] = color3f;
	    color[i+1] = color3f;
	    color[i] = color3f;
	}
	QuadArray qarray = new QuadArray( coordinates.length, GeometryArray.COORDINATES | GeometryArray.COLOR_3 );
	for(int i=0;i<resolution*4;i+=4){
	    Point3f[] p = new Point3f[] {
		coordinates[i],
		coordinates[i+1],
		coordinates[i+2],
		coordinates[i+3]
	    };
	    Color3f[] c = new Color3f[] {
		color[i],
		color[i+1],
		color[i+2],
		color[i+3]
	    };
	    // Each quad's four vertices are written at the same vertex index i they had in the staging
	    // arrays.
	    qarray.setCoordinates(i,p);
	    qarray.setColors(i,c);
	}
	return qarray;
    }
        
    /**
     * Labels sit right of the bar, 0.05 below the level they mark; the title sits 0.05 above the
     * top, aligned with the left edge.
     */
    private void createScale(){
	ScaleBG bg = new ScaleBG();
		
	if(minval==null && maxval==null)
	    return;
		
	float min = minval.floatValue();
	float max = maxval.floatValue();

	// In log mode, a non-positive min becomes -9 and a non-positive max -8, and the bounds are
	// swapped if reversed. Equal bounds are spread to max = min + 9.
	if(mode == LOG_SCALE){
	    if(min<=0f)
		min=-9;
	    if(max<=0f)
		max=-8;
	    if(min>max){
		float tmp = min;
		min=max;
		max=tmp;
	    }
	    if(min==max)
		max+=9;
	}
		
	CapableText2D mintext = new CapableText2D(format.format(min), fontColor, "TimesRoman", fontSize, Font.PLAIN);
	CapableText2D maxtext = new CapableText2D(format.format(max), fontColor, "TimesRoman", fontSize, Font.PLAIN);
	CapableText2D titletext = new CapableText2D(title, fontColor, "TimesRoman", fontSize, Font.PLAIN);

	Transform3D mintrans = new Transform3D();
	mintrans.setTranslation(new Vector3f(center.x+width*0.5f,center.y-0.05f,center.z));
		
	Transform3D maxtrans = new Transform3D();
	maxtrans.setTranslation(new Vector3f(center.x+width*0.5f,center.y+height-0.05f,center.z));

	Transform3D titletrans = new Transform3D();
	titletrans.setTranslation(new Vector3f(center.x-width*0.5f,center.y+height+0.05f,center.z));
		
	TransformGroup tgmin = new TransformGroup(mintrans);
	TransformGroup tgmax = new TransformGroup(maxtrans);
	TransformGroup tgtitle = new TransformGroup(titletrans);
		
	tgmin.addChild(mintext);
	tgmax.addChild(maxtext);
	tgtitle.addChild(titletext);
		
	bg.addChild(tgmin);
	bg.addChild(tgmax);
	bg.addChild(tgtitle);
		
	// Places division - 1 inner ticks at fractions i/division of the height, e.g. division 5 puts
	// ticks at 0.2, 0.4, 0.6 and 0.8 of the height. Each fraction is converted back to a data
	// value between min and max; a mode other than log or linear labels every tick 0.
	float div = height / division;
	float delta = 1f / division;
	for(int i=1;i<division;i++){
	    float yval = i*div;
	    float origVal = 0;
	    float scaledVal = i*delta;
	    if(mode == LOG_SCALE){
		origVal = (float)BaseColorMap.getValueFromLogScaledValue(min, max, scaledVal);
	    }else if(mode == LINEAR_SCALE){
		origVal = (float)BaseColorMap.getValueFromLinearScaledValue(min, max, scaledVal);
	    }

	    logger.debug("origVal: " + origVal);
	    CapableText2D text = new CapableText2D(format.format(origVal), fontColor, "TimesRoman", fontSize, Font.PLAIN);
	    Transform3D trans = new Transform3D();
	    trans.setTranslation(new Vector3f(center.x+width*0.5f,center.y+yval-0.05f,center.z));
	    TransformGroup tg = new TransformGroup(trans);
	    tg.addChild(text);
	    bg.addChild(tg);
	}
		
	// Added last so the next doRecreate can find it as a ScaleBG and detach it.
	addChild(bg);
		
    }
	
    /**
     * Null bounds print as "null"; e.g. title "T" with bounds 1 and 2 gives "T 1.0 - 2.0".
     */
    public String toString(){
	String ret = title;
	ret += " " + String.valueOf(minval) + " - " + String.valueOf(maxval);
	return ret;
    }
	
    /**
     * Marker type that lets doRecreate tell the label group apart from the shape; ALLOW_DETACH is
     * required to remove it while live.
     */
    class ScaleBG extends BranchGroup{
	public ScaleBG(){
	    setCapability(ALLOW_DETACH);
	}
    }
}
