/*
 * Callback contract for the node that tracks selected atoms.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.atom;

public interface AtomSelectionCanvas {
	void selected(AtomObject atomObject);
	void deselected(AtomObject atomObject);
	
	void deselectAll();
}
