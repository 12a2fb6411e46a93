/*
 * Receives a Vector of images in one call.
 */
package ciss.phase_viewer.acviewer;

import java.util.Vector;

public interface ImageReciver{
    public void setImages(Vector images);
}
