package ciss.phase_viewer.inputinterface.filestate;

import java.util.EventListener;

import org.apache.log4j.Logger;

/**
 * A change event object that would be thrown whenever files within the inputInterface
 * are created, removed, or modified.
 */

public class FileStateChangeEvent implements EventListener {

    private Logger logger = Logger.getLogger( FileStateChangeEvent.class.getName() );

    private FileState[] files;

    /**
     * Wraps one state in a one-element array so getFileStates always returns an array.
     */
    public FileStateChangeEvent(FileState file){
        files = new FileState[]{file};
        
    }
    
    public FileStateChangeEvent(FileState[] files){
        this.files = files;
    }
    
    /**
     * Returns the internal array itself, not a copy.
     */
    public FileState[] getFileStates(){
        return files;
    }
    
    public String toString(){
        String ret = "";
        for(int i = 0; i < files.length; i++)
            ret = ret + files[i].toString() + System.getProperty("line.separator");
        
        return ret;
    }
}
