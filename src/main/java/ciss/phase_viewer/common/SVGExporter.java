/*
 * Renders a Drawable into an SVG document with Batik's SVGGraphics2D and streams it out as UTF-8
 * text. The file overload only opens and closes the stream around the stream overload.
 */
package ciss.phase_viewer.common;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.log4j.Logger;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public class SVGExporter{
    private static Logger logger = Logger.getLogger(SVGExporter.class.getName());
    
    private SVGExporter(){}
    
    /**
     * The try-with-resources block closes the file stream even if drawing fails. The stream
     * overload leaves closing to its caller.
     */
    public static final void g2DtoSVG(Drawable draw, File file, int width, int height) throws IOException{
	try(FileOutputStream out = new FileOutputStream(file)){
	    g2DtoSVG(draw, out, width, height);
	}
	 
    }
    
    public static final void g2DtoSVG(Drawable draw, OutputStream out, int width, int height) throws IOException{
	// Get a DOMImplementation and create an XML document
	DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
	Document document = domImpl.createDocument(null, "svg", null);
	
	// Create an instance of the SVG Generator
	SVGGraphics2D svgGenerator = new SVGGraphics2D(document);
	// Coordinates in the output are written with six significant digits.
	svgGenerator.getGeneratorContext().setPrecision(6);
	
	// The Drawable is given bounds from 0,0 to width by height.
	draw.draw(svgGenerator, new Rectangle2D.Double(0., 0., width, height));
	
	// Finally, stream out SVG to the given stream using
	// UTF-8 encoding.
	Writer writer = new OutputStreamWriter(out, "UTF-8");
	// The second argument, true, makes Batik write styles as CSS style attributes.
	svgGenerator.stream(writer, true);
    }

}
