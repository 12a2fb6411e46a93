/*
 * Tests that HostList keeps its hosts in an XML file across instances. A list built on a file that
 * does not exist yet adds "localhost" with user.home as its basedir and writes the file. Added
 * hosts keep their properties through save and reload, and "localhost" cannot be removed.
 */
package ciss.phase_viewer.ssh.hosts;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The host list is stored and read back, and always holds "localhost" with the projects' root.
 */
public class HostListTest {

	private File file;

	@Before
	public void setUp() throws Exception {
		file = File.createTempFile("hosts", ".xml");
		// Only a unique name is wanted, so the file is deleted straight away and the test can
		// check that HostList creates it.
		file.delete();
	}

	@After
	public void tearDown() {
		file.delete();
	}

	@Test
	public void hostsSurviveARestart() {
		HostList list = new HostList(file);
		HostInfo local = list.getHostInfo("localhost");
		assertNotNull(local);
		assertTrue(local.isLocalHost());
		assertEquals(System.getProperty("user.home"), local.getProperty("basedir"));
		assertTrue(file.exists());

		HostInfo h = new HostInfo("loopback");
		h.setProperty(HostInfo.ADDRESS, "127.0.0.1");
		h.setProperty(HostInfo.PORT, "2222");
		// The & and < characters check that the key path survives XML escaping on save and parsing
		// on reload.
		h.setProperty(HostInfo.KEYFILE, "/tmp/id & <key>");
		list.addHostInfo(h);
		assertFalse(list.removeHostInfo("localhost"));
		list.save();

		HostList again = new HostList(file);
		// The count of 2 is localhost plus loopback, so the failed removal of localhost left it in
		// place.
		assertEquals(2, again.getHostInfos().length);
		HostInfo read = again.getHostInfo("loopback");
		assertFalse(read.isLocalHost());
		assertEquals("127.0.0.1", read.getAddress());
		assertEquals(2222, read.getPort());
		assertEquals("/tmp/id & <key>", read.getProperty(HostInfo.KEYFILE));
		assertEquals(System.getProperty("user.home"), again.getHostInfo("localhost").getProperty("basedir"));

		assertTrue(again.removeHostInfo("loopback"));
		again.save();
		assertNull(new HostList(file).getHostInfo("loopback"));
	}
}
