/*
 * Opens a JSch session and an sftp channel to the host with SessionCreator, then offers remote and
 * local directory changes, listing, and transfers of RemoteFile trees to or from the remote host.
 * connect must succeed first; until channelSftp is set, each operation logs that it is not
 * connected and returns. Transfers are run by the inner Upload and Download runnables, which share
 * the one ChannelSftp and the listener Vector and lock on the Sftp instance, so only one transfer
 * runs at a time. For each file, the ChaseFile duplicate setting (DO_NOTHING, APPEND, RENAME or
 * RENAME_LOCAL) decides what happens to an existing file of the same name, and getUniqueFileName
 * supplies new names.
 */
package ciss.phase_viewer.ssh.sftp;

import ciss.phase_viewer.common.ExternalProgramExecuter;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.file.ChaseFile;
import ciss.phase_viewer.ssh.SessionCreator;
import ciss.phase_viewer.ssh.filechooser.RemoteFile;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Opens an sftp connection with the given host. 
 *
 */
public class Sftp {
	
	private static Logger logger = Logger.getLogger(Sftp.class.getName());
	private HostInfo host;
	private ChannelSftp channelSftp;
	private Session session;
	private Channel channel;
	/**
	 * Passed by reference to every Upload and Download, so listeners added later are also notified
	 * by transfers that are already queued.
	 */
	private Vector listeners= new Vector();
	
	public Sftp(HostInfo host){
		this.host= host;
	}
	
	public void addSftpListener(SftpListener listener){
		listeners.add(listener);
	}

	public void connect() {
		try{
			logger.info("sftp connection to host: "+host.getName());
			session= SessionCreator.getSession(host, 5000);
			// A JSch session timeout of 0 means socket reads never time out, so long transfers are
			// not interrupted.
			session.setTimeout(0);
			channel = session.openChannel("sftp");
			channel.connect();
		}
		catch (JSchException e){
			logger.error("failed connection");
			e.printStackTrace();
			// Returning here leaves channelSftp unchanged (null on a first attempt), so later
			// calls report "not connected".
			return;
		}
		channelSftp = (ChannelSftp)channel;
	}
	
	public void disconnect(){
		// Disconnecting a JSch session also closes the channels opened on it.
		if (session != null && session.isConnected()) session.disconnect();
	}
	
	public Session getSession(){
		return session;
	}
	
	public Channel getChannel(){
		return channel;
	}
	
	/**
	 * lcd sets the channel's local working directory, which later relative local paths in put and
	 * get resolve against; a failure is only logged.
	 */
	public void lcd(String lcdpath){
		if (channelSftp == null) {
			logger.info("not connected.");
			return;
		}
		try{
			channelSftp.lcd(lcdpath);
			logger.debug("changed local directory to: "+lcdpath); 
		}
		catch (SftpException se){
			logger.error("failed to change local directory");
		}
	}
	
	public void lcd(File file){
		if (channelSftp == null) {
			logger.info("not connected."); 
			return;
		}
		String lcdpath= file.getAbsolutePath();
		try{
			channelSftp.lcd(lcdpath);
			logger.debug("changed local directory to: "+lcdpath);
		}
		catch (SftpException se){
			logger.error("failed to change local directory");
		}
	}

	/**
	 * A failed cd is only logged, and the remote working directory stays as it was.
	 */
	public void cd(String cdpath){
		if (channelSftp == null) {
			logger.info("not connected"); 
			return;
		}
		try{
			channelSftp.cd(cdpath);
			logger.debug("changed remote directory to: "+cdpath);
		}
		catch (SftpException se){
			logger.error("failed to change remote directory");
		}
	}
	
	public void download(RemoteFile[] files, RemoteFile dir, boolean recursive){
		if (channelSftp == null) {
			logger.info("not connected.");
			return;
		}
		// The target directory is created on the calling thread before the transfer thread starts.
		dir.mkdirs();
		// Returns at once; completion is reported through the listeners' downloadFinished
		// callback.
		new Thread(new Download(files, dir, channelSftp, listeners, recursive)).start();
	}
	
	public void download(RemoteFile[] files, RemoteFile dir){
		if (channelSftp == null) {
			logger.info("not connected.");
			return;
		}
		dir.mkdirs();
		new Thread(new Download(files, dir, channelSftp, listeners)).start();
	}
	
