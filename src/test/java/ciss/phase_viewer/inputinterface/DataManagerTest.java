/*
 * Writes a sample input file and parses it with DataManager before each test. The file has nested
 * blocks, units, a quoted value, comments and an atom table. The tests check the resulting
 * InputInterface: entry lookup by dotted path, table cells with defaults, a round trip through
 * writing, and blank results for absent tags. They also cover change events with undo and redo,
 * and how the file observer reacts to lock files, its own saves and outside replacements.
 */
package ciss.phase_viewer.inputinterface;

import static org.junit.Assert.*;

import ciss.phase_viewer.inputinterface.filestate.FileStateChangeEvent;
import ciss.phase_viewer.inputinterface.filestate.FileStateListener;
import ciss.phase_viewer.inputinterface.filestate.FileStateObserver;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataManagerTest {

    /**
     * The sample has a comment after "!", values with units, two entries on one comma-separated
     * line, and "#units" and "#default" lines. It also has a quoted path containing a space, and a
     * second atom row with no weight cell.
     */
    static final String INPUT =
          "control{\n"
        + "   condition = initial      ! comment\n"
        + "   cpumax = 1 day\n"
        + "}\n"
        + "accuracy{\n"
        + "   cutoff_wf = 25.00 rydberg, cutoff_cd = 225.00 rydberg\n"
        + "   ksampling{\n"
        + "      mesh{\n"
        + "         nx = 4, ny = 4, nz = 4\n"
        + "      }\n"
        + "   }\n"
        + "}\n"
        + "structure{\n"
        + "   unit_cell_type = bravais\n"
        + "   unit_cell{\n"
        + "      #units angstrom\n"
        + "      a_vector = 0.0 5.13 5.13\n"
        + "   }\n"
        + "   atom_list{\n"
        + "      file = \"my dir/x.dat\"\n"
        + "      atoms{\n"
        + "         !#tag element rx ry rz weight\n"
        + "         #default weight = 1, mobile = off\n"
        + "         Si 0.125 0.125 0.125 2\n"
        + "         Si -0.125 -0.125 -0.125\n"
        + "      }\n"
        + "   }\n"
        + "}\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file;
    private InputInterface input;

    /**
     * The table specification resource is used only by the last test; setUp parses without it.
     */
    static URL spec() {
        return DataManager.class.getResource(
                "/ciss/phase_viewer/inputinterface/inputinterfacetable/DefaultInputInterfaceTableSpec.xml");
    }

    static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets its own nfinp.data in a fresh temporary folder.
        file = tmp.newFile("nfinp.data");
        write(file, INPUT);
        DataManager dm = new DataManager(file.getAbsolutePath());
        assertTrue(dm.parse());
        input = dm.getInputInterface();
    }

    @Test
    public void parsesBlocksEntriesUnitsQuotesAndTables() {
        assertEquals("initial", input.getInputInterfacePrimitiveEntry("control.condition").getValue());
        InputInterfacePrimitiveEntry cpu = input.getInputInterfacePrimitiveEntry("control.cpumax");
        // "1 day" is split into the value "1" and the unit "day".
        assertEquals("1", cpu.getValue());
        assertEquals("day", cpu.getUnit());
        // cutoff_cd is the second entry on a comma-separated line, and its value is kept without
        // the unit.
        assertEquals("225.00", input.getInputInterfacePrimitiveEntry("accuracy.cutoff_cd").getValue());
        assertEquals("4", input.getInputInterfacePrimitiveEntry("accuracy.ksampling.mesh.nz").getValue());
        assertEquals("0.0 5.13 5.13", input.getInputInterfacePrimitiveEntry("structure.unit_cell.a_vector").getValue());
        InputInterfacePrimitiveEntry f = input.getInputInterfacePrimitiveEntry("structure.atom_list.file");
        assertEquals("my dir/x.dat", f.getValue());
        assertTrue(f.isDoubleQuoted());

        InputInterfaceTable table = input.getInputInterfaceTable("structure.atom_list.atoms");
        assertEquals(2, table.getTableData().size());
        // Rows are String arrays. Columns are found by header name, because their order follows
        // the "#tag" line.
        String[] row = (String[]) table.getTableData().get(1);
        assertEquals("Si", row[table.getIndexFor("element")]);
        // the missing weight cell "*" takes the #default value
        assertEquals("1", row[table.getIndexFor("weight")]);
    }

    @Test
    public void blockOnOneLineKeepsItsEntries() throws Exception {
        // Overwrites the setUp file. A block opened and closed on one line must keep its entry,
        // and the block after it must still parse.
        write(file, "control{ cpumax = 1 hour }\naccuracy{\n   num_bands = 8\n}\n");
        DataManager dm = new DataManager(file.getAbsolutePath());
        assertTrue(dm.parse());
        assertEquals("1", dm.getInputInterface().getInputInterfacePrimitiveEntry("control.cpumax").getValue());
        assertEquals("8", dm.getInputInterface().getInputInterfacePrimitiveEntry("accuracy.num_bands").getValue());
    }

    @Test
    public void writtenFileParsesToTheSameTree() throws Exception {
        File out = new File(tmp.getRoot(), "out.data");
        // main reads the first path and writes the second. Directives, the quoted path and the
        // whole tree, compared by toString, are expected to survive the round trip.
        DataManager.main(new String[] {file.getAbsolutePath(), out.getAbsolutePath()});
        String text = new String(Files.readAllBytes(out.toPath()));
        assertTrue(text.contains("#units angstrom"));
        assertTrue(text.contains("#default weight = 1, mobile = off"));
        assertTrue(text.contains("file = \"my dir/x.dat\""));
        DataManager dm2 = new DataManager(out.getAbsolutePath());
        assertTrue(dm2.parse());
        assertEquals(input.toString(), dm2.getInputInterface().toString());
    }

    @Test
    public void absentEntriesAndTablesComeBackBlank() {
        // An absent tag gives an entry with an empty value rather than null, and an absent table
        // gives no rows.
        assertEquals("", input.getInputInterfacePrimitiveEntry("structure.symmetry.crystal_structure").getValue());
        assertEquals(0, input.getInputInterfaceTable("structure.element_list").getTableData().size());
        // selectRoot followed by selectBlock sets the context for the relative names in
        // getPrimitiveEntry. An unknown block still gives blank entries.
        input.selectRoot();
        input.selectBlock("structure.unit_cell");
        assertTrue(input.getPrimitiveEntry("a_vector").getValue().length() > 0);
        assertEquals("", input.getPrimitiveEntry("b").getValue());
        input.selectBlock("no.such.block");
        assertEquals("", input.getPrimitiveEntry("a").getValue());
    }

    @Test
    public void replaceEntrySendsEventAndUndoes() {
        final InputInterfaceEntryChangeEvent[] got = new InputInterfaceEntryChangeEvent[1];
        InputInterfaceEntryChangeListener l = new InputInterfaceEntryChangeListener() {
            public void inputInterfaceInitializing() {}
            public void inputInterfaceInitialized() {}
            public void inputInterfaceEntryChanged(InputInterfaceEntryChangeEvent evt) {
                got[0] = evt;
            }
        };
        input.addInputInterfaceEntryChangeListener(l);
        InputInterfacePrimitiveEntry e = input.getInputInterfacePrimitiveEntry("structure.symmetry.tspace.lattice_system");
        e.setValue("bodycentered");
        // The event is expected to carry the changed tag and the source l. The missing symmetry
        // block must appear in the written form.
        input.replaceEntry(e, l, true);
        assertEquals("structure.symmetry.tspace.lattice_system", got[0].getTag());
        assertSame(l, got[0].getSource());
        assertEquals("bodycentered", input.getInputInterfacePrimitiveEntry("structure.symmetry.tspace.lattice_system").getValue());
        assertTrue(input.toString().contains("symmetry{"));

        input.undo();
        assertEquals("", input.getInputInterfacePrimitiveEntry("structure.symmetry.tspace.lattice_system").getValue());
        // Undo also sends an event, but with a null source.
        assertNull(got[0].getSource());
        input.redo();
        assertEquals("bodycentered", input.getInputInterfacePrimitiveEntry("structure.symmetry.tspace.lattice_system").getValue());
    }

    @Test
    public void changesInALockedDirectoryAreNotReported() throws Exception {
        File dir = tmp.newFolder("watched");
        File f = new File(dir, "a.data");
        // Watches dir for names matching the pattern a\.data.
        FileStateObserver obs = new FileStateObserver(dir.getPath(), new String[] {"a\\.data"});
        final int[] events = new int[1];
        FileStateListener l = new FileStateListener() {
            public void fileStateChanged(FileStateChangeEvent evt) { events[0]++; }
        };
        obs.addFileStateListener(l);
        try {
            // While the lock file exists, both the creation and the deletion are expected to go
            // unreported. The 200 ms pauses give the observer time to notice them.
            FileStateObserver.generateLockFile(dir);
            write(f, "x");
            Thread.sleep(200);
            f.delete();
            Thread.sleep(200);
            assertEquals(0, events[0]);
            FileStateObserver.removeLockFile(dir);
            write(f, "x");
            // Once the lock is removed, one write must produce exactly one event within about 2
            // seconds.
            for (int i = 0; i < 100 && events[0] == 0; i++) Thread.sleep(20);
            assertEquals(1, events[0]);
        } finally {
            // The listener is removed in finally so it stops counting when the test ends.
            obs.removeFileStateListener(l);
        }
    }

    @Test
    public void outsideChangeIsReadAgainButOwnSaveIsNot() throws Exception {
        // Parsing with the specification registers this input with the file observer, and the
        // registration is undone in finally.
        DataManager dm = new DataManager(file.getAbsolutePath(), spec());
        assertTrue(dm.parse());
        InputInterface in = dm.getInputInterface();
        final int[] reads = new int[1];
        in.addInputInterfaceEntryChangeListener(new InputInterfaceEntryChangeListener() {
            public void inputInterfaceInitializing() {}
            public void inputInterfaceInitialized() { reads[0]++; }
            public void inputInterfaceEntryChanged(InputInterfaceEntryChangeEvent evt) {}
        });
        try {
            Thread.sleep(100);
            InputInterfacePrimitiveEntry e = in.getInputInterfacePrimitiveEntry("control.cpumax");
            e.setValue("2");
            in.replaceEntry(e, null, true);
            in.save();
            // iSavedIt is expected to clear once the observer has seen the save. The re-read count
            // must stay 0 because the change was the input's own.
            for (int i = 0; i < 100 && in.iSavedIt; i++) Thread.sleep(20);
            assertFalse(in.iSavedIt);
            assertEquals(0, reads[0]);

            // written beside and moved in, so the observer sees one change of the whole file
            File outside = new File(file.getParentFile(), "outside.tmp");
            write(outside, INPUT.replace("cpumax = 1 day", "cpumax = 3 day"));
            // The replacement is dated 3 seconds after the current file so that it is seen as
            // newer.
            outside.setLastModified(file.lastModified() + 3000);
            Files.move(outside.toPath(), file.toPath(), java.nio.file.StandardCopyOption.ATOMIC_MOVE);
            for (int i = 0; i < 100 && reads[0] == 0; i++) Thread.sleep(20);
            // The outside change must cause exactly one re-read, after which cpumax is 3.
            assertEquals(1, reads[0]);
            assertEquals("3", in.getInputInterfacePrimitiveEntry("control.cpumax").getValue());
        } finally {
            dm.unregisterFromFileStateObserver();
        }
    }
}
