/*
 * Abstract Swing panel that edits one named plot attribute inside a PlotAttributesEditor, which it
 * keeps as its parent. Subclasses build their state and widgets, apply edits to the chart in
 * updateChart and refresh from a JFreeChart Plot in plotChanged.
 */
package ciss.phase_viewer.graph.plotattributes;

import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jfree.chart.plot.Plot;

public abstract class PlotAttributesSubEditor extends JPanel {
	private Logger logger = Logger.getLogger( PlotAttributesSubEditor.class
			.getName() );

    protected PlotAttributesEditor parent;
    private String attrName;

    public PlotAttributesSubEditor(PlotAttributesEditor parent) {
        super();
        this.parent = parent;
    }

    public void setAttributeName(String name) {
        attrName = name;
    }

    public String getAttributeName() {
        return attrName;
    }

    public PlotAttributesEditor getEditor() {
        return parent;
    }

    protected abstract void init();

    protected abstract void initGUI();

    public abstract boolean updateChart();

    public abstract void plotChanged(Plot plot);
}
