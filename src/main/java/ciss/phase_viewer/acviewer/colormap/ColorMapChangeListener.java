/*
 * Callback for objects notified with a ColorMapChangeEvent.
 */
package ciss.phase_viewer.acviewer.colormap;

public interface ColorMapChangeListener{
    public void colorMapChanged(ColorMapChangeEvent e);
}