	public void upload(RemoteFile[] files, RemoteFile dir, String localDir, boolean fork){
		if (channelSftp == null) {
			logger.info("not connected.");
			return;
		}
		dir.mkdirs();
		// With fork false the upload runs on the caller's thread and still takes the Sftp lock, so
		// it waits for any transfer already in progress.
		if (fork)new Thread(new Upload(files, dir, localDir,channelSftp, listeners)).start();
		else{
			Upload up= new Upload(files, dir, localDir,channelSftp, listeners);
			up.upload();
		}
	}
	
	public void upload(RemoteFile[] files, RemoteFile dir, String localDir){
		this.upload(files, dir, localDir, true); 
	}
	
	public void ls(File dir){
		if (channelSftp == null) {
			logger.info("not connected.");
			return;
		}
		// Lists ".", the remote working directory set by cd, and logs each entry at debug level.
		String path=".";
		try{
			Vector lsvec=channelSftp.ls(path);
			if (lsvec !=null){
				for(int i=0; i<lsvec.size(); i++){
					logger.debug(lsvec.get(i));
				}
			}
		}
		catch (SftpException se){
			logger.error("failed to perform the \"ls\" command");
		}
	}
	
	public ChannelSftp getChannelSftp(){
		return channelSftp;
	}
	
	public void test(){
		if (channelSftp != null){
			RemoteFile remote= new RemoteFile("", channelSftp);
			logger.debug("rem. file: "+remote);
			RemoteFile parent= (RemoteFile)remote.getParentFile();
			logger.debug("parent of rem: "+parent);
			remote.exists();
			parent.exists();
			
			RemoteFile[] files= (RemoteFile[])remote.listFiles();
			if (files != null){
				logger.debug("list of files");
				for(int i=0; i<files.length; i++){
					logger.debug(files[i]);
				}
			}
		}
	}
	
	/* check for duplicate file
	 */
	private boolean checkDupli(String fname, RemoteFile dir, boolean ignoreCase){
		// Returns false when the directory has no entries. With ignoreCase, "Data.TXT" matches
		// "data.txt"; without it only an exact match counts.
		File[] list= dir.listFiles();
		if (list == null || list.length == 0) return false;
		
		for (int i=0; i<list.length; i++){
			if (ignoreCase && list[i].getName().equalsIgnoreCase(fname)) return true;
			if (list[i].getName().equals(fname)) return true;
		}
		return false;
	}
	
	/* generates unique filename given a filename and location.
	 * origFname should not contain any directory info, just file name.
	 */
	private String getUniqueFileName(String origFname, RemoteFile dir, boolean ignoreCase){
		// Recurses until the candidate name is free. For example, an existing "run.log" gives
		// "run_1.log"; if that also exists, the numeric suffix 1 is found and "run_2.log" is
		// tried.
		File[] list= dir.listFiles();
		if (list == null || list.length ==0) {
			logger.debug("returning orig. name "+origFname);
			return origFname;
		}
		
		if (checkDupli(origFname, dir, ignoreCase)){
			// The regex escapes the dot. The parts before the last period are joined without
			// periods, so "a.b.txt" becomes the candidate "ab_1.txt".
			String[] split_by_period= origFname.split("\\.");
			String testString="";
			if (split_by_period.length >1){
				for (int i=0; i<split_by_period.length-1; i++){
					testString+=split_by_period[i];
				}
			}
			else testString= split_by_period[0];
				
			String[] arr= testString.split("_");
			//the name is of following format:
			//x_1...
			//call again.
			if ((arr.length >1) && Utils.isNumber(arr[arr.length-1])){
				int num= Integer.parseInt(arr[arr.length-1]);
				String ret="";
				for (int i =0; i<arr.length -1; i++) ret+=arr[i]+"_";
				ret+=String.valueOf(num+1);
				if (split_by_period.length > 1) ret+="."+split_by_period[split_by_period.length-1];
				return getUniqueFileName(ret, dir, ignoreCase);
			}
			//filename does not have the form x_1...
			else{
				String newName= testString+"_1"; 
				if (split_by_period.length > 1) newName+="."+split_by_period[split_by_period.length-1];
				return  getUniqueFileName(newName, dir, ignoreCase);
			}
		}
		
		logger.debug("returning "+origFname);
		return origFname;
	}
	
