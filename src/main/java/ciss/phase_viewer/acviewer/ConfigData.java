package ciss.phase_viewer.acviewer;

/**
 * Implemented by everything that follows the configuration held by a ConfigDataManager; the
 * manager calls it on every update.
 */
public interface ConfigData
{
	public void configDataUpdate();

	/**
	 * This variant carries the update event and whether the view should rescale.
	 */
	public void configDataUpdate(boolean rescaleOnUpdate, ConfigDataUpdateEvent e);

	public boolean needsUpdate();
}
