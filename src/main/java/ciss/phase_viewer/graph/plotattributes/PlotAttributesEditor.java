/*
 * Collects sub-editors as tabs of one window around a chart's plot. Each sub-editor is stored in
 * the vector and added as a tab in the same call, so both stay in the same order. "apply" asks
 * every sub-editor to write into the plot, and plotChanged hands a replacement plot to them all.
 */
package ciss.phase_viewer.graph.plotattributes;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.Plot;

/**
 * The attribute window of a chart: one tab per sub-editor. "apply" lets each sub-editor write its
 * attributes into the chart; a new plot of the chart is handed to every sub-editor.
 */
public class PlotAttributesEditor extends InternalFrameChase {
	private Logger logger = Logger.getLogger( PlotAttributesEditor.class
			.getName() );

	private Plot plot;
	private Vector subEditors = new Vector();
	private JTabbedPane tabs = new JTabbedPane();

	public PlotAttributesEditor(JFreeChart chart) {
		super( "plot attributes", true, true, false, true, new Dimension( 380, 240 ) );
		// Must be set before the sub-editor is made, since its constructor reads getPlot().
		this.plot = chart.getPlot();
		addSubEditor( new SeriesAttributesEditor( this ) );

		JPanel buttons = new JPanel();
		JButton apply = new JButton( "apply" );
		JButton close = new JButton( "close" );
		buttons.add( apply );
		buttons.add( close );
		getContentPane().add( tabs, BorderLayout.CENTER );
		getContentPane().add( buttons, BorderLayout.SOUTH );
		apply.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateChart();
			}
		} );
		close.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		} );
	}

	private void addSubEditor(PlotAttributesSubEditor sub) {
		subEditors.addElement( sub );
		tabs.addTab( sub.getAttributeName(), sub );
	}

	public Plot getPlot() {
		return plot;
	}

	/** asks each sub-editor to write its attributes into the plot */
	public boolean updateChart() {
		boolean updated = true;
		for (int i = 0; i < subEditors.size(); i++) {
			// The non-short-circuit &= runs every sub-editor even after one fails; the result is
			// true only if all succeed.
			updated &= ((PlotAttributesSubEditor) subEditors.get( i )).updateChart();
		}
		return updated;
	}

	public void plotChanged(Plot plot) {
		this.plot = plot;
		for (int i = 0; i < subEditors.size(); i++) {
			((PlotAttributesSubEditor) subEditors.get( i )).plotChanged( plot );
		}
	}

}