	/**
	 * Shares the parent's ChannelSftp; uploads and downloads on the same channel take turns on it.
	 */
	class Upload implements Runnable{
		private RemoteFile[] files;
		private RemoteFile dir;
		private String localDir;
		private ChannelSftp channelSftp;
		private Vector listeners;
		
		protected Upload(RemoteFile[] files, RemoteFile dir, String localDir, ChannelSftp channelSftp, Vector listeners){
			this.files= files;
			this.dir= dir;
			this.localDir=localDir;
			this.channelSftp= channelSftp;
			this.listeners= listeners;
		}
		
		public void run(){
			this.upload();
		}
		
		public void upload(){
			// The outer Sftp lock is held for the whole recursive upload, including the listener
			// callbacks.
			synchronized (Sftp.this) {
				this.upload(files, dir);
			}
		}

		private void upload(RemoteFile[] files, RemoteFile dir){
			if (files != null && dir != null){
				for (int i=0; i<files.length; i++){
					String upfile= files[i].getAbsolutePath();
					String tmpfile= upfile;
					if (files[i].isDirectory()){
						// Skipping "." and ".." keeps the recursion from walking back into the
						// same or the parent directory.
						if (!files[i].getName().trim().equals(".") && !files[i].getName().trim().equals("..")){
							RemoteFile newDir= new RemoteFile(dir.getAbsolutePath(),files[i].getName()+"/", channelSftp);
							newDir.mkdir();
							logger.debug("created newdir: "+newDir);
							upload((RemoteFile[])files[i].listFiles(), newDir);
						}
					}
					else{
						String toDir= dir.getAbsolutePath();
						// With localDir set, the part of the file's path after the localDir prefix
						// is treated as a relative path, and its parent directory is added to the
						// remote target, so subfolders under localDir are recreated remotely.
						// Backslashes are turned into slashes first so Windows paths compare the
						// same way.
						if (localDir != null) {
							String tmpLocalDir=localDir.replaceAll("\\\\", "/").trim();
							String tmpTargetFile=upfile.replaceAll("\\\\", "/").trim();
							String[] tmparray=tmpTargetFile.split(tmpLocalDir);
							logger.debug("tmpLocalDir, tmpTargetFile: "+tmpLocalDir+", "+tmpTargetFile);
							// split treats localDir as a regex; when the file path is exactly
							// localDir the result is empty and the file is skipped.
							if (tmparray== null || tmparray.length==0) continue;
							String tmpTargetRelative=tmpTargetFile.substring(tmpLocalDir.length(),tmpTargetFile.length());
							if (!tmpTargetRelative.startsWith("./")) tmpTargetRelative="./"+tmpTargetRelative;
							logger.debug("tmpTargetRelative: "+tmpTargetRelative);
							toDir+=new File(tmpTargetRelative).getParent().replaceAll("\\\\", "/");
							logger.debug("toDir: "+toDir);
						}
						try{
							RemoteFile tmpToDir=new RemoteFile(toDir, channelSftp);
							RemoteFile test= new RemoteFile(toDir+"/"+new File(upfile).getName(), channelSftp);
							logger.debug("does file "+test.getAbsolutePath()+" exist? "+test.exists());
							ChaseFile cf= files[i].getChaseFile();
							int mode=ChannelSftp.OVERWRITE;
							boolean ignoreCase=false;
							boolean rename=false;
							boolean dup=checkDupli(new File(upfile).getName(), tmpToDir, ignoreCase);
							// The file is uploaded unless its ChaseFile is set to DO_NOTHING and a
							// file of the same name is already in the target directory.
							if (cf ==null || !cf.getDuplicateFile().equals(ChaseFile.DO_NOTHING) || !dup){
								if (cf !=null && cf.getDuplicateFile().equals(ChaseFile.APPEND)){
									mode=ChannelSftp.APPEND;
								}
								else if (cf !=null && cf.getDuplicateFile().equals(ChaseFile.RENAME) && dup){
									rename=true;
									mode=ChannelSftp.OVERWRITE;
								}
								// For RENAME with a duplicate, a copy of the source is uploaded
								// with this suffix added, so put creates a remote file named
								// name+suffix and leaves the existing remote file alone.
								String tmp="~~~____";
								if (rename && dup){
									//copy the file to a temporary name first.
									tmpfile=System.getProperty("java.io.tmpdir")+System.getProperty("file.separator")+
										new File(upfile).getName()+tmp;
									try{
										ciss.phase_viewer.common.ExternalProgramExecuter.copy(upfile, tmpfile);
									}
									catch(IOException ioe){
										logger.error("failed pre-renme operation"); 
										rename=false;
									}
								}
								// Creates any missing remote target directories before put,
								// because put to a missing directory fails.
								tmpToDir.mkdirs();
								logger.info("uploading file: "+upfile+" to "+tmpToDir.getAbsolutePath());
								SilentMyProgressMonitor monitor= new SilentMyProgressMonitor("uploading "+(new File(upfile)).getName());
								// toDir is a directory, so the remote file takes the local file's
								// base name and mode decides whether an existing file is
								// overwritten or appended to.
								channelSftp.put(tmpfile,toDir, monitor, mode);
								if (rename && dup){
									//clean up temp file created.
									new File(tmpfile).delete();
									// Computed after the upload against the remote listing, where
									// the original name is still taken; for example, "a.txt"
									// yields "a_1.txt", and the suffixed file is renamed to it.
									String newName= getUniqueFileName(new File(upfile).getName(), tmpToDir, ignoreCase);
									if (!toDir.endsWith("/")) toDir+="/";
									logger.debug("toDir: "+toDir);
									logger.debug("renaming "+(new File(tmpfile)).getName()+" to "+newName);
									try{channelSftp.rename(toDir+(new File(tmpfile)).getName(), toDir+newName);}
									catch(SftpException sexc){
										logger.error("failed post-rename operation.");
										// If the rename fails, the suffixed remote file is removed
										// so that no temporary-named file remains.
										try{channelSftp.rm(toDir+(new File(tmpfile)).getName());}
										catch(Exception exc){new File(tmpfile).delete(); } 
										sexc.printStackTrace();
									}
								}
								logger.info("... done");
							}
						}
						catch(SftpException e){logger.error("failed to upload: "+upfile); e.printStackTrace();}
					}
				}
			}
			if (listeners != null){
				// Listeners are notified at the end of every call of this method, recursive ones
				// included, so an upload of a folder containing one subfolder fires three events.
				for(int i=0; i<listeners.size();i++)((SftpListener)listeners.elementAt(i)).uploadFinished(new SftpEvent(this));
			}
		}
	}
	
