package ciss.phase_viewer.acviewer;

import org.apache.log4j.Logger;

/**
 * Adds to the element table of the display settings the element names of the configuration that
 * it does not know yet (e.g. "Si1" or "X").
 */
public class NewElementCreater
{
	private static Logger logger = Logger.getLogger(NewElementCreater.class.getName());

	private J3DDataManager mACVD;
	private ConfigDataManager mCD;

	public NewElementCreater(J3DDataManager mACVD, ConfigDataManager mCD)
	{
		this.mACVD = mACVD;
		this.mCD = mCD;
	}

	/**
	 * @return the number of elements added
	 */
	public int createNewElement()
	{
		String[] elements = mCD.getElements();
		if ( elements == null)
			return 0;
		int count = 0;
		for ( int i = 0;i < elements.length;i++)
		{
			// Null and empty names are skipped rather than added as elements.
			if ( elements[i] == null || elements[i].length() == 0)
				continue;
			// addElement takes effect at once, so a name that repeats in the configuration is
			// added only once.
			if ( mACVD.indexOf(elements[i]) < 0)
			{
				mACVD.addElement(elements[i]);
				count++;
			}
		}
		if ( count > 0)
			logger.info("new elements: " + count);
		return count;
	}
}
