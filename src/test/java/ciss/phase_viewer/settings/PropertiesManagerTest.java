package ciss.phase_viewer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

public class PropertiesManagerTest {

    /** A3: the sets take their file names from the installation file and their defaults from the resources. */
    @Test
    public void setsLoadDefaultsAndNamesFromInstallation() {
        // Each index gives one shared instance, so whatever is changed here stays visible to every
        // later test in the JVM.
        GlobalProperties chase = PropertiesManager.getGlobalProperties(0);
        assertSame(chase, PropertiesManager.getGlobalProperties(0));
        assertTrue(chase.getFileName().endsWith(".phase-viewer" + File.separator + "phase-viewer.properties"));
        assertEquals("100", chase.getProperty("sftp_client_max_dir_depth"));
        assertEquals("-0.8,-0.7,0", PropertiesManager.getGlobalProperties(1).getProperty("axis_pos"));
    }

    /** A3: a stored change is in the user's file. */
    @Test
    public void storeWritesTheFile() throws Exception {
        GlobalProperties acv = PropertiesManager.getGlobalProperties(1);
        PropConfigCombo combo = new PropConfigCombo(new String[] {"true", "false"}, "hbond_draw_hbonds", acv);
        try {
            // Selecting an item sets the key in the set; store() then writes the set to the file
            // named by getFileName().
            combo.setSelectedItem("true");
            assertTrue(acv.store());
            Properties onDisk = new Properties();
            FileInputStream in = new FileInputStream(acv.getFileName());
            // The file is read back apart from the set, so the check sees only what reached the
            // disk.
            onDisk.load(in);
            in.close();
            assertEquals("true", onDisk.getProperty("hbond_draw_hbonds"));
        } finally {
            // the set is shared by the later tests of this JVM
            combo.setSelectedItem("false");
            // The result of this store is not checked; the value only has to be put back.
            acv.store();
        }
    }

    /** A3: a key with no stored value yet keeps the first choice and stores nothing. */
    @Test
    public void comboForUnsetKeyKeepsFirstChoice() {
        GlobalProperties acv = PropertiesManager.getGlobalProperties(1);
        PropConfigCombo combo = new PropConfigCombo(new String[] {"true", "false"}, "no_such_key_yet", acv);
        // The combo shows its first choice, and the null shows that building the combo wrote
        // nothing to the set.
        assertEquals("true", combo.getSelectedItem());
        assertNull(acv.getProperty("no_such_key_yet"));
    }
}
