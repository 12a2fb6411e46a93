/*
 * Parses the bundled sample output once for the class and builds its plot window on the event
 * thread, keeping it in a static field shared by all tests. The tests read the dataset back from
 * the chart panel found inside the window, and export the window to SVG and PDF. They check that
 * the SVG is well-formed XML containing path elements, and that the PDF's page size matches the
 * window.
 */
package ciss.phase_viewer.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ciss.phase_viewer.common.Output000ParserInterface;
import ciss.phase_viewer.graph.export.PDFExportFileType;
import ciss.phase_viewer.graph.export.SVGExportFileType;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/** I2: the plot window built from the sample output, and its SVG and PDF exports. */
public class MainPanelTest {

    /**
     * Shared by all tests, so it must be assigned in plotSample before any test runs.
     */
    private static MainPanel graph;

    @BeforeClass
    public static void plotSample() throws Exception {
        final String file = new File(MainPanelTest.class.getResource("/ciss/phase_viewer/common/output000").toURI()).getPath();
        // The parser creates Swing components, so it runs on the event thread, and invokeAndWait
        // blocks until graph is set.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Output000ParserInterface parser = new Output000ParserInterface(file);
                parser.parseOutput();
                parser.createMainPanel();
                graph = parser.getGraph();
            }
        });
    }

    @Test
    public void plotsTotalEnergyAgainstElectronicIteration() {
        assertTrue(graph.isVisible());
        XYDataset data = chartPanel(graph.getContentPane()).getChart().getXYPlot().getDataset();
        assertEquals(1, data.getSeriesCount());
        assertEquals("total_enery", data.getSeriesKey(0));
        assertEquals(5, data.getItemCount(0));
        // The fifth point lies at electronic iteration 5 with total energy -15.812001, matching
        // the last energy row that the parser reads from the same sample.
        assertEquals(5.0, data.getXValue(0, 4), 0);
        assertEquals(-15.812001, data.getYValue(0, 4), 1e-9);
    }

    private static ChartPanel chartPanel(Container c) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component k = c.getComponent(i);
            // The search is depth-first and returns the first ChartPanel found, or null if the
            // window holds none.
            ChartPanel p = k instanceof ChartPanel ? (ChartPanel) k : k instanceof Container ? chartPanel((Container) k) : null;
            if (p != null) return p;
        }
        return null;
    }

    @Test
    public void exportsSvg() throws Exception {
        File svg = File.createTempFile("graph", ".svg");
        svg.deleteOnExit();
        // The export goes to a temporary file that the JVM removes on exit.
        new SVGExportFileType(graph).exportToFile(svg, graph, null, new Properties(), "test");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // no fetching of the SVG DTD (no network in tests)
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = factory.newDocumentBuilder().parse(svg);
        assertEquals("svg", doc.getDocumentElement().getNodeName());
        // At least one path element shows that drawn content reached the file.
        assertTrue(doc.getElementsByTagName("path").getLength() > 0);
    }

    @Test
    public void exportsPdfOfThePlotSize() throws Exception {
        PDFExportFileType type = new PDFExportFileType(graph);
        assertTrue(type.fileHasValidExtension(new File("graph.pdf")));
        File pdf = File.createTempFile("graph", ".pdf");
        pdf.deleteOnExit();
        type.exportToFile(pdf, graph, null, new Properties(), "test");
        // ISO-8859-1 maps every byte to exactly one character, so the binary PDF can be searched
        // as text without decoding errors.
        String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("%PDF-"));
        assertTrue(text.trim().endsWith("%%EOF"));
        // The page box must equal the window size with two decimals. For example, a 600 x 400
        // window gives "/MediaBox [0.0000 0.0000 600.00 400.00]".
        assertTrue(text.contains("/MediaBox [0.0000 0.0000 " + graph.getWidth() + ".00 " + graph.getHeight() + ".00]"));
    }
}
