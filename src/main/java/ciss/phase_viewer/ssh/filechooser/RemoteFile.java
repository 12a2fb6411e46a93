/*
 * Makes a java.io.File that works either as a plain local file or, once it holds a JSch
 * ChannelSftp, as a path on a remote host reached through that channel. Each overridden query or
 * action first checks isRemote, then either calls the File behaviour or runs stat, ls, mkdir, put,
 * rename, rm or rmdir on the channel against the stored pathname string. In remote mode the
 * separator becomes "/", and pathname, not File's own path, is what goes to the server. Files made
 * by listFiles and getParentFile share this object's channel, and getParentFile leaves that
 * channel's working directory changed, whereas getParent restores it.
 */
package ciss.phase_viewer.ssh.filechooser;

import ciss.phase_viewer.file.ChaseFile;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.hosts.MyUserInfo;
import ciss.phase_viewer.ssh.sftp.Sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Calendar;
import java.util.Vector;

import org.apache.log4j.Logger;

public class RemoteFile extends File {
	private static Logger logger = Logger.getLogger( RemoteFile.class.getName() );
	private ChannelSftp channel;
	private Sftp sftp;
	private MyUserInfo userinfo;
	/**
	 * Becomes true only when a non-null channel is given, and nothing here sets it back to false,
	 * so every overridden method's local/remote branch depends on it.
	 */
	private boolean isRemote = false;
	/**
	 * A plain File built from the same constructor arguments; local getParentFile walks it and
	 * getJavaIOFile returns it.
	 */
	private File file;
	/**
	 * Built by joining parent and child with FS as it stands when the constructor runs, so a path
	 * made before a channel is set keeps the local separator.
	 */
	private String pathname;
	/**
	 * Constructors that take a channel switch this to "/" before building pathname, so parent
	 * "/home/u" and child "data" give "/home/u/data".
	 */
	private String FS = System.getProperty( "file.separator" );
	private boolean isRoot = false;
	private ChaseFile chaseFile;

	public RemoteFile(File parent, String child) {
		super( parent, child );
	    file = new File( parent, child );
		pathname = parent.getAbsolutePath() + FS + child;
	}

	public RemoteFile(String pathname){
		super( pathname );
		file = new File( pathname );
	    this.pathname = pathname;
	}

	public RemoteFile(String parent, String child) {
		super( parent, child );
		file = new File( parent, child );
		pathname = parent + FS + child;
	}

	public RemoteFile( URI uri ) {
		super( uri );
		file = new File( uri );
		pathname = uri.getPath();
	}

	public RemoteFile(File parent, String child, ChannelSftp channel ) {
		super(parent, child);
		file = new File( parent, child );
		this.channel = channel;
		if( channel != null ){
			isRemote = true;
			FS = "/";
		}
		pathname = parent.getAbsolutePath() + FS + child;
	}

	public RemoteFile(String pathname, ChannelSftp channel ) {
		super( pathname );
		file = new File( pathname );
		this.channel = channel;
		if( channel != null ){
			isRemote = true;
			FS = "/";
		}
	    this.pathname = pathname;
	}

	public RemoteFile(String parent, String child, ChannelSftp channel ){
		super( parent, child );
		file = new File( parent, child );
		this.channel = channel;
		if( channel != null ){
			isRemote = true;
			FS = "/";
		}
		pathname = parent + FS + child;
	}

	public RemoteFile( URI uri, ChannelSftp channel ) {
		super( uri );
		file = new File( uri );
		this.channel = channel;
		if( channel != null ){
			isRemote = true;
			FS = "/";
		}
		pathname = uri.getPath();
	}

	public void setChaseFile( ChaseFile cfile ){
		this.chaseFile = cfile;
	}

	public ChaseFile getChaseFile(){
		return chaseFile;
	}

	/**
	 * set user info for the remote file.
	 * @param userinfo remote host user information
	 */
	public void setUserInfo(MyUserInfo userinfo){
		this.userinfo = userinfo;
	}

	/* (non-Javadoc)
	 * @see java.io.File#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// A null obj passes the cast and is then rejected by the null check; any other class fails
		// the cast and gives false; two RemoteFiles are equal when their getAbsolutePath strings
		// match.
		RemoteFile fi = null;
		try {
			fi = (RemoteFile)obj;
		}
		catch (ClassCastException cce) {
			return false;
		}
		if(fi==null) return false;

		return getAbsolutePath().equals( fi.getAbsolutePath() );
	}

	public File getJavaIOFile() {
		return this.file;
	}

	/**
	 * Passing null keeps any earlier remote state, and pathname is not rebuilt with the new
	 * separator.
	 */
	public void setChannelSftp( ChannelSftp channel ){
		this.channel= channel;
		if( channel != null ){
			isRemote = true;
			FS = "/";
		}
	}

