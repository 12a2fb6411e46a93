/*
 * Maps a value to a white-to-blue shade, in 256 bands when drawn as a color bar.
 */
package ciss.phase_viewer.acviewer.colormap;

import java.awt.Color;

import org.apache.log4j.Logger;

public class BlueColorMap extends BaseColorMap{
    private Logger logger = Logger.getLogger(RedColorMap.class.getName());


    public BlueColorMap(){
    }

    /**
     * Inside [0,1] red and green fall as the value rises, e.g. 0.25 gives (0.75,0.75,1.0); below 0
     * is white and above 1 is pure blue.
     */
    public Color getColor(float value){
	if(value<0.0f)
	    return Color.WHITE;
	else if(value>1.0f)
	    return Color.BLUE;
	else
	    return new Color(1.0f-value,1.0f-value,1.0f);
    }
	
    public int getResolution(){
	return 256;
    }
}
