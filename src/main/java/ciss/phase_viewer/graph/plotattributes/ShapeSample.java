/*
 * Swing component that paints one Shape with antialiasing and also acts as a list cell renderer,
 * so a single instance can draw every row of a list of shapes.
 */
package ciss.phase_viewer.graph.plotattributes;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.apache.log4j.Logger;

public class ShapeSample extends JComponent implements ListCellRenderer {

	private Logger logger = Logger.getLogger( ShapeSample.class
			.getName() );

	private Shape shape;
	private Dimension preferredSize;

	public ShapeSample(Shape shape) {
		this.shape = shape;
		preferredSize = new Dimension( 80, 18 );
	}

	public Shape getShape() {
		return shape;
	}

	public void setShape(Shape shape) {
		this.shape = shape;
		repaint();
	}

	public Dimension getPreferredSize() {
		return preferredSize;
	}

	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON );
		g2.draw( shape );
		g2.fill( shape );
	}

	/**
	 * The same instance is reused for every row. It takes the shape of a ShapeSample value and
	 * otherwise keeps the shape it was given last. Selection and focus are not drawn.
	 */
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		if (value instanceof ShapeSample) {
			ShapeSample in = (ShapeSample) value;
			setShape( in.getShape() );
		}
		return this;
	}

}
