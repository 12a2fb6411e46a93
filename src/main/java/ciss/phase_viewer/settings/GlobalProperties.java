package ciss.phase_viewer.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * A set of properties kept in a file: the installation set in the installation directory
 * (pviewer.home), every other set in the user's directory (~/.phase-viewer) under the name the
 * installation set gives it. Values not in the file come from the defaults.
 */
public abstract class GlobalProperties extends Properties {

	private static Logger logger = Logger.getLogger(GlobalProperties.class.getName());

	public static String FS = System.getProperty("file.separator");

	protected String fileName;

	/** The user's directory holding the property files. */
	protected String pviewerHomeDir = System.getProperty("user.home") + FS + ".phase-viewer";

	/** The installation directory. */
	protected String instDir = System.getProperty("pviewer.home");

	protected InstallationProperties installation;

	protected GlobalProperties()
	{
		super();
		// init runs inside the superclass constructor, before any subclass field initialisers.
		// setFileName must therefore not depend on subclass fields that are initialised at their
		// declaration.
		init();
	}

	protected GlobalProperties(InstallationProperties installation)
	{
		super();
		// installation is set before init, so setFileName can use it.
		this.installation = installation;
		init();
	}

	protected GlobalProperties(InstallationProperties installation, Properties defaults)
	{
		// Keys that exist only in defaults can be read through getProperty, but store() never
		// writes them to the file.
		super(defaults);
		this.installation = installation;
		init();
	}

	private void init()
	{
		setFileName();
		load();
	}

	protected abstract void setFileName();

	public abstract String getFileName();

	public abstract int getPropertyType();

	/** Reads the file, if there is one. */
	public void load()
	{
		File file = new File(fileName);
		// A missing file is not an error, and the set keeps only its defaults.
		if(!file.exists())
		{
			logger.debug("no properties file " + fileName + "; defaults are used.");
			return;
		}
		try
		{
			InputStream in = new FileInputStream(file);
			// Values from the file replace keys that are already present and override the
			// defaults.
			load(in);
			in.close();
		}
		catch(IOException e)
		{
			logger.error("could not read " + fileName, e);
		}
	}

	/** Writes the values to the file. */
	public boolean store()
	{
		try
		{
			// Makes the directory, such as ~/.phase-viewer, on the first store.
			new File(fileName).getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(fileName);
			// The class name is written as the file's comment line.
			store(out, getClass().getName());
			out.close();
		}
		catch(IOException e)
		{
			logger.error("could not write " + fileName, e);
			return false;
		}
		return true;
	}
}
