/*
 * Pairs a File with one of the FILE_* state codes for file-change events; when the constructor is
 * given no code, the state stays FILE_NO_CHANGE.
 */
package ciss.phase_viewer.inputinterface.filestate;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Object that contains information and a state about a file.
 */

public class FileState {
    
    public static int FILE_NO_CHANGE = 0;
    public static int FILE_CREATED = 1;
    public static int FILE_REMOVED = 2;
    public static int FILE_MODIFIED = 3;
    
    private Logger logger = Logger.getLogger(FileState.class.getName());
    
    private int fileState = FILE_NO_CHANGE;
    
    private File file;
    
    public FileState(File file){
        this.file = file;
    }
    
    public FileState(File file, int fileState){
        this.file = file;
        this.fileState = fileState;
    }
    
    public int getFileState(){
        return fileState;
    }
    
    public File getFile(){
        return file;
    }
    
    /**
     * Reads the time from the file system on each call, not from when this object was made.
     */
    public long lastModified(){
        return file.lastModified();
    }

    /**
     * Equality looks only at the File, so two states for the same path are equal whatever their
     * codes.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof FileState))
            return false;
        
        FileState state = (FileState)obj;
        
        return state.getFile().equals(file);
    }
    
    /**
     * FILE_NO_CHANGE, or any other code, adds no state text.
     */
    public String toString(){
        String ret = "file : " + file.getAbsolutePath();
        
        if(fileState == FileState.FILE_REMOVED)
            ret = ret + " state: removed";
        if(fileState == FileState.FILE_CREATED)
            ret = ret + " state: created";
        if(fileState == FileState.FILE_MODIFIED)
            ret = ret + " state: modified";
        
        return ret;
    }
}
