/*
 * Holds a color map and its invert flag, passed to ColorMapChangeListener.colorMapChanged; the
 * fields are set only in the constructor.
 */
package ciss.phase_viewer.acviewer.colormap;

import org.apache.log4j.Logger;

public class ColorMapChangeEvent{
    private Logger logger = Logger.getLogger(ColorMapChangeEvent.class.getName());

    private ColorMap cmap;
    private boolean invert = false;

    public ColorMapChangeEvent(ColorMap cmap, boolean invert){
	this.cmap = cmap;
	this.invert = invert;
    }

    public boolean invert(){
	return invert;
    }
    public ColorMap getColorMap(){
	return cmap;
    }
}
