/*
 * Gathers a project's chase files plus any extra registered paths into RemoteFile arrays and hands
 * them to an Sftp transfer. Uploads go from the project directory to the host's target directory,
 * and downloads go the other way. Each transfer opens a fresh Sftp connection inside
 * chaseFile2RemoteFile, registers this object as its listener, and reuses that connection and
 * channel for the transfer call. On completion, uploadFinished relays the event to registered
 * listeners before disconnecting, while downloadFinished only disconnects. The chase file list and
 * target directory are read once from ProjectInfo at construction.
 */
package ciss.phase_viewer.ssh.remotehostexecuter;

import ciss.phase_viewer.file.ChaseFile;
import ciss.phase_viewer.file.ChaseFileManager;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.ssh.filechooser.RemoteFile;
import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.sftp.Sftp;
import ciss.phase_viewer.ssh.sftp.SftpEvent;
import ciss.phase_viewer.ssh.sftp.SftpListener;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class BatchFileTransferer implements SftpListener, Serializable{


	private static Logger logger = Logger.getLogger(BatchFileTransferer.class.getName());

	private HostInfo hostinfo;
	private String targetdir;
	private String localdir;
	/**
	 * Replaced by each transfer call, so the completion callbacks, disconnect and getSession act
	 * on whichever connection was opened last.
	 */
	private Sftp sftp;
	private ChannelSftp c;

	/**
	 * Extra paths appended after the chase files on every upload or download. They are never
	 * cleared and are added without an existence check or overwrite setting.
	 */
	private Vector regfiles = new Vector();
	
	private Vector listeners = new Vector(); // of SftpListener

	private ProjectInfo projectInfo;

	/**
	 * Stays null when the project has no ChaseFileManager, which makes every batch upload and
	 * download return false.
	 */
	private ChaseFile[] chaseFiles;


	public BatchFileTransferer(ProjectInfo projectInfo, HostInfo hostinfo){
		
		this.localdir = projectInfo.getProjectDirectory();
		this.projectInfo = projectInfo;
		this.hostinfo = hostinfo;
		init();
	}


	public void disconnect(){
		if(sftp != null)
			sftp.disconnect();
	}


	public void registerFiles(String path){
		regfiles.add(path);
	}


	/**
	 * Listeners are told before the connection is closed.
	 */
	public void uploadFinished(SftpEvent se){
		logger.info("finished upload.");

		for(int i=0;i<listeners.size();i++)
			((SftpListener)listeners.elementAt(i)).uploadFinished(se);

		sftp.disconnect();
	}

	public void downloadFinished(SftpEvent se){
		logger.info("finished download.");
		sftp.disconnect();
	}


	public void addSftpListener(SftpListener list){
		listeners.addElement(list);
	}

	private void init(){
		logger.debug("initializing....");
		this.targetdir = projectInfo.getTargetDirectory();

		ChaseFileManager cfmanager = projectInfo.getChaseFileManager();
		if(cfmanager == null){
			logger.error("invalid ChaseFileManager.");
			return;
		}

		this.chaseFiles = cfmanager.getFiles();

		logger.debug("initialization finished...");
	}




	public String getTargetDir(){
		return targetdir;
	}


	/**
	 * Null until some transfer has created a connection.
	 */
	public Session getSession(){
		if(sftp != null)
			return sftp.getSession();
		return null;
	}


	/**
	 * Uploads one local file on its own new connection, bypassing the chase file list and the
	 * registered paths, and returns true whatever the outcome.
	 */
	public boolean upload(File file) {
	
		RemoteFile[] rfs = new RemoteFile[1];
		rfs[0] = new RemoteFile(file.getAbsolutePath());
		
		sftp = new Sftp(hostinfo); 
		sftp.addSftpListener(this);
		sftp.connect();
		c = sftp.getChannelSftp(); 
		sftp.upload(rfs, new RemoteFile(replaceHOME(targetdir), c), projectInfo.getProjectDirectory());

		return true;

	}


	public boolean upload(){

		if(hostinfo == null){
			logger.error("invalid hostinfo.");
			return false;
		}

		logger.debug("uploading .... host: "+hostinfo.getName());

		// Null or blank becomes empty, and a leading $HOME/ is dropped, e.g. "$HOME/runs/a"
		// becomes "runs/a". The stripped value stays in the field for later calls.
		if(targetdir == null || targetdir.trim().length() == 0) targetdir = "";
		if(targetdir.startsWith("$HOME/")) targetdir = targetdir.substring(6, targetdir.length());

		logger.debug("uploading file to "+hostinfo.getName()+", target dir: "+ targetdir); 
		// This call also opens the connection that the upload below uses. A null result means no
		// chase files, no channel, or nothing found to send.
		RemoteFile[] rfs = chaseFile2RemoteFile("upload");	

		if(rfs == null){
			logger.debug("found no valid files...");
			return false;
		}

		for(int i = 0; i < rfs.length; i++)
			logger.debug("file no. "+i +": "+rfs[i].toString());

		sftp.upload(rfs, new RemoteFile(targetdir, c), projectInfo.getProjectDirectory());

		return true;
	}


	public boolean download(){

		if(hostinfo == null) return false;
		if(targetdir == null || targetdir.trim().length() == 0) targetdir = "";
		if(targetdir.startsWith("$HOME/")) targetdir = targetdir.substring(6, targetdir.length());
		logger.debug("downloading file to "+hostinfo.getName()+", target dir: "+ targetdir); 
		RemoteFile[] rfs = chaseFile2RemoteFile("download");
		if(rfs == null) return false;
		sftp.download(rfs, new RemoteFile(projectInfo.getProjectDirectory()), false);
		return true;
	}


	/**
	 * dir must be non-null. Only the exact 6-character prefix $HOME/ is cut, so "$HOME" alone or
	 * "~/x" pass unchanged.
	 */
	private String replaceHOME(String dir){
		if(dir.startsWith("$HOME/")) return dir.substring(6, dir.length());
		return dir;
	}



	/**
	 * Returns null when there are no chase files, no channel or no collected entries. Otherwise
	 * existing chase-file matches come first, followed by every registered path.
	 */
	private RemoteFile[] chaseFile2RemoteFile(String mode){

		if(chaseFiles == null){
			logger.debug("invalid chaseFiles");			
			return null;
		}

		int numfiles = chaseFiles.length;

		logger.debug("at chaseFile2RemoteFile, mode: "+mode+", num. files: "+numfiles);			

		sftp = new Sftp(hostinfo); 
		sftp.addSftpListener(this);
		sftp.connect();
		c = sftp.getChannelSftp(); 
		if(c == null)
			return null;



		Vector remfiles = new Vector();

		// local files are accessed without a channel; only downloads list the remote side
		ChannelSftp ctmp = null;
		if(mode.equals("download"))
			ctmp = c; 

		for(int i = 0; i < numfiles; i++){

			ChaseFile file = chaseFiles[i];

			logger.debug("processing file: "+file);

			if(file.upload_or_download(mode)){

				if(file == null){
					logger.error("element is null!"); 
					return null;
				}

				String directory = "";

				String filesep = System.getProperty("file.separator");

				// Uploads build local paths with the platform separator under the project
				// directory; downloads build remote paths with "/" under the target directory.
				if(mode.equals("upload")){
					directory = replaceHOME(projectInfo.getProjectDirectory());
					if(!directory.endsWith(System.getProperty("file.separator")))
						directory += System.getProperty("file.separator");
				}
				else if(mode.equals("download")){
					filesep = "/";
					directory = replaceHOME(targetdir);
					if(!directory.endsWith(filesep))
						directory += filesep;
				}				

				String transfer = file.getTransfer();

				Vector fnamevec = new Vector();
				logger.debug("directory, transfer: "+directory +", "+transfer);


				// A plain default name is used as is. A pattern is matched against the entries
				// listed in directory itself, taking every match when transfer is ALL and
				// otherwise only the newest.
				if(!file.getDefaultName().hasRegExp()){
					fnamevec.add(file.getFileName());
				}
				else if(transfer.equals(file.ALL)){
					String rname = file.getDefaultName().getValue();	
					fnamevec = getFileNamesFromRegExpEntry(directory, rname, ctmp);
				}
				else{
					String rname = file.getDefaultName().getValue();

					String newest = getFileNameFromRegExpEntry(directory, rname, ctmp);				
					if(newest.length() != 0) fnamevec.addElement(newest);
				}

				if(fnamevec.size() == 0)
					continue;

				for(int j = 0; j < fnamevec.size(); j++){
					// e.g. directory "/home/u/proj/", relative path "out" and name "a.dat" give
					// "/home/u/proj/out/a.dat".
					String filepath = directory+ file.getRelativePath()+filesep+(String)fnamevec.get(j);
					RemoteFile rf = new RemoteFile(filepath, ctmp);
	
					// Paths that do not exist are dropped silently. Kept ones carry their chase
					// file and whether an existing copy at the destination is overwritten.
					if(rf.exists()){
						rf.setChaseFile(file);
						if(file.getDuplicateFile().equals(file.OVERWRITE))
							rf.overwrite(true);
						else
							rf.overwrite(false);

						remfiles.addElement(rf);
					}
				}

				logger.debug("ok done with "+file.getFileName());
			}
		}

		// add registered files
		for(int i = 0; i < regfiles.size(); i++)
			remfiles.add(new RemoteFile((String)regfiles.elementAt(i), ctmp));


		if(remfiles.size() == 0)
			return null;

		RemoteFile[] ret = new RemoteFile[remfiles.size()];
		remfiles.copyInto(ret);

		return ret;
	}



	/**
	 * Picks the matching name with the greatest lastModified. The comparison is strict, so on a
	 * tie the earlier listed entry wins, and "" means nothing matched or no match had a time above
	 * zero. E.g. a.log at 100 and b.log at 200 with pattern ".*\\.log" give b.log.
	 */
	private String getFileNameFromRegExpEntry(String target, String name, ChannelSftp c){

		String ret = "";

		logger.debug("targetdir: "+target);

		RemoteFile rf = new RemoteFile(target, c);
		RemoteFile[] rfs = ((RemoteFile[])rf.listFiles()); 

		if(rfs == null ||rfs.length == 0){
			logger.debug("remote file list was null.");
			return ret;
		}

		long newest = 0;

		for(int i=0;i<rfs.length;i++){

			// String.matches requires the whole name to match the pattern, not just a part of it.
			if( rfs[i].getName().matches(name)){

				logger.debug("caught: "+rfs[i].getName());

				long last = rfs[i].lastModified();
				if(last > newest){
					newest = last;
					ret = rfs[i].getName();
				}
			}

			else logger.debug(rfs[i].getName()+" does not match "+name+".");

		}

		logger.debug("newest file: "+ret);

		return ret;
	}

	/**
	 * Same listing and whole-name matching as above, but returns every match in listing order, or
	 * an empty vector when the directory lists nothing.
	 */
	private Vector getFileNamesFromRegExpEntry(String target, String name, ChannelSftp c){

		logger.debug("targetdir: "+target);

		Vector ret = new Vector();

		RemoteFile rf = new RemoteFile(target, c);
		RemoteFile[] rfs = ((RemoteFile[])rf.listFiles()); 

		if(rfs == null ||rfs.length == 0){
			logger.debug("remote file list was null.");
			return ret;
		}

		for(int i=0;i<rfs.length;i++){
			if( rfs[i].getName().matches(name)){

				logger.debug("caught: "+rfs[i].getName());
				ret.addElement(rfs[i].getName());
			}
			else 
				logger.debug(rfs[i].getName()+" does not match "+name+".");
		}

		return ret;
	}



}
