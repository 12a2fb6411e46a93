package ciss.phase_viewer.settings;

/* Integrates the properties to the visual representation
 * 
 */
public interface PropConfigGUI {
	
	/**
	 * Saves visual-values to properties
	 */
	public void save();

	/**
	 * Loads properties-values to the visual-representation
	 */
	public void load();

}
