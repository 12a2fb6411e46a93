package ciss.phase_viewer.ssh.hosts;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The parameters of one host: its name and a set of properties
 * (address, port, user, password, keyfile, basedir).
 */
public class HostInfo implements Cloneable, Serializable {

	public static final String ADDRESS = "address";
	public static final String PORT = "port";
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String KEYFILE = "keyfile";
	public static final String BASEDIR = "basedir";

	private String name;
	private Properties props = new Properties();

	public HostInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the value of the key, or null when not set.
	 */
	public String getProperty(String key) {
		return props.getProperty(key);
	}

	/**
	 * A null or empty value removes the key.
	 */
	public void setProperty(String key, String value) {
		if (value == null || value.length() == 0) props.remove(key);
		else props.setProperty(key, value);
	}

	public Enumeration getKeys() {
		return props.propertyNames();
	}

	/**
	 * The entry named "localhost" is this machine: its jobs run here and its basedir is the projects' root.
	 */
	public boolean isLocalHost() {
		return "localhost".equals(name);
	}

	public String getAddress() {
		String a = getProperty(ADDRESS);
		// A blank address falls back to the name, so a host named by its address needs no address
		// property.
		return (a == null || a.trim().length() == 0) ? name : a.trim();
	}

	public int getPort() {
		String p = getProperty(PORT);
		try {
			// A missing or non-numeric port gives 22; a null property fails in trim() and is
			// caught too. For example "2222" gives 2222 and "abc" gives 22.
			return Integer.parseInt(p.trim());
		} catch (Exception e) {
			return 22;
		}
	}

	public String getUser() {
		String u = getProperty(USER);
		// A blank user falls back to the local login name.
		return (u == null || u.trim().length() == 0) ? System.getProperty("user.name") : u.trim();
	}

	public Object clone() {
		try {
			HostInfo h = (HostInfo) super.clone();
			// The properties are copied, so setting one on the clone leaves the original
			// unchanged.
			h.props = (Properties) props.clone();
			return h;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString() {
		return name;
	}
}
