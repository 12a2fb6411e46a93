/*
 * FreeHEP export type that renders a Drawable as SVG through SVGExporter, to either a file or a
 * stream. The drawable is set once in the constructor. Each export call takes only the width and
 * height from the component and ignores the target, properties and text. The array overloads
 * forward just the first element, and a null component or a null or empty array returns without
 * writing.
 */
package ciss.phase_viewer.graph.export;

import ciss.phase_viewer.common.Drawable;
import ciss.phase_viewer.common.SVGExporter;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.freehep.util.export.ExportFileType;

public class SVGExportFileType extends ExportFileType {

	private Logger logger = Logger.getLogger( SVGExportFileType.class
			.getName() );

	private Drawable drawable;

	public SVGExportFileType(Drawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public String[] getMIMETypes() {
		return new String[] { "svg" };
	}

	@Override
	public String[] getExtensions() {
		return new String[] { "svg", "SVG" };
	}

	@Override
	public String getDescription() {
		return "scalable vector graphics ";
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
		// These dimensions come from the component's current bounds, so a component that is not
		// yet laid out yields a 0 by 0 image.
		int width = component.getWidth();
		int height = component.getHeight();
		SVGExporter.g2DtoSVG(drawable, file, width, height);
	}

	@Override
	public void exportToFile(OutputStream outputStream, Component[] component,
			Component target, Properties properties, String text)
			throws IOException {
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
		int width = component.getWidth();
		int height = component.getHeight();
		SVGExporter.g2DtoSVG(drawable, outputStream, width, height);	
	}
	
}
