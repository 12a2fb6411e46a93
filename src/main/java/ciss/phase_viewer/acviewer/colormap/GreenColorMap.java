/*
 * Maps a value to a white-to-green shade, in 256 bands when drawn as a color bar.
 */
package ciss.phase_viewer.acviewer.colormap;

import java.awt.Color;

import org.apache.log4j.Logger;

public class GreenColorMap extends BaseColorMap{
    private Logger logger = Logger.getLogger(RedColorMap.class.getName());


    public GreenColorMap(){
    }

    /**
     * Inside [0,1] red and blue fall as the value rises, e.g. 0.4 gives (0.6,1.0,0.6); below 0 is
     * white and above 1 is pure green.
     */
    public Color getColor(float value){
	if(value<0.0f)
	    return Color.WHITE;
	else if(value>1.0f)
	    return Color.GREEN;
	else
	    return new Color(1.0f-value, 1.0f, 1.0f-value);
    }
	
    public int getResolution(){
	return 256;
    }
}