	public String getParent() {
		if( isRemote == false ){
			return super.getParent();
		}
		// Steps the channel into this file's parent and reads the result, then restores the saved
		// working directory so other users of the channel see no change.
		try {
			String pd_buff = channel.pwd();
			// parentPath leaves a trailing "/" on the parent, so "/home/u/data" becomes
			// "/home/u/." and pwd after cd gives the server's resolved form of that folder.
			channel.cd( parentPath( pathname )[ 0 ] + "." );
			String pd = channel.pwd();
			channel.cd( pd_buff );
			return pd;
		} catch (SftpException se) {
			logger.error( "failed to change dir." );
			// On failure the file's own path is returned in place of a parent.
			return pathname;
		}
	}

	public File getParentFile() {
		logger.debug( "getting parent file ..." );
		int maxdirdepth = 100;
		String d = PropertiesManager.getGlobalProperties( 0 ).getProperty( "sftp_client_max_dir_depth" );
		if( d != null ){
			try{
				maxdirdepth = Integer.parseInt( d );
			}catch( NumberFormatException nfe ){
				maxdirdepth = 100;
			}
		}

		if( isRemote == false ){
			File parent = file.getParentFile();
			if( parent != null ){
				return new RemoteFile( parent.getAbsolutePath() );
			}else{
				return null;
			}
		}
		
		String pd_buff = "";
		// With "/" as FS, "/home/u/data" splits into "", "home", "u", "data"; a file keeps the
		// first three, rebuilt as "/home/u", while a directory keeps all four and then steps up
		// with cd "..". The path "/" splits into an empty array, so len is 0 and the root gets no
		// parent.
		String[] pd_buffs = pathname.split( FS );
		int len = 0;
		if( isDirectory() ){
			len = pd_buffs.length;
		}else{
			len = pd_buffs.length - 1;
		}
		logger.debug( "num. parent dir: " + len );

		if( len == 0 )
			return null;

		for( int i=0;i<len;i++ ){
			pd_buff += pd_buffs[i];
			if( i != len - 1 )
				pd_buff += FS;
		}
		logger.debug( "parent file: " + pd_buff );
		if( pd_buff.equals( FS ) )
			return null;
		
		logger.debug( "cd'ing dir to: " + pd_buff );
		try {
			// Failures are swallowed and the rebuilt string is returned as it is; on success the
			// channel stays in the new directory.
			channel.cd( pd_buff );
			if( isDirectory() ){
				channel.cd( ".." );
				pd_buff = channel.pwd();
			}
		} catch (SftpException e) {
		}
		logger.debug( "returning file: " + pd_buff );
		return new RemoteFile( pd_buff, channel );
	}

	public ChannelSftp getChannelSftp(){
		return channel;
	}

	public boolean exists() {
		if( isRemote == false )
			return super.exists();

		boolean ret = true;
		try {
			// Any SftpException from stat, not only a missing path, is read as the file not
			// existing.
			channel.stat( pathname );
		} catch (SftpException se) {
			ret = false;
		}
		return ret;
	}
	public String getSeparator() {
		return FS;
	}
	public boolean isRemote() {
		return isRemote;
	}
	public File[] listFiles() {
		RemoteFile[] rfiles = null;
		if( isRemote == false ){
			// File.listFiles returns null for a non-directory or an I/O error, and that null is
			// passed on.
			File[] files = super.listFiles();
			if( files != null ){
				rfiles = new RemoteFile[ files.length ];
				for( int i=0;i<files.length;i++ ){
					rfiles[ i ] = new RemoteFile( files[ i ].getAbsolutePath() );
				}
			}
			return rfiles;
		}
		if( isDirectory() == false )
			return null;
		try {
			// Each entry becomes a RemoteFile on the same channel named pathname plus "/" plus the
			// entry's file name; if ls throws, rfiles stays null.
			Vector lsres = channel.ls( pathname );
			if( lsres != null ){
				rfiles = new RemoteFile[ lsres.size() ];
				for( int i=0;i<lsres.size();i++ ){
					logger.debug( lsres.elementAt( i ) );
					String lsstr = ((LsEntry)lsres.elementAt( i )).getLongname();
					String[] elems = lsstr.split( "[\\s]+" );
					// A long name with fewer than nine whitespace-separated fields, unlike the
					// usual "ls -l" form, drops the whole listing, not just that entry.
					if( elems.length < 9 ){
						return null;
					}
					String name = pathname;
					if( name.trim().endsWith( FS ) == false )
						name += FS;
					// the entry's own file name, blanks included
					name += ((LsEntry)lsres.elementAt( i )).getFilename();
					rfiles[ i ] = new RemoteFile( name, channel );
				}
			}
		} catch (SftpException se) {
			logger.debug( "failed to perform the command \"ls\" for path " + pathname );
		}
		return rfiles;
	}

