/*
 * Lets SimpleMonitor follow a project's output file by naming that file and turning the lines it
 * hands to doGraph into points of one total-energy series. On the first call with graphing on, the
 * chart frame is built around that series. Later calls only add points, and the chart shows them
 * because it wraps the same series.
 */
package ciss.phase_viewer.file;

import ciss.phase_viewer.graph.XYData;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;

import java.awt.Dimension;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Follows the calculation program's output file (F_OUT, e.g. output000) of a project and plots
 * its total energy ("TOTAL ENERGY FOR n -TH ITER= E") against the electronic iteration.
 */
public class PhaseMonitor extends SimpleMonitor {
    private Logger logger = Logger.getLogger(PhaseMonitor.class.getName());

    public static final String OUTPUT = "F_OUT";

    public PhaseMonitor(ProjectInfo projectInfo) {
        super(projectInfo);
    }

    public ChaseFile getChaseFile() {
        return projectInfo.getChaseFileManager().getFile(OUTPUT);
    }

    protected String getFileToMonitor() {
        ChaseFile file = getChaseFile();
        // When the default name is a pattern, the pattern itself is returned rather than a
        // concrete name; otherwise getFileName gives the file name or, if that is empty, the
        // default name.
        return file.getDefaultName().hasRegExp() ? file.getDefaultName().getValue() : file.getFileName();
    }

    protected void doGraph(String[] lines) {
        // Made once, so each later batch of lines adds to the same series.
        if (xyData == null) {
            xyData = new XYData[] {new XYData("total energy")};
        }
        for (int i = 0; i < lines.length; i++) {
            int ind = lines[i].indexOf("TOTAL ENERGY FOR");
            int iter = lines[i].indexOf("ITER=");
            // A line needs both markers; any other output line is skipped.
            if (ind < 0 || iter < 0) continue;
            // The +5 skips "ITER=". For "TOTAL ENERGY FOR 3 -TH ITER= -15.2", the first token is
            // "-15.2".
            StringTokenizer st = new StringTokenizer(lines[i].substring(iter + 5));
            if (!st.hasMoreTokens()) continue;
            try {
                double energy = Double.parseDouble(st.nextToken());
                // x is the n of "TOTAL ENERGY FOR n -TH ITER"; a tail -f starts past the first ones
                int n = Integer.parseInt(new StringTokenizer(lines[i].substring(ind + 16)).nextToken());
                // In the example line, the +16 skips "TOTAL ENERGY FOR", so n is 3 and the point
                // is (3, -15.2).
                xyData[0].add(n, energy);
            } catch (NumberFormatException nfe) {
                // A token that is not a number drops only this line; the rest of the batch is
                // still read.
                logger.debug("not an energy: " + lines[i]);
            }
        }
        // The null check keeps this to one frame per monitor.
        if (graph && graphPanel == null) {
            XYSeriesCollection dataset = new XYSeriesCollection(xyData[0].getSeries());
            JFreeChart chart = ChartFactory.createXYLineChart(projectInfo.getProjectName(), "iteration",
                "total energy", dataset, PlotOrientation.VERTICAL, false, true, false);
            chart.addProgressListener(this);
            ((NumberAxis) chart.getXYPlot().getRangeAxis()).setAutoRangeIncludesZero(false);
            graphPanel = new InternalFrameChase("monitor: " + projectInfo.getProjectName(), true, true, true,
                true, new Dimension(450, 350));
            graphPanel.addInternalFrameListener(this);
            graphPanel.getContentPane().add(new ChartPanel(chart));
        }
    }
}
