package ciss.phase_viewer.settings;

/**
 * An interface to listen for stored properties.
 * 
 *
 */
public interface PropertiesListener {

	/**
	 * Is called on an global-properties instance if it has stored it's values
	 * @param stored the global-prop-instance that has been stored
	 */
	public void propertiesStored(GlobalProperties stored);

}
