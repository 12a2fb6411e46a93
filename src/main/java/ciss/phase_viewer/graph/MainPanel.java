/*
 * Turns parsed output tables into an interactive plot. The setters only store parallel vectors
 * indexed by table, and loadData_AUTO must run after all of them: it builds a DataSet, column
 * names and an identifier count per table, then selects table 0. selectDataSet refills the column
 * widgets and picks default axes, and updateChart rebuilds the whole chart from the current table
 * and the selected columns. The updating flag keeps widget listeners from redrawing while the code
 * itself changes the widgets, so each change ends in exactly one updateChart.
 */
package ciss.phase_viewer.graph;

import ciss.phase_viewer.common.Drawable;
import ciss.phase_viewer.graph.dataset.DataSet;
import ciss.phase_viewer.graph.dataset.DataSetElement;
import ciss.phase_viewer.graph.export.PDFExportFileType;
import ciss.phase_viewer.graph.export.SVGExportFileType;
import ciss.phase_viewer.graph.plotattributes.PlotAttributesEditor;
import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.freehep.util.export.ExportDialog;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * The plot window: the tables handed over by an OutputParserInterface (one entry per table in each
 * of the vectors), one of them plotted at a time with JFreeChart, y columns against an x column.
 * Rows are grouped into one series per value of a non-numeric identifier column (e.g. the name of
 * a subroutine).
 */
public class MainPanel extends InternalFrameChase implements Drawable {

	private Logger logger = Logger.getLogger( MainPanel.class.getName() );

	/** lines through the points (any other mode: points only) */
	public static final int MODE_LINES = 1;

	/**
	 * Only MODE_LINES draws lines; any other value draws points only.
	 */
	private int mode = MODE_LINES;

	private Vector vfilename;
	private Vector vdirectory;
	private Vector vdata;
	private Vector vnumRows;
	private Vector vnumCols;
	private Vector vnumIdent;
	private Vector vcolName;
	private Vector vheader;

	/**
	 * Parallel arrays indexed by table number, filled by loadData_AUTO; current stays -1 until a
	 * table is selected, which blocks updateChart.
	 */
	private DataSet[] dataSets;
	private String[][] colNames;
	private int[] numIdents;
	private int current = -1;

	private JComboBox dataCombo = new JComboBox();
	private JComboBox xCombo = new JComboBox();
	private JList yList = new JList();
	private JFreeChart chart;
	private ChartPanel chartPanel = new ChartPanel( null );
	private PlotAttributesEditor attributesEditor;
	/**
	 * True while the code fills or selects widgets, so their listeners do nothing.
	 */
	private boolean updating = false;