	public String getName() {
		if( isRemote == false )
			return super.getName();

		// Splitting drops trailing empty pieces, so "/a/b/" gives "b", and "/" gives an empty
		// array and so an empty name.
		String[] pathelems = pathname.split( FS );
		String ret = new String();
		if( pathelems == null || pathelems.length == 0 )
			return ret;
		ret = pathelems[ pathelems.length - 1 ];
		return ret;
	}

	public boolean isDirectory() {
		if( isRemote == false )
			return super.isDirectory();
		boolean ret = false;
		try {
			// When stat fails the result stays false, so a missing path counts as a non-directory.
			SftpATTRS attrs = channel.stat( pathname );
			ret = attrs.isDir();
		} catch (SftpException se) {
			logger.debug( "couldn't stat path: " + pathname);
		}
		return ret;
	}

	public String getAbsolutePath() {
		if( isRemote == false )
			return super.getAbsolutePath();
		return pathname;
	}

	public boolean mkdir() {
		if( isRemote == false )
			return super.mkdir();

		try {
			// Creates one level only; the server must already hold the parent.
			channel.mkdir( pathname );
			return true;
		} catch (SftpException se) {
			return false;
		}
	}

	public boolean createNewFile() throws IOException {
		if( isRemote == false )
			return super.createNewFile();

		// as File.createNewFile does, an existing file is left as it is
		if( exists() )
			return false;
		try {
			// Uploading an empty stream creates a file of length zero.
			channel.put( new ByteArrayInputStream( new byte[ 0 ] ), pathname );
			return true;
		} catch (SftpException se) {
			return false;
		}
	}

	public boolean mkdirs() {
		// Caps the upward walk at 500 steps so the loop always ends.
		int maxdirdepth = 500;
		int dircount = 0;
		if( isRemote == false || channel == null ){
			return super.mkdirs();
		}
		String tmpstring = pathname;
		String trimmeddir = new String();
		String newdir;
		Vector trimmeddirs = new Vector();
		// walk up the path until an existing ancestor is found
		while( true ){
			// For "/a/b/c" where only "/a" exists: "c" is trimmed, leaving "/a/b/", which is
			// missing; then "b" is trimmed, leaving "/a/", which exists, so trimmeddirs holds c,
			// b. An existing pathname leaves the list empty and the method returns true.
			if( exists( tmpstring ) || dircount >= maxdirdepth ){
				break;
			}
			dircount++;;
			String[] rets = parentPath( tmpstring );
			tmpstring = rets[ 0 ];
			trimmeddir = rets[ 1 ];
			logger.debug( "tmpstring, trimmed string: " + tmpstring + " " + trimmeddir );
			trimmeddirs.addElement( trimmeddir );
			if( exists( tmpstring ) ){
				break;
			}
		}
		logger.debug( "tmpstring: " + tmpstring );
		//now make the missing dirs, outermost first
		newdir = tmpstring;
		// Reversed order rebuilds outward from the existing ancestor: "/a/" + "b/" then "/a/b/" +
		// "c/". The first failed mkdir returns false, and folders made before it stay.
		for( int i=trimmeddirs.size()-1;i>=0;i-- ){
			logger.debug( "trimmed dir: " + trimmeddirs.elementAt( i ) );
			newdir += (String)trimmeddirs.elementAt( i ) + "/";
			RemoteFile nrf = new RemoteFile( newdir, channel );
			if( nrf.mkdir() == false ){
				return false;
			}
		}
		return true;
	} 

	/** An empty path, the top of a relative one, is the channel's working directory. */
	private boolean exists( String path ){
		RemoteFile rf = new RemoteFile( path.length() == 0 ? "." : path, channel );
		return rf.exists();
	}

