/*
 * Polls one directory on a java.util.Timer and reports which files whose names match any of the
 * filter regexes were created, modified or removed since the previous poll. The constructor takes
 * a first snapshot of matching files and their modified times. The timer starts with the first
 * listener, and each tick compares a new listing to the snapshot, replaces it, and, when anything
 * differs, sends one FileStateChangeEvent to every listener. A lock file in the directory, made by
 * generateLockFile and removed by removeLockFile, silences notification while the snapshot keeps
 * advancing, so changes made while locked are never reported.
 */
package ciss.phase_viewer.inputinterface.filestate;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Watches the files within a directory for modification, creation and deletion.
 */

public class FileStateObserver {

    private Logger logger = Logger.getLogger( FileStateObserver.class.getName( ) );
    // this is time in milliseconds
    private long period = 20; 
    
    /**
     * Directory path as given; the lock file path is built from it by plain string joining.
     */
    private String dir;

    /**
     * Regexes are matched with String.matches, so each must cover the whole file name, not just
     * part of it.
     */
    private String[] filters;

    /**
     * Snapshot from the last poll; null when no matching file existed, which makes the next
     * non-empty listing report every file as created.
     */
    private File[] previousFiles;

    /**
     * Modified times aligned by index with previousFiles; updatePreviousLastModified must run
     * after each change to previousFiles to keep the two in step.
     */
    private long[] previousLastModified;

    private static String LOCK_FILE = "__LOCK__";
    
