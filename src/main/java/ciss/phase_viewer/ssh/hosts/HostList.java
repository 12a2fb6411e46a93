/*
 * Holds the known hosts in a Vector, in file order, behind a singleton created on the first
 * getHostList call. The constructor reads the XML file, whose "hosts" root holds "host" elements
 * with a "name" attribute and "property" children keyed by a "key" attribute. If no entry is named
 * "localhost", the constructor inserts one at index 0 with basedir set to the user's home and
 * saves. save rewrites the whole file from the list. Lookups, adds, removes and saves are
 * synchronized on the instance.
 */
package ciss.phase_viewer.ssh.hosts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The list of known hosts, kept in ~/.phase-viewer/hosts.xml. The entry "localhost" is always present;
 * its "basedir" is the root directory of the projects.
 */
public class HostList {

	private static Logger logger = Logger.getLogger(HostList.class.getName());

	/**
	 * Read on the first getHostList call only; a later change to this field does not move the
	 * existing list.
	 */
	public static String HOSTS_FILE = System.getProperty("user.home") + File.separator + ".phase-viewer"
		+ File.separator + "hosts.xml";

	private static HostList hostList = null;

	private Vector hosts = new Vector();
	private File file;

	public static synchronized HostList getHostList() {
		if (hostList == null) hostList = new HostList(new File(HOSTS_FILE));
		return hostList;
	}

	protected HostList(File file) {
		this.file = file;
		read();
		// Checked after reading, so a "localhost" entry from the file keeps its stored basedir.
		if (getHostInfo("localhost") == null) {
			HostInfo local = new HostInfo("localhost");
			local.setProperty(HostInfo.BASEDIR, System.getProperty("user.home"));
			hosts.add(0, local);
			save();
		}
	}

	private void read() {
		// A missing file leaves the list empty; the constructor then adds "localhost" and its save
		// creates the file.
		if (!file.exists()) return;
		try {
			Document doc = new SAXBuilder().build(file);
			Iterator it = doc.getRootElement().getChildren("host").iterator();
			while (it.hasNext()) {
				Element e = (Element) it.next();
				HostInfo h = new HostInfo(e.getAttributeValue("name"));
				Iterator pit = e.getChildren("property").iterator();
				while (pit.hasNext()) {
					Element p = (Element) pit.next();
					// setProperty drops empty values, so a property element with no text is not
					// restored.
					h.setProperty(p.getAttributeValue("key"), p.getText());
				}
				hosts.add(h);
			}
		} catch (Exception e) {
			// Entries read before the failure stay in the list; the error is only logged.
			logger.error("failed to read " + file + ": " + e.getMessage());
		}
	}

	/**
	 * Writes the list to its file.
	 */
	public synchronized void save() {
		Element root = new Element("hosts");
		for (int i = 0; i < hosts.size(); i++) {
			HostInfo h = (HostInfo) hosts.get(i);
			Element e = new Element("host");
			e.setAttribute("name", h.getName());
			Enumeration keys = h.getKeys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				Element p = new Element("property");
				p.setAttribute("key", key);
				p.setText(h.getProperty(key));
				e.addContent(p);
			}
			root.addContent(e);
		}
		OutputStream out = null;
		try {
			// Creates the directory on the first save.
			file.getParentFile().mkdirs();
			// The stream truncates the file, so entries removed from the list also disappear from
			// it.
			out = new FileOutputStream(file);
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
		} catch (IOException e) {
			logger.error("failed to save " + file + ": " + e.getMessage());
		} finally {
			if (out != null) try { out.close(); } catch (IOException e) {}
		}
	}

	/**
	 * @return the entry of that name, or null.
	 */
	public synchronized HostInfo getHostInfo(String name) {
		for (int i = 0; i < hosts.size(); i++) {
			HostInfo h = (HostInfo) hosts.get(i);
			if (h.getName().equals(name)) return h;
		}
		return null;
	}

	public synchronized HostInfo[] getHostInfos() {
		return (HostInfo[]) hosts.toArray(new HostInfo[hosts.size()]);
	}

	/**
	 * Adds the host, or replaces the entry of the same name.
	 */
	public synchronized void addHostInfo(HostInfo host) {
		HostInfo old = getHostInfo(host.getName());
		// Replacing at the old index keeps the entry's position, and with it its place in
		// getHostInfos and in the host menu.
		if (old != null) hosts.set(hosts.indexOf(old), host);
		else hosts.add(host);
	}

	/**
	 * Removes the entry; "localhost" is never removed.
	 */
	public synchronized boolean removeHostInfo(String name) {
		HostInfo h = getHostInfo(name);
		// False for an unknown name or "localhost"; the configurator saves only on true.
		if (h == null || h.isLocalHost()) return false;
		return hosts.remove(h);
	}
}
