/*
 * Runs the output parser over the bundled sample in energy, CPU-time and charge modes. It compares
 * column names, row counts and the string form of chosen rows. In energy mode the optional columns
 * are switched on first, then calculateNumColumns runs, then readFile, and every test keeps that
 * order. The last test captures standard output to check the table that the command-line tool
 * prints.
 */
package ciss.phase_viewer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.Test;

/** I1: the energies, CPU time and charge of the sample output file (src/test/resources). */
public class Output000ParserTest {

    /**
     * Resolves the sample through the class loader into a file-system path, since the parser is
     * given a path and not a stream.
     */
    static String sample() throws Exception {
        return new File(Output000ParserTest.class.getResource("output000").toURI()).getPath();
    }

    /**
     * Each row is a Vector of cell strings, so its toString gives the bracketed form compared
     * below.
     */
    private static Vector row(Output000Parser p, int i) {
        return (Vector) p.getDataRow().get(i);
    }

    @Test
    public void energiesPerIteration() throws Exception {
        Output000Parser p = new Output000Parser(sample(), Output000Parser.TYPE_ENERGY);
        p.setTotalEnergy(true);
        p.setKI(true);
        p.setEW(true);
        p.setEdeltb(true);
        // The column count comes from the flags set above. The setters must therefore run before
        // this call, and this call before readFile.
        p.calculateNumColumns();
        p.readFile();
        // Two iteration counters plus the four selected energies give 6 columns.
        assertEquals(6, p.getNumColumns());
        assertEquals("[iter_ionic, iter_electronic, total_enery, KI_energy, EW_energy, edeltb]",
                p.getColumnName().toString());
        assertEquals(5, p.getNumRows());
        assertEquals("[1, 1, -15.768854, 5.8123, -16.9093, 1.23E-02]", row(p, 0).toString());
        // the ionic step counts on after "! iteration_ionic", the electronic one runs through
        assertEquals("[2, 5, -15.812001, 5.8190, -16.9120, 3.30E-04]", row(p, 4).toString());
        assertTrue(p.getHeader().startsWith("# energy_stdout"));
        assertTrue(p.getHeader().contains("#" + " EFermi = 0.2351"));
    }

    @Test
    public void energiesWithoutEdeltbHaveNoEdeltbValue() throws Exception {
        Output000Parser p = new Output000Parser(sample(), Output000Parser.TYPE_ENERGY);
        p.setTotalEnergy(true);
        p.calculateNumColumns();
        p.readFile();
        // Only total energy is on, so 2 counters + 1 = 3 columns, and the row holds no edeltb
        // value.
        assertEquals(3, p.getNumColumns());
        assertEquals("[1, 1, -15.768854]", row(p, 0).toString());
    }

    @Test
    public void cpuTimePerSubroutine() throws Exception {
        Output000Parser p = new Output000Parser(sample(), Output000Parser.TYPE_CPU);
        p.calculateNumColumns();
        p.readFile();
        assertEquals(5, p.getNumColumns());
        // Each row names a subroutine with its ionic and electronic counters. The last row is
        // expected at ionic step 2 and electronic step 10.
        assertEquals(20, p.getNumRows());
        assertEquals("[1, 1, m_ES_WF_by_MSD, 12.345, 45.6]", row(p, 0).toString());
        assertEquals("[2, 10, m_CD_hardpart, 0.400, 0.9]", row(p, 19).toString());
    }

    @Test
    public void chargePerIteration() throws Exception {
        Output000Parser p = new Output000Parser(sample(), Output000Parser.TYPE_CHARGE);
        p.calculateNumColumns();
        p.readFile();
        // Charge rows carry a single iteration counter followed by the up, down and summed charge.
        assertEquals("[iteration, up, down, sum]", p.getColumnName().toString());
        assertEquals(5, p.getNumRows());
        assertEquals("[1, 4.0000, 4.0000, 8.0000]", row(p, 0).toString());
        assertEquals("[5, 4.0000, 4.0000, 8.0000]", row(p, 4).toString());
    }

    @Test
    public void outputParserTestMainPrintsTheTable() throws Exception {
        // System.out is replaced by a buffer and restored in finally, so a failure inside main
        // does not leave later tests printing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            OutputParserTest.main(new String[] { sample() });
        } finally {
            System.setOut(out);
        }
        // The output is split on the same line separator constant that the old parser writes with.
        String[] lines = buf.toString().split(OldOutputParser.CR);
        assertEquals("# energy_stdout", lines[0]);
        assertEquals("#! iter_ionic iter_electronic total_enery edeltb ", lines[3]);
        assertEquals("1 1 -15.768854 1.23E-02 ", lines[4]);
        // The whole printout is expected to be exactly 9 lines.
        assertEquals(9, lines.length);
    }
}