	class Download implements Runnable{
		private RemoteFile[] files;
		private RemoteFile dir;
		private ChannelSftp channelSftp;
		private Vector listeners;
		/**
		 * true unless the five-argument constructor says otherwise; when false, directories in the
		 * list are skipped, not descended into.
		 */
		private boolean recursive=true;
		
		protected Download(RemoteFile[] files, RemoteFile dir, ChannelSftp channelSftp, Vector listeners){
			this.files= files;
			this.dir= dir;
			this.channelSftp= channelSftp;
			this.listeners= listeners;
		}

		protected Download(RemoteFile[] files, RemoteFile dir, ChannelSftp channelSftp, Vector listeners, boolean recursive){
			this.files= files;
			this.dir= dir;
			this.channelSftp= channelSftp;
			this.listeners= listeners;
			this.recursive= recursive;
		}
		
		public void run(){
			// Holds the Sftp lock for the whole tree, so this download waits for, and blocks,
			// other transfers on the same Sftp.
			synchronized (Sftp.this) {
				this.download(files, dir);
			}
		}

		private void download(RemoteFile[] files, RemoteFile dir){
			if (files != null && dir != null){
				for (int i=0; i<files.length; i++){
					String downfile= files[i].getAbsolutePath();
					if (files[i].isDirectory()){
						if (recursive && !files[i].getName().trim().equals(".") && !files[i].getName().trim().equals("..")){
							RemoteFile newDir= new RemoteFile(dir.getAbsolutePath(),files[i].getName());
							newDir.mkdir();
							download((RemoteFile[])files[i].listFiles(), newDir);
						}
					}
					else{
						String toDir= dir.getAbsolutePath();
						try{
							int mode=ChannelSftp.OVERWRITE;
							ChaseFile cf= files[i].getChaseFile();
							// Local duplicate checks ignore case on Windows and macOS, where local
							// file systems usually ignore case.
							boolean ignoreCase= System.getProperty("os.name").toLowerCase().startsWith("windows") || 
								System.getProperty("os.name").toLowerCase().startsWith("mac");
							boolean dup=checkDupli(new File(downfile).getName(),dir, ignoreCase);
							logger.debug("duplicate files: "+dup);
							boolean rename=false;
							boolean rename_local=false;
							String tmpfile=System.getProperty("java.io.tmpdir")+System.getProperty("file.separator")+
								new File(downfile).getName();
							if (cf !=null){
								// An existing local file with DO_NOTHING is left as it is, and the
								// remote file is not fetched.
								if (dup && cf.getDuplicateFile().equals(ChaseFile.DO_NOTHING)) continue;
								else if (dup && (cf.getDuplicateFile().equals(ChaseFile.RENAME) ||
										cf.getDuplicateFile().equals(ChaseFile.RENAME_LOCAL))){
									// For RENAME and RENAME_LOCAL the existing local file is saved
									// to the temp directory before get() overwrites it; if it cannot
									// be saved, the file is not downloaded.
									rename=true;
									//copy local file
									try{
										String localFile= toDir+System.getProperty("file.separator")+(new File(downfile)).getName();
										if ((new File(localFile)).exists())
											//copy local file to temp directory
											ExternalProgramExecuter.copyBinary(localFile, tmpfile);
									}
									catch(IOException ioe){
										logger.error("failed pre-rename manipulation"); 
										ioe.printStackTrace();
										continue;
									}
								}
								// APPEND applies whether or not a duplicate exists, and sets the
								// mode for get.
								if (cf.getDuplicateFile().equals(ChaseFile.APPEND)) mode=ChannelSftp.APPEND;
							}
							logger.info("downloading file: "+downfile+" to "+dir.getAbsolutePath());
							SilentMyProgressMonitor monitor= new SilentMyProgressMonitor("downloading "+(new File(downfile)).getName());
							// get into a directory names the local file after the remote file, so
							// under OVERWRITE an existing local file with the same name is
							// replaced.
							channelSftp.get(downfile, toDir, monitor, mode);
							if (rename){
								// Computed after get, while the original name exists locally. For
								// "a.txt", RENAME copies the download to "a_1.txt" and restores
								// the saved local file as "a.txt"; RENAME_LOCAL copies the saved
								// local file to "a_1.txt" and keeps the download as "a.txt".
								String newName= getUniqueFileName((new File(downfile)).getName(), dir, ignoreCase);
								try{
									String fromName= toDir+System.getProperty("file.separator")+(new File(downfile)).getName();
									String toName=toDir+System.getProperty("file.separator")+newName;
									logger.debug("fromName, toName: "+fromName+", "+toName);
									if (cf.getDuplicateFile().equals(ChaseFile.RENAME)){
										//copy downloaded file to a non-duplicate name
										ExternalProgramExecuter.copyBinary(toDir+System.getProperty("file.separator")+
											(new File(downfile).getName()), 
											toDir+System.getProperty("file.separator")+newName);
										//restore the saved local file under the original name
										ExternalProgramExecuter.copyBinary(tmpfile,
											toDir+System.getProperty("file.separator")+(new File(downfile).getName()));
									}
									else if (cf.getDuplicateFile().equals(ChaseFile.RENAME_LOCAL)){ 
										ExternalProgramExecuter.copyBinary(tmpfile, toDir+System.getProperty("file.separator")+newName);
									}
								}
								catch(IOException ioe){
									// If a copy fails here, the downloaded file stays under the
									// original name and the saved local copy remains only in the
									// temp directory.
									logger.error("failed post-rename manipulation."); 
									ioe.printStackTrace();
								}
							}
							logger.info("... done");
						}
						catch(SftpException e){logger.error("failed to download: "+downfile); e.printStackTrace();}
					}
				}
			}
			if (listeners != null){
				// As with uploads, this fires once for each recursive call, so each descended
				// directory adds one downloadFinished event.
				for(int i=0; i<listeners.size();i++)((SftpListener)listeners.elementAt(i)).downloadFinished(new SftpEvent(this));
			}
		}
	}
}
