/*
 * Renders a Drawable into a one-page PDF with FreeHEP's PDFGraphics2D. The File variant opens a
 * stream, passes it to the stream variant, and closes it even when drawing throws. The page is
 * exactly width by height, with zero margins and no fitting, and the drawable paints into the
 * rectangle from the origin to that size.
 */
package ciss.phase_viewer.common;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.freehep.graphicsio.pdf.PDFGraphics2D;
import org.freehep.util.UserProperties;

public class PDFExporter{
    private static Logger logger = Logger.getLogger(PDFExporter.class.getName());
    
    /**
     * Only the static methods are used; no instance is made.
     */
    private PDFExporter(){}
    
    public static final void g2DtoPDF(Drawable draw, File file, int width, int height) throws IOException{
	OutputStream out = new FileOutputStream(file);
	try {
	    g2DtoPDF(draw, out, width, height);
	} finally {
	    out.close();
	}
    }
    
    public static final void g2DtoPDF(Drawable draw, OutputStream out, int width, int height) throws IOException{
	Dimension size = new Dimension(width, height);
	PDFGraphics2D pdfGenerator = new PDFGraphics2D(out, size);
	// one page of the drawable's own size
	UserProperties prop = new UserProperties();
	prop.setProperty(PDFGraphics2D.PAGE_SIZE, PDFGraphics2D.CUSTOM_PAGE_SIZE);
	prop.setProperty(PDFGraphics2D.CUSTOM_PAGE_SIZE, size);
	prop.setProperty(PDFGraphics2D.PAGE_MARGINS, new Insets(0, 0, 0, 0));
	prop.setProperty(PDFGraphics2D.FIT_TO_PAGE, false);
	pdfGenerator.setProperties(prop);
	// Drawing must happen between startExport and endExport, or the PDF is not written out
	// complete.
	pdfGenerator.startExport();
	draw.draw(pdfGenerator, new Rectangle2D.Double(0., 0., width, height));
	pdfGenerator.endExport();
	logger.debug("wrote PDF of " + width + "x" + height);
    }

}
