/*
 * Maps a value to a white-to-black gray shade, in 256 bands when drawn as a color bar.
 */
package ciss.phase_viewer.acviewer.colormap;

import java.awt.Color;

import org.apache.log4j.Logger;

public class GrayscaleColorMap extends BaseColorMap{
    private Logger logger = Logger.getLogger(GrayscaleColorMap.class.getName());


    public GrayscaleColorMap(){
    }

    /**
     * Inside [0,1] all three channels fall together, e.g. 0.5 gives mid gray (0.5,0.5,0.5); below
     * 0 is white and above 1 is black.
     */
    public Color getColor(float value){
	if(value<0.0f)
	    return Color.WHITE;
	else if(value>1.0f)
	    return Color.BLACK;
	else
	    return new Color(1.0f-value,1.0f-value,1.0f-value);
    }

    public int getResolution(){
	return 256;
    }
}