    /**
     * Returns true when the directory exists, whether the lock file was just created or already
     * present; returns false only for a non-directory or an IOException.
     */
    public static boolean generateLockFile(File dir){
        if(!dir.isDirectory())
            return false;
        
        File lock = new File(dir.getAbsolutePath() + System.getProperty("file.separator") + LOCK_FILE );
        try {
            lock.createNewFile();
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Returns true for any directory, even when the delete fails or no lock existed.
     */
    public static boolean removeLockFile(File dir){
        if(!dir.isDirectory())
            return false;
        
        File lock = new File(dir.getAbsolutePath() + System.getProperty("file.separator") + LOCK_FILE );
        lock.delete();
        return true;
    }
    
    private boolean isLocked( ) {
        return new File( dir + System.getProperty( "file.separator" ) + LOCK_FILE ).exists( );
    }

    public FileStateObserver(String dir, String[] filters) {
        this.dir = dir;
        this.filters = filters;
        init( );
    }

    /**
     * Period in milliseconds between polls; the snapshot is already taken when it is set, and it
     * only affects a timer started later by addFileStateListener.
     */
    public FileStateObserver(String dir, String[] filters,long period) {
        this(dir,filters);
        this.period = period;
    }
    
    /**
     * initialize the directory and files
     */
    private void init( ) {
    	
    	logger.debug("initializing FileStateObserver...");
    	
        // first return the array of files
        File[] list = new File( dir ).listFiles( );
        // if the list is null or zero length, we're done.
        if ( list == null || list.length == 0 ) {
            return;
        }

        // filter the list of files here
        Vector vec = new Vector( );

        // A name that matches several filters is added once per match.
        for (int i = 0; i < list.length; i++) {
            for (int j = 0; j < filters.length; j++) {
                if ( list[i].getName( ).matches( filters[j] ) ) {
                    vec.addElement( list[i] );
                }
            }
        }

        // if the filtered list has no elements
        if ( vec.size( ) == 0 ) {
            return;
        }
       
        // now set the files and last modified dates
        previousFiles = new File[vec.size( )];
        vec.copyInto( previousFiles );

        updatePreviousLastModified( );
    }

    private void updatePreviousLastModified( ) {

        if ( previousFiles == null || previousFiles.length == 0 ) {
            previousLastModified = null;
            return;
        }

        previousLastModified = new long[previousFiles.length];
        for (int i = 0; i < previousFiles.length; i++) {
            previousLastModified[i] = previousFiles[i].lastModified( );
        }

    }

    private Vector listeners = null;

    /**
     * Only the first listener starts the timer, which polls at once and then every period; the
     * task runs on the Timer's own thread, so listeners are called there, and no method here
     * cancels it.
     */
    public void addFileStateListener( FileStateListener listener ) {
        if ( listeners == null ) {
            // initialize the Vector
            listeners = new Vector( );
            listeners.addElement( listener );

            // start watching the directory

            Timer timer = new Timer( );
            timer.schedule( new FileTimerTask( ), 0, period );
        } else {
            listeners.addElement( listener );
        }
    }

    /**
     * Removing every listener leaves the timer running, but each tick then returns early without
     * updating the snapshot, so a listener added later sees the changes made in between as one
     * batch.
     */
    public void removeFileStateListener( FileStateListener listener ) {
        if ( listeners == null ) {
            logger.debug( "no listener to remove" );
            return;
        }
        logger.debug( "removing listener: " + listener );
        listeners.remove( listener );
    }

    class FileTimerTask extends TimerTask {
        public void run( ) {

            // if the listeners is null or zero length, we're done, 
            if ( listeners == null || listeners.size( ) == 0 ) {
                return;
            }

            // filter the list of files here
            File[] files = new File( dir ).listFiles( );
            if ( files == null ) {
                return;
            }

            Vector vec = new Vector( );
            for (int j = 0; j < filters.length; j++) {
                for (int i = 0; i < files.length; i++) {
                    if ( files[i].getName( ).matches( filters[j] ) ) {
                        vec.addElement( files[i] );
                    }
                }
            }

            File[] filesNow = new File[vec.size( )];
            vec.copyInto( filesNow );

            // no matching files now: any previous files were removed
            if ( filesNow == null || filesNow.length == 0 ) {
                if ( previousFiles == null || previousFiles.length == 0 ) {
                    return;
                } else {
                    // fire an event for all of the files being removed
                    FileState[] state = new FileState[previousFiles.length];
                    for (int i = 0; i < state.length; i++) {
                        state[i] = new FileState( previousFiles[i],
                                FileState.FILE_REMOVED );
                    }
                    FileStateChangeEvent ev = new FileStateChangeEvent( state );

                    // The removal is still recorded below when locked, so these files are not
                    // reported later.
                    if ( !isLocked( ) ) {
                        for (int i = 0; i < listeners.size( ); i++) {
                            ( (FileStateListener) listeners.get( i ) )
                                    .fileStateChanged( ev );
                        }
                    }
                    previousFiles = null;
                    updatePreviousLastModified( );
                    return;
                }
            }

            if ( previousFiles == null || previousFiles.length == 0 ) {
                if ( filesNow == null || filesNow.length == 0 ) {
                    return;
                } else {

                    // fire an event for all of the files being created
                    FileState[] state = new FileState[filesNow.length];
                    for (int i = 0; i < state.length; i++) {
                        state[i] = new FileState( filesNow[i],
                                FileState.FILE_CREATED );
                    }
                    FileStateChangeEvent ev = new FileStateChangeEvent( state );

                    if ( !isLocked( ) ) {
                        for (int i = 0; i < listeners.size( ); i++) {
                            ( (FileStateListener) listeners.get( i ) )
                                    .fileStateChanged( ev );
                        }
                    }

                    previousFiles = filesNow;
                    updatePreviousLastModified( );
                    logger.debug( "prev null, files were created" );
                    return;
                }
            }

            // search for modified and new files
            Vector modified = new Vector( ), created = new Vector( );

            // Files are matched by File.equals, which compares paths; a file in both lists counts
            // as modified when its current time differs from the stored one, for example stored
            // 1000 and now 2000.
            for (int i = 0; i < filesNow.length; i++) {

                boolean bprev = false;

                for (int j = 0; j < previousFiles.length; j++) {

                    if ( filesNow[i].equals( previousFiles[j] ) ) {
                        if ( filesNow[i].lastModified( ) != previousLastModified[j] ) {
                            modified.addElement( filesNow[i] );
                        }
                        bprev = true;
                    }
                }

                if ( !bprev ) {
                    created.addElement( filesNow[i] );
                }
            }

            // search for removed files
            Vector removed = new Vector( );
            for (int i = 0; i < previousFiles.length; i++) {
                boolean bnow = false;

                for (int j = 0; j < filesNow.length; j++) {
                    if ( previousFiles[i].equals( filesNow[j] ) ) {
                        bnow = true;
                    }
                }
                if ( !bnow ) {
                    removed.addElement( previousFiles[i] );
                }
            }

            // The snapshot advances before the lock check, so changes seen while locked are
            // dropped rather than delayed.
            previousFiles = filesNow;
            updatePreviousLastModified( );

            if ( modified.size( ) == 0 && created.size( ) == 0
                    && removed.size( ) == 0 ) {
                logger.debug( "no file has changed" );
                return;
            }

            // there's a change in the files; skip notification while the directory is locked
            if ( isLocked( ) ) {
                return;
            }

            // create the events in this order, modified, created, removed
            Vector fileStates = new Vector( );

            // All changes go into one event, ordered modified, then created, then removed.
            for (int i = 0; i < modified.size( ); i++) {
                fileStates
                        .addElement( new FileState( (File) modified.get( i ),
                                FileState.FILE_MODIFIED ) );
            }

            for (int i = 0; i < created.size( ); i++) {
                fileStates.addElement( new FileState( (File) created.get( i ),
                        FileState.FILE_CREATED ) );
            }

            for (int i = 0; i < removed.size( ); i++) {
                fileStates.addElement( new FileState( (File) removed.get( i ),
                        FileState.FILE_REMOVED ) );
            }

            if ( fileStates.size( ) == 0 ) {
                return;
            }

            FileState[] states = new FileState[fileStates.size( )];
            fileStates.copyInto( states );

            FileStateChangeEvent fe = new FileStateChangeEvent( states );

            // Listeners run in the order they were added, on the timer thread; an unchecked
            // exception thrown by one leaves this loop and, as java.util.Timer behaves, cancels
            // the timer, which ends polling.
            for (int i = 0; i < listeners.size( ); i++) {
                ( (FileStateListener) listeners.elementAt( i ) )
                        .fileStateChanged( fe );
            }

        }
    }
}
