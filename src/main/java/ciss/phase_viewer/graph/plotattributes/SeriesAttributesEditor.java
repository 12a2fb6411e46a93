/*
 * Edits the colour and point shape of one series in the parent's XY plot. plotChanged refills the
 * series combo with the dataset's series keys, and init then reads the renderer's paint and shape
 * for the selected series into the widgets. updateChart writes them back through setSeriesPaint
 * and setSeriesShape, using the combo index as the series index. A plot that is not an XYPlot
 * leaves the combo empty and updateChart returns false.
 */
package ciss.phase_viewer.graph.plotattributes;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.apache.log4j.Logger;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.util.ShapeUtilities;

/**
 * The colour and the point shape of one series of an XY plot.
 */
public class SeriesAttributesEditor extends PlotAttributesSubEditor {
	private Logger logger = Logger.getLogger( SeriesAttributesEditor.class
			.getName() );

	private XYPlot plot;
	private JComboBox seriesCombo;
	private JButton colorButton;
	private JComboBox shapeCombo;
	private Color color;
	/**
	 * The same standard shapes back the shape combo, so a combo index maps straight back to a
	 * renderer shape.
	 */
	private Shape[] shapes = DefaultDrawingSupplier.createStandardSeriesShapes();
	private boolean filling = false;

	public SeriesAttributesEditor(PlotAttributesEditor parent) {
		super( parent );
		setAttributeName( "series" );
		initGUI();
		// Runs after initGUI because it fills the widgets made there.
		plotChanged( parent.getPlot() );
	}

	protected void initGUI() {
		setLayout( new GridLayout( 3, 2, 4, 4 ) );
		seriesCombo = new JComboBox();
		colorButton = new JButton( " " );
		ShapeSample[] samples = new ShapeSample[shapes.length];
		for (int i = 0; i < shapes.length; i++) {
			// the swatch draws at the shape's own coordinates: move it to the middle of 80x18
			samples[i] = new ShapeSample( AffineTransform.getTranslateInstance( 40, 9 )
					.createTransformedShape( shapes[i] ) );
		}
		shapeCombo = new JComboBox( samples );
		shapeCombo.setRenderer( new ShapeSample( samples[0].getShape() ) );
		add( new JLabel( "series" ) );
		add( seriesCombo );
		add( new JLabel( "colour" ) );
		add( colorButton );
		add( new JLabel( "shape" ) );
		add( shapeCombo );
		seriesCombo.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!filling) {
					init();
				}
			}
		} );
		colorButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A cancelled chooser returns null and the colour is kept.
				Color c = JColorChooser.showDialog( SeriesAttributesEditor.this, "colour", color );
				if (c != null) {
					setColor( c );
				}
			}
		} );
	}

	/** shows the colour and shape of the selected series */
	protected void init() {
		int idx = seriesCombo.getSelectedIndex();
		if (plot == null || idx < 0) {
			return;
		}
		XYItemRenderer renderer = plot.getRenderer();
		Paint paint = renderer.getItemPaint( idx, 0 );
		// A paint that is not a plain Color, such as a gradient, is shown as black.
		setColor( paint instanceof Color ? (Color) paint : Color.black );
		Shape shape = renderer.getItemShape( idx, 0 );
		// A shape that matches none of the standard shapes leaves the combo's selection unchanged.
		for (int i = 0; i < shapes.length; i++) {
			if (ShapeUtilities.equal( shape, shapes[i] )) {
				shapeCombo.setSelectedIndex( i );
				break;
			}
		}
	}

	private void setColor(Color c) {
		color = c;
		colorButton.setBackground( c );
	}

	public boolean updateChart() {
		int idx = seriesCombo.getSelectedIndex();
		if (plot == null || idx < 0) {
			return false;
		}
		XYItemRenderer renderer = plot.getRenderer();
		renderer.setSeriesPaint( idx, color );
		// Writes the untranslated shape, not the one moved for the swatch.
		renderer.setSeriesShape( idx, shapes[shapeCombo.getSelectedIndex()] );
		return true;
	}

	public void plotChanged(Plot plot) {
		this.plot = (plot instanceof XYPlot) ? (XYPlot) plot : null;
		// Stops the combo's action events from calling init for each added key; init runs once
		// after the refill.
		filling = true;
		seriesCombo.removeAllItems();
		XYDataset data = this.plot != null ? this.plot.getDataset() : null;
		for (int i = 0; data != null && i < data.getSeriesCount(); i++) {
			seriesCombo.addItem( data.getSeriesKey( i ) );
		}
		filling = false;
		init();
	}

}