	/**
	 * Returns the path minus its last component, each kept part followed by "/", plus that last
	 * component: "/a/b" gives "/a/" and "b", "name" gives "" and "name", and "/" gives "/" and ""
	 * because splitting it yields no parts.
	 */
	private String[] parentPath( String path ){
		String[] rets = new String[ 2 ];
		String ret = new String();
		String trim = new String();
		String[] paths = path.split( "/" );
		if( paths == null || paths.length == 0 ){
			ret = "/";
			trim = "";
		}else{
			for( int i=0;i<(paths.length -1);i++ ){
				ret += paths[ i ];
				ret += "/";
			}
			trim = paths[ paths.length -1 ];
		}
		rets[ 0 ] = ret;
		rets[ 1 ] = trim;
		return rets;
	}

	public String toString() {
		if( isRemote == false )
			return super.toString();
		return pathname;
	}
	
	public boolean canRead() {
		if( isRemote == false ){
			return super.canRead();
		}
		try {
			// The first entry whose permission field has more than four characters decides; index
			// 1 is the owner read flag, so "-rw-r--r--" gives true. A short long name or a failed
			// ls gives false.
			Vector lsres = channel.ls( pathname );
			if( lsres != null ){
				for( int i=0;i<lsres.size();i++ ){
					String lsstr = ((LsEntry)lsres.elementAt( i )).getLongname();
					String[] elems = lsstr.split( "[\\s]+" );
					if( elems.length < 9 ){
						logger.warn( "invalid output from 'ls -l' command" );
						return false;
					}

					String permission = elems[ 0 ];
					char[] per = permission.toCharArray();
					if( per != null && per.length > 4 ){
						return ( new Character( per[ 1 ] ).equals( new Character( 'r' ) ) );
					}
				}
			}
		} catch (SftpException se) {
			logger.debug( "failed to perform the command \"ls\" for path " + pathname );
			return false;
		}
		return false;
	}
	
	public boolean canWrite() {
		if( isRemote == false ){
			return super.canWrite();
		}		
		try {
			Vector lsres = channel.ls( pathname );
			if( lsres != null ){
				for( int i=0;i<lsres.size();i++ ){
					String lsstr = ((LsEntry)lsres.elementAt( i )).getLongname();
					String[] elems = lsstr.split( "[\\s]+" );
					if( elems.length < 9 ){
						logger.warn( "invalid output from 'ls -l' command" );
						return false;
					}

					String permission = elems[ 0 ];
					char[] per = permission.toCharArray();
					if( per != null && per.length > 4 ){
						// Index 2 is the owner write flag: "-rw-r--r--" gives true, "-r--r--r--"
						// false.
						return ( new Character( per[ 2 ] ).equals( new Character( 'w' ) ) );
					}
				}
			}
		} catch (SftpException se) {
			logger.debug( "failed to perform the command \"ls\" for path " + pathname );
			return false;
		}
		return false;
	}
	
	public long lastModified() {
		boolean dir = false;
		long lastmodified = 0;
		if( isRemote == false ){
			return super.lastModified();
		}
		// SftpATTRS.getMTime gives seconds as an int; the return multiplies by 1000L, so the
		// product is a long and, for example, 1,700,000,000 seconds does not overflow.
		int mtime = 0;

		try {
			Vector lsres = channel.ls( pathname );
			if( isDirectory() )
				dir = true;
			if( lsres != null ){
				for( int i=0;i<lsres.size();i++ ){
					LsEntry lsentry = ((LsEntry)lsres.elementAt( i ));
					SftpATTRS attrs = lsentry.getAttrs();
					// Each pass overwrites mtime, so the last entry in the listing wins; a failed
					// ls leaves 0, giving 0 ms.
					mtime = attrs.getMTime();
				}
			}			
		} catch (SftpException se) {
			logger.debug( "failed to perform the command \"ls\" for path " + pathname );
		}
		// sftp reports seconds, File.lastModified() uses milliseconds
		return mtime * 1000L;
	}

