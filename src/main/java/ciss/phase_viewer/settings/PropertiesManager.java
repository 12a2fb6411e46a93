package ciss.phase_viewer.settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Holds the property sets, made on first use. Codes: 0 chase, 1 ACV, 2 size, 3 element,
 * 4 installation, 5 last-used-dir, 6 window. The chase and ACV sets take their defaults from the
 * resources chase.properties and acv.properties beside this class.
 */
public class PropertiesManager {

	private static Logger logger = Logger.getLogger(PropertiesManager.class.getName());

	public static final int NUM_TYPES = 7;

	/**
	 * One slot per code. Each slot is filled on first use and kept for the life of the JVM.
	 */
	private static GlobalProperties[] sets = new GlobalProperties[NUM_TYPES];

	public static synchronized GlobalProperties getGlobalProperties(int type)
	{
		// A type outside 0 to 6 fails here with ArrayIndexOutOfBoundsException, so the default
		// case below is never reached.
		if(sets[type] != null)
		{
			return sets[type];
		}
		// The installation set is made first, because the other sets take their file names from
		// it. For type 4 itself it is null, which ends the recursion. synchronized is reentrant,
		// so the nested call does not block.
		InstallationProperties inst = (InstallationProperties)(type == 4 ? null : getGlobalProperties(4));
		switch(type)
		{
		case 0: sets[type] = new ChaseProperties(inst, getDefaults("chase.properties")); break;
		case 1: sets[type] = new ACVProperties(inst, getDefaults("acv.properties")); break;
		case 2: sets[type] = new SizeProperties(inst); break;
		case 3: sets[type] = new ElementProperties(inst); break;
		case 4: sets[type] = new InstallationProperties(); break;
		case 5: sets[type] = new LastUsedDirProperties(inst); break;
		case 6: sets[type] = new WindowProperties(inst); break;
		default: throw new IllegalArgumentException("no property set " + type);
		}
		return sets[type];
	}

	private static Properties getDefaults(String resource)
	{
		Properties defaults = new Properties();
		try
		{
			// The resource is looked up relative to this class's package.
			InputStream in = PropertiesManager.class.getResourceAsStream(resource);
			defaults.load(in);
			in.close();
		}
		catch(IOException e)
		{
			logger.error("could not read the defaults " + resource, e);
		}
		// On a read error the defaults come back empty.
		return defaults;
	}
}
