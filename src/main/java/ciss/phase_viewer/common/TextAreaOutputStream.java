package ciss.phase_viewer.common;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * This class redirects streams to text areas.
 */
public class TextAreaOutputStream extends OutputStream{
    private Logger logger = Logger.getLogger(TextAreaOutputStream.class.getName());
    private JTextArea textArea;

    public TextAreaOutputStream(JTextArea textArea){
        this.textArea = textArea;
	// Starting at once and every second after, the caret is moved to the end so the view follows
	// appended text. The timer's thread is a daemon, so it does not keep the program running.
	Timer timer = new Timer(true);
	timer.schedule(new CaretTask(), 0, 1000);
    }
    
    public void write(int b) throws IOException{
        // Each byte is appended as one char with value 0 to 255.
        textArea.append( String.valueOf((char) b) );
    }

    public JTextArea getAssociatedTextArea(){
	return textArea;
    }
    
    
    class CaretTask extends TimerTask{
	public void run(){
	    SwingUtilities.invokeLater(new Runnable(){
		    public void run(){
			textArea.setCaretPosition(textArea.getText().length());
		    }
		});
	}
    }
}
