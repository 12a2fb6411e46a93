/*
 * FreeHEP export type that writes a Drawable as PDF through PDFExporter. The drawable is fixed at
 * construction. The component passed to an export call only supplies the width and height, and the
 * target, properties and text arguments are not used. The array variants pass on only the first
 * component, and a null component or a null or empty array writes nothing.
 */
package ciss.phase_viewer.graph.export;

import ciss.phase_viewer.common.Drawable;
import ciss.phase_viewer.common.PDFExporter;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.freehep.util.export.ExportFileType;

public class PDFExportFileType extends ExportFileType {

	private Logger logger = Logger.getLogger( PDFExportFileType.class
			.getName() );

	private Drawable drawable;

	public PDFExportFileType(Drawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public String[] getMIMETypes() {
		return new String[] { "pdf" };
	}

	@Override
	public String[] getExtensions() {
		return new String[] { "pdf", "PDF" };
	}

	@Override
	public String getDescription() {
		return "portable document format ";
	}

	@Override
	public void exportToFile(OutputStream outputStream, Component[] component,
			Component target, Properties properties, String text)	throws IOException {
		if( component==null || component.length==0 ) { return; }
		exportToFile( outputStream, component[0], target, properties, text );
	}

	@Override
	public void exportToFile(OutputStream outputStream, Component component,
			Component target, Properties properties, String text)
			throws IOException {
		if (component == null) {
			return;
		}
		// The size is the component's current bounds, so a component that has not yet been laid
		// out gives 0 by 0.
		int width = component.getWidth();
		int height = component.getHeight();
		PDFExporter.g2DtoPDF(drawable, outputStream,width, height);	
	}

	@Override
	public void exportToFile(File file,Component[] component, Component target, Properties properties,
			String text) throws IOException {
		if( component==null || component.length==0 ) { return; }
		exportToFile( file, component[0], target, properties, text );		
	}

	@Override
	public void exportToFile(File file,Component component, Component target, Properties properties,
			String text) throws IOException {
		if (component == null) {
			return;
		}
		int width = component.getWidth();
		int height = component.getHeight();
		PDFExporter.g2DtoPDF(drawable, file, width, height);
	}
	
}