	private long computeLastModified( String[] elems ){
		Calendar calendar = Calendar.getInstance();
		String month = elems[ 5 ];
		month = month.trim();
		month = month.toLowerCase();
		String day = elems[ 6 ];
		String time = elems[ 7 ];
		int iyear = 0;
		int imonth = 1;
		int iday = 1;
		int ihour = 0;
		int iminute = 0;
		int isec = 0;
		if( month.startsWith( "jan" ) ){
			imonth = 1;
		}else if( month.startsWith( "feb" ) ){
			imonth = 2;
		}else if( month.startsWith( "mar" ) ){
			imonth = 3;
		}else if( month.startsWith( "apr" ) ){
			imonth = 4;
		}else if( month.startsWith( "may" ) ){
			imonth = 5;
		}else if( month.startsWith( "jun" ) ){
			imonth = 6;
		}else if( month.startsWith( "jul" ) ){
			imonth = 7;
		}else if( month.startsWith( "aug" ) ){
			imonth = 8;
		}else if( month.startsWith( "sep" ) ){
			imonth = 9;
		}else if( month.startsWith( "oct" ) ){
			imonth = 10;
		}else if( month.startsWith( "nov" ) ){
			imonth = 11;
		}else if( month.startsWith( "dec" ) ){
			imonth = 12;
		}

		try{
			iday = Integer.parseInt( day );
		}catch ( NumberFormatException nfe ){
			logger.warn( "date-info not valid for " + pathname );
		}

		String[] times = time.split( ":" );
		if( times.length == 2 ){
			iyear = calendar.get( Calendar.YEAR );
			try{
				ihour = Integer.parseInt( times[ 0 ] );
				iminute = Integer.parseInt( times[ 1 ]);
			}catch ( NumberFormatException nfe ){
				logger.warn( "time-info not valid for " + pathname );
			}
		}else{
			try{
				iyear = Integer.parseInt( time );
				ihour = 0;
				iminute = 0;
			}catch ( NumberFormatException nfe ){
				logger.warn( "year-info not valid for " + pathname );
			}			
		}

		calendar.set( iyear , imonth -1, iday, ihour, iminute );
		return calendar.getTimeInMillis();
	}

	public long length() {
		if( isRemote == false ){
			return super.length();
		}
		long ret = 0;
		try {
			Vector lsres = channel.ls( pathname );
			if( lsres != null ){
				for( int i=0;i<lsres.size();i++ ){
					String lsstr = ((LsEntry)lsres.elementAt( i )).getLongname();
					String[] elems = lsstr.split( "[\\s]+" );
					if( elems.length < 9 ){
						logger.warn( "invalid output from 'ls -l' command" );
						return 0;
					}

					// Field 4 of an "ls -l" line is the size, so "-rw-r--r-- 1 u g 2048 Jan 5
					// 10:00 f" gives 2048; the last entry wins and a non-numeric field gives 0.
					String size = elems[ 4 ];
					try{
						ret = new Long( size ).longValue();
					} catch( NumberFormatException nfe ){
						ret = 0;
					}
				}
			}
		} catch (SftpException se) {
			logger.debug( "failed to perform the command \"ls\" for path " + pathname );
			return 0;
		}
		return ret;
	}
	
	public boolean renameTo(File rfile) {
		if( isRemote == false ){
			// The target is copied into a plain File so File.renameTo gets its own path type.
			File rrfile = new File( rfile.getAbsolutePath() );
			return super.renameTo( rrfile );
		}
		// A remote RemoteFile target supplies its pathname here; any other File supplies its local
		// absolute path.
		String renamepath = rfile.getAbsolutePath();
		try {
			logger.debug( "renaming " + pathname + " to " + renamepath );
			channel.rename( pathname, renamepath );
			return true;
		} catch (SftpException e) {
			logger.warn( "failed rename." );
			return false;
		}
	}
	
	public boolean delete() {
		if( isRemote == false ){
			return super.delete();
		}
		try {
			// A path that stat cannot read counts as a non-directory and goes to rm, whose failure
			// returns false.
			if( isDirectory() ) channel.rmdir( pathname );
			else channel.rm( pathname );
			return true;
		} catch (SftpException e) {
			logger.error( "failed delete." );
			return false;
		}
	}

	/**
	 * Only set from outside through isRoot(boolean); the path is not checked.
	 */
	public boolean isRoot(){
		return isRoot;
	}

	public void isRoot( boolean isRoot ){
		this.isRoot = isRoot;
	}

	/**
	 * Defaults to true; this class only stores it for callers.
	 */
	private boolean overwrite = true;

	public void overwrite( boolean overwrite ){
		this.overwrite = overwrite;
	}

	public boolean overwrite(){
		return this.overwrite;
	}
}