	public MainPanel() {
		super();
		setTitle( "graph" );
		setSize( new Dimension( 720, 480 ) );
		// Several y columns can be selected and are plotted together in one chart.
		yList.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		yList.setVisibleRowCount( 6 );

		JPanel columns = new JPanel( new BorderLayout() );
		JPanel top = new JPanel( new BorderLayout() );
		top.add( new JLabel( "data" ), BorderLayout.NORTH );
		top.add( dataCombo, BorderLayout.CENTER );
		JPanel xpanel = new JPanel( new BorderLayout() );
		xpanel.add( new JLabel( "x" ), BorderLayout.NORTH );
		xpanel.add( xCombo, BorderLayout.CENTER );
		top.add( xpanel, BorderLayout.SOUTH );
		columns.add( top, BorderLayout.NORTH );
		JPanel ypanel = new JPanel( new BorderLayout() );
		ypanel.add( new JLabel( "y" ), BorderLayout.NORTH );
		ypanel.add( new JScrollPane( yList ), BorderLayout.CENTER );
		columns.add( ypanel, BorderLayout.CENTER );

		JPanel buttons = new JPanel();
		JButton attr = new JButton( "attributes" );
		JButton export = new JButton( "export" );
		buttons.add( attr );
		buttons.add( export );
		columns.add( buttons, BorderLayout.SOUTH );

		getContentPane().add( columns, BorderLayout.WEST );
		getContentPane().add( chartPanel, BorderLayout.CENTER );

		dataCombo.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!updating) {
					selectDataSet( dataCombo.getSelectedIndex() );
				}
			}
		} );
		xCombo.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!updating) {
					updateChart();
				}
			}
		} );
		yList.addListSelectionListener( new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events of a drag selection and redraws once it ends.
				if (!updating && !e.getValueIsAdjusting()) {
					updateChart();
				}
			}
		} );
		attr.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showAttributesEditor();
			}
		} );
		export.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				export();
			}
		} );
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setvFileName(Vector vfilename) {
		this.vfilename = vfilename;
	}

	public void setvDirectory(Vector vdirectory) {
		this.vdirectory = vdirectory;
	}

	public void setvData(Vector vdata) {
		this.vdata = vdata;
	}

	public void setvNumRows(Vector vnumRows) {
		this.vnumRows = vnumRows;
	}

	public void setvNumCols(Vector vnumCols) {
		this.vnumCols = vnumCols;
	}

	public void setvNumIdent(Vector vnumIdent) {
		this.vnumIdent = vnumIdent;
	}

	public void setvColName(Vector vcolName) {
		this.vcolName = vcolName;
	}

	public void setvHeader(Vector vheader) {
		this.vheader = vheader;
	}

	/**
	 * Builds one DataSet per table from the vectors, plots the first one with the x and y
	 * columns chosen automatically, and shows the window.
	 */
	public void loadData_AUTO() {
		// vdata decides the table count; vnumRows, vnumCols, vnumIdent, vheader, vfilename and
		// vdirectory need at least as many entries, or get(i) throws, while vcolName may be
		// shorter.
		int n = vdata.size();
		dataSets = new DataSet[n];
		colNames = new String[n][];
		numIdents = new int[n];
		for (int i = 0; i < n; i++) {
			int numRows = ((Integer) vnumRows.get( i )).intValue();
			int numCols = ((Integer) vnumCols.get( i )).intValue();
			numIdents[i] = ((Integer) vnumIdent.get( i )).intValue();
			Vector names = (i < vcolName.size()) ? (Vector) vcolName.get( i ) : new Vector();
			colNames[i] = new String[numCols];
			for (int j = 0; j < numCols; j++) {
				// Missing names are numbered from 1: with numCols 3 and one name "E" the columns
				// become "E", "column 2", "column 3".
				colNames[i][j] = (j < names.size()) ? names.get( j ).toString() : "column " + (j + 1);
			}
			// Only the first header line is kept, without a leading "#": "# energy\nsecond line"
			// becomes "energy", so the set is named "energy (out.dat)" for file out.dat.
			String header = vheader.get( i ).toString().trim();
			int cr = header.indexOf( '\n' );
			if (cr >= 0) {
				header = header.substring( 0, cr ).trim();
			}
			if (header.startsWith( "#" )) {
				header = header.substring( 1 ).trim();
			}
			DataSet ds = new DataSet( header + " (" + vfilename.get( i ) + ")" );
			ds.setFileName( vdirectory.get( i ) + File.separator + vfilename.get( i ) );
			Vector rows = (Vector) vdata.get( i );
			// Stops at numRows or at the real row count, whichever is smaller.
			for (int r = 0; r < numRows && r < rows.size(); r++) {
				Vector row = (Vector) rows.get( r );
				String[] cells = new String[row.size()];
				row.copyInto( cells );
				// The identifier joins the first numIdents cells with spaces: with 2 identifiers
				// and cells "sub", "3", "1.5" it is "sub 3".
				StringBuffer ident = new StringBuffer();
				for (int j = 0; j < numIdents[i] && j < cells.length; j++) {
					ident.append( j == 0 ? "" : " " ).append( cells[j] );
				}
				ds.addData( cells, ident.toString() );
			}
			dataSets[i] = ds;
		}
		// Adding combo items can fire action events; the flag stops them from selecting a table
		// before all are added.
		updating = true;
		dataCombo.removeAllItems();
		for (int i = 0; i < n; i++) {
			dataCombo.addItem( dataSets[i] );
		}
		updating = false;
		selectDataSet( 0 );
		setVisible( true );
	}

	/**
	 * Shows the columns of table i. The x column is the first identifier column whose values
	 * differ from row to row (else the first column); the y column is the first numeric column
	 * after the identifiers.
	 */
	private void selectDataSet(int i) {
		// Out-of-range or pre-load calls (an empty combo reports -1) do nothing.
		if (i < 0 || dataSets == null || i >= dataSets.length) {
			return;
		}
		current = i;
		updating = true;
		dataCombo.setSelectedIndex( i );
		xCombo.removeAllItems();
		for (int j = 0; j < colNames[i].length; j++) {
			xCombo.addItem( colNames[i][j] );
		}
		yList.setListData( colNames[i] );
		DataSetElement[] rows = dataSets[i].getData();
		int x = 0;
		// x is the first identifier column that is both numeric and has no repeated value; with
		// identifiers name and iteration holding 1, 2, 3, x is 1, and without such a column it
		// stays 0.
		for (int j = 0; j < numIdents[i] && rows != null; j++) {
			if (isNumeric( rows, j ) && isDistinct( rows, j )) {
				x = j;
				break;
			}
		}
		int y = -1;
		for (int j = numIdents[i]; j < colNames[i].length && rows != null; j++) {
			if (isNumeric( rows, j )) {
				y = j;
				break;
			}
		}
		// An empty column list has no index 0 to select.
		if (colNames[i].length > 0) {
			xCombo.setSelectedIndex( x );
		}
		if (y >= 0) {
			yList.setSelectedIndex( y );
		}
		updating = false;
		updateChart();
	}

	/** true if every row of the table has a number in column j */
	private boolean isNumeric(DataSetElement[] rows, int j) {
		// Rows too short for column j are skipped; count > 0 means a column present in no row, or
		// an empty table, is not numeric.
		int count = 0;
		for (int r = 0; r < rows.length; r++) {
			String[] cells = rows[r].getData();
			if (cells.length > j) {
				if (Double.isNaN( toDouble( cells[j] ) )) {
					return false;
				}
				count++;
			}
		}
		return count > 0;
	}

	private boolean isDistinct(DataSetElement[] rows, int j) {
		// Compares the cell text, so "1" and "1.0" count as different values.
		java.util.HashSet seen = new java.util.HashSet();
		for (int r = 0; r < rows.length; r++) {
			String[] cells = rows[r].getData();
			if (cells.length > j && !seen.add( cells[j] )) {
				return false;
			}
		}
		return true;
	}

	private static double toDouble(String str) {
		try {
			// Accepts Fortran-style exponents: "1.5D+02" becomes "1.5E+02", that is 150.0;
			// anything unparsable yields NaN, which callers treat as not a number.
			return Double.parseDouble( str.replace( 'D', 'E' ).replace( 'd', 'E' ) );
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/**
	 * Plots the selected y columns of the current table against the x column. Rows whose x or y
	 * is not a number are left out.
	 */
	private void updateChart() {
		if (current < 0) {
			return;
		}
		int x = xCombo.getSelectedIndex();
		int[] ys = yList.getSelectedIndices();
		DataSetElement[] rows = dataSets[current].getData();
		XYSeriesCollection collection = new XYSeriesCollection();
		StringBuffer yLabel = new StringBuffer();
		for (int k = 0; k < ys.length; k++) {
			int y = ys[k];
			yLabel.append( k == 0 ? "" : ", " ).append( colNames[current][y] );
			// Rows are grouped by series name in order of first appearance, so series order
			// follows the data.
			LinkedHashMap series = new LinkedHashMap();
			for (int r = 0; rows != null && x >= 0 && r < rows.length; r++) {
				String[] cells = rows[r].getData();
				if (cells.length <= x || cells.length <= y) {
					continue;
				}
				double xv = toDouble( cells[x] );
				double yv = toDouble( cells[y] );
				if (Double.isNaN( xv ) || Double.isNaN( yv )) {
					continue;
				}
				// The name is the y column plus the row's group, e.g. "E" and " sub_a" give "E
				// sub_a", so each group value gets its own series.
				String key = colNames[current][y] + getGroup( cells );
				XYSeries s = (XYSeries) series.get( key );
				if (s == null) {
					// Auto-sort off keeps the points in row order, which lines are drawn in;
					// duplicate x values are allowed.
					s = new XYSeries( key, false, true );
					series.put( key, s );
				}
				s.add( xv, yv );
			}
			java.util.Iterator it = series.values().iterator();
			while (it.hasNext()) {
				collection.addSeries( (XYSeries) it.next() );
			}
		}
		String xLabel = x >= 0 ? colNames[current][x] : "";
		chart = ChartFactory.createXYLineChart( dataSets[current].getName(), xLabel,
				yLabel.toString(), collection, PlotOrientation.VERTICAL, true, true, false );
		XYPlot plot = chart.getXYPlot();
		// Points are always shown; only MODE_LINES adds the connecting lines.
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer( mode == MODE_LINES, true );
		plot.setRenderer( renderer );
		((NumberAxis) plot.getRangeAxis()).setAutoRangeIncludesZero( false );
		((NumberAxis) plot.getDomainAxis()).setAutoRangeIncludesZero( false );
		// The chart is replaced on every update, so an open attributes editor must be handed the
		// new plot or it would edit the old one.
		chartPanel.setChart( chart );
		if (attributesEditor != null) {
			attributesEditor.plotChanged( plot );
		}
	}

	/** the values of the non-numeric identifier columns of a row, which split the series */
	private String getGroup(String[] cells) {
		StringBuffer group = new StringBuffer();
		// Numeric identifier columns are skipped: cells "sub_a", "3" give " sub_a"; the leading
		// space separates it from the column name.
		for (int j = 0; j < numIdents[current] && j < cells.length; j++) {
			if (Double.isNaN( toDouble( cells[j] ) )) {
				group.append( " " ).append( cells[j] );
			}
		}
		return group.toString();
	}

	private void showAttributesEditor() {
		if (chart == null) {
			return;
		}
		// A closed editor is replaced; an open one is reused with the current plot.
		if (attributesEditor == null || attributesEditor.isClosed()) {
			attributesEditor = new PlotAttributesEditor( chart );
		} else {
			attributesEditor.plotChanged( chart.getPlot() );
			attributesEditor.selected();
		}
	}

	/** the FreeHEP export dialog with the SVG and PDF types; the size is the chart's */
	private void export() {
		if (chart == null) {
			return;
		}
		// only the types added below: FreeHEP's own registry of all types fails on Java 9+
		ExportDialog exportD = new ExportDialog( null, false );
		// Sets the default save path to "graph" in the current table's directory.
		if (current >= 0 && vdirectory != null) {
			Properties prop = new Properties();
			prop.setProperty( "org.freehep.util.export.ExportDialog.SaveAsFile",
					vdirectory.get( current ) + File.separator + "graph" );
			exportD.setUserProperties( prop );
		}
		exportD.addExportFileType( new SVGExportFileType( this ) );
		exportD.addExportFileType( new PDFExportFileType( this ) );
		exportD.showExportDialog( this, "export graph as ...", chartPanel, "graph" );
	}

	/**
	 * Drawable hook: paints the current chart into the given bounds, and nothing before a chart
	 * exists.
	 */
	public void draw(Graphics2D g, Rectangle2D bounds) {
		if (chart != null) {
			chart.draw( g, bounds );
		}
	}

}
