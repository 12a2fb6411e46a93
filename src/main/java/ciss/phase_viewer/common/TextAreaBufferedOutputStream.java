/*
 * Buffers bytes on their way to a TextAreaOutputStream and, after each flush, moves the caret of
 * that stream's text area to the end.
 */
package ciss.phase_viewer.common;

import java.io.BufferedOutputStream;
import java.io.IOException;

import javax.swing.JTextArea;

import org.apache.log4j.Logger;

public class TextAreaBufferedOutputStream extends BufferedOutputStream{
    private Logger logger = Logger.getLogger(TextAreaBufferedOutputStream.class.getName());
    private JTextArea ta;
    public TextAreaBufferedOutputStream(TextAreaOutputStream tao){
	super(tao);
	ta = tao.getAssociatedTextArea();
    }
    /**
     * The caret moves only after the buffered bytes have been passed to the text area, so the view
     * lands on the newest text.
     */
    public synchronized void flush() throws IOException{
	super.flush();
	ta.setCaretPosition(ta.getText().length());
    }

}
