/*
 * Prepares and launches a scripted job for a project on a local or remote host. Construction reads
 * the job-control XML, keeps the exec scripts of the chosen script type and has their keywords
 * replaced. It then builds a wrapper script that runs them, optionally adds a mail-report step,
 * and registers every resulting file with the shared BatchFileTransferer, also subscribing to its
 * upload events. For a remote host, execute uploads through that transferer, and its
 * upload-finished event triggers submit; for the local host, execute calls submit directly. submit
 * runs the wrapper remotely over SSH on a background thread, or locally either as one command or
 * line by line.
 */
package ciss.phase_viewer.ssh.remotehostexecuter;

import ciss.phase_viewer.common.ExternalProgramExecuter;
import ciss.phase_viewer.common.MyThread;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.jdom.MyElement;
import ciss.phase_viewer.jobcontrol.JobController;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.scripting.ScriptWrapper;
import ciss.phase_viewer.scripting.scriptexecscripts.ExecScriptCreator;
import ciss.phase_viewer.scripting.scriptreplace.ScriptKeywordsReplacer;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.Execute;
import ciss.phase_viewer.ssh.SessionCreator;
import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.sftp.SftpEvent;
import ciss.phase_viewer.ssh.sftp.SftpListener;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class JobExecuter implements SftpListener, Serializable{

	private transient Logger logger = Logger.getLogger(JobExecuter.class.getName());

	private String projdir;
	private HostInfo hostinfo;
	private boolean islocalhost = false;
	private String script;
	private String targetdir;

	private BatchFileTransferer batchTransfer;
	private String subfile;

	private Document jobControlDocument;
	private ProjectInfo projectInfo;

	private String scriptType;

	/**
	 * Cleared when parsing or preprocessing fails. execute then refuses to run, although
	 * construction still completes and the listener is still registered.
	 */
	private boolean isValid = true;


	private ScriptWrapper scriptExecScript;
	private String scriptExecScriptExecString;

	private boolean repbymail = false;

	public JobExecuter(ProjectInfo projectInfo, 
					   HostInfo hostinfo, BatchFileTransferer batchTransfer){

		this.projectInfo = projectInfo;
		this.projdir = projectInfo.getProjectDirectory();
		this.hostinfo = hostinfo;
		this.batchTransfer = batchTransfer;
		this.jobControlDocument = projectInfo.getProjectPropertyDocument();
		if(!parseJobControlDocument()){
			logger.error("invalid job-control document.");
			isValid = false;
		}

		if(!preProcessScript()){
			logger.error("failed to preprocess script.");
			isValid = false;
		}
		
	
		batchTransfer.addSftpListener(this);
		this.targetdir = projectInfo.getTargetDirectory();
	}


	/**
	 * Initialized before the constructor body runs despite being declared after it, so the parsing
	 * called from the constructor can fill it.
	 */
	private Vector execScripts = new Vector();
	private Vector otherScripts = new Vector();

	private Session session;



	/**
	 * Walks root, then the job-control child, then script, and fails on any missing level or on an
	 * exec element with no content. Only exec_script entries whose decoded script_type equals the
	 * script's own are kept, with script_path taken under the project directory. A mismatch is
	 * skipped rather than treated as an error, so true can come back with no scripts.
	 */
	private boolean parseJobControlDocument(){

		if(jobControlDocument == null){
			logger.error("jobcontrol document is null.");
			return false;
		}


		if(!jobControlDocument.hasRootElement()){
			logger.error("jobcontrol document does not have a root element.");
			return false;
		}

		Element jobControlElement = 
			jobControlDocument.getRootElement().getChild(JobController.JOBCONTROL);

		if(jobControlElement == null){
			logger.error("could not find a job-control element");
			return false;
		}

		Element scriptElement = jobControlElement.getChild("script"); 
		if(scriptElement == null){
			logger.error("no script element");
			return false;
		}

		scriptType = MyElement.decode(scriptElement.getChildTextTrim("script_type"));

		Element execElement = scriptElement.getChild("exec");
		if(execElement == null || execElement.getContentSize() == 0){
			logger.error("no exec scripts.");
			return false;
		}
		List execList = 
			execElement.getChildren("exec_script");

		for(int i=0;i<execList.size();i++){

			Element exe = (Element)execList.get(i);
			String type = MyElement.decode(exe.getChildTextTrim("script_type"));

			if(type.equals(scriptType)){
				execScripts.addElement( 
					new ScriptWrapper(projectInfo.getProjectDirectory() + System.getProperty("file.separator") +
									  MyElement.decode(exe.getChildTextTrim("script_path")), type));
			}
		
		}
	
		return true;
	}

	private boolean preProcessScript(){

		String dir = projectInfo.getProjectDirectory();
		if(!dir.endsWith(System.getProperty("file.separator"))) dir += System.getProperty("file.separator");

		ScriptKeywordsReplacer replacer = new ScriptKeywordsReplacer();

		for(int i = 0;i<execScripts.size();i++){

			ScriptWrapper script = (ScriptWrapper)execScripts.get(i);

			replacer.replace(script, jobControlDocument);

			File file = new File(script.getPath());
			// The registered upload path is the "__"-prefixed sibling, e.g. proj/run.sh gives
			// proj/__run.sh; the original file is not registered.
			String replacedFile = file.getParent() + System.getProperty("file.separator") + "__" + file.getName();
			batchTransfer.registerFiles(replacedFile);
		}


		ScriptWrapper[] scripts = new ScriptWrapper[execScripts.size()];
		execScripts.copyInto(scripts);
		// The wrapper is built elsewhere, keyword-replaced, then copied into the project directory
		// under the same file name. Any earlier copy there is deleted first, and a failed copy is
		// only logged while preprocessing still reports success.
		String tmpScriptExecPath = ExecScriptCreator.getScriptExecScript( scriptType, scripts, hostinfo);

		ScriptWrapper tmpScriptExecScript = new ScriptWrapper(tmpScriptExecPath, ScriptWrapper.getTypeFromFile(tmpScriptExecPath));
		replacer.replace(tmpScriptExecScript, jobControlDocument, true);

		String scriptExecPath = dir + new File(tmpScriptExecScript.getPath()).getName();
		scriptExecScript = new ScriptWrapper(scriptExecPath, ScriptWrapper.getTypeFromFile(scriptExecPath));

		try{
			(new File(scriptExecScript.getPath())).delete();
			ExternalProgramExecuter.copyBinary(tmpScriptExecScript.getPath(), scriptExecScript.getPath());
		}
		catch(Exception exc){
			logger.error("failed to copy script-exec script.");
		}

		
		// Needs both report.bsh and mail.xml in the project directory. The wrapper then gets a
		// line running the jar's report in interpreter mode, plus lines deleting the two files on
		// a remote host. The local files are removed when the JVM exits, and the new line's
		// keywords are replaced before both files are registered.
		if(new File(dir+"report.bsh").exists() &&
			new File(dir+"mail.xml").exists() ){
			
			repbymail = true;

			PrintWriter writer = Utils.getPrintWriter(scriptExecScript.getPath(), true);

			writer.print(
				"\"__JAVA__\" -Dpviewer.home=\"__CHASEDIR__\" -jar \"__CHASEJAR__\" interpreter_mode report.bsh" +
				"\n");

			if(!hostinfo.isLocalHost()){
				writer.println("rm -f report.bsh");
				writer.println("rm -f mail.xml");
			}

			new File(dir+"report.bsh").deleteOnExit();
			new File(dir+"mail.xml").deleteOnExit();
			

			writer.flush();
			writer.close();

			replacer.replace(scriptExecScript, jobControlDocument, true);						
			batchTransfer.registerFiles(dir+"report.bsh");
			batchTransfer.registerFiles(dir+"mail.xml");

		}

	
		// Command string used for a local run through the wrapper; it points at the copy in the
		// project directory.
		scriptExecScriptExecString = 
			ExecScriptCreator.getScriptExecScriptExecString( scriptType, scriptExecScript.getPath(), hostinfo);
		
		

		// Registered after the scripts and any report files.
		batchTransfer.registerFiles(scriptExecScript.getPath());
		
		return true;
	}



	public void uploadFinished(SftpEvent se){

		// Fires for every upload the transferer completes, including single-file uploads not
		// started by execute.
		submit();
	}

	public void downloadFinished(SftpEvent se){}


	
	public void setScriptText(String script){
		this.script = script;
	}


	/**
	 * Returns true once the transfer is started; the job itself starts only when the upload event
	 * arrives. If the batch upload returns false, no event comes and submit is never reached.
	 */
	public boolean execute(){

		if(!isValid)
			return false;

		transferFiles();
		return true;
	}


	private void transferFiles(){
		if(!hostinfo.isLocalHost())
			batchTransfer.upload();
		else
			uploadFinished(null);

	}

	private void submit(){

		logger.info("submitting "+scriptExecScript.getPath()+" to host : "+hostinfo.getName());

		// Remote path: the uploaded wrapper is made executable in the target directory over its
		// own session. The local "__" copies and wrapper are then deleted, and the wrapper is run
		// on a background thread.
		if(!hostinfo.isLocalHost()){

			String filename = new File(scriptExecScript.getPath()).getName();
			// Joins the target directory read at construction with the wrapper's file name, e.g.
			// runs and job.sh give chmod +x runs/job.sh.
			String chmod = "chmod +x "+targetdir+"/"+filename;
			Session sess = null;
			try{
				sess = SessionCreator.getSession(hostinfo);
			}catch(JSchException e){e.printStackTrace();}

			Execute exe = new Execute(sess);
			String ret = exe.command(chmod);
			exe.disconnect();

			if(ret != null && ret.length() != 0){
				logger.info("info from 'chmod' command:");
				logger.info("\n"+ret);
			}

			for(int i = 0; i < execScripts.size(); i++){
				
				File script = new File(((ScriptWrapper)execScripts.get(i)).getPath());
				
				new File(script.getParentFile(), "__" + script.getName()).delete();
			}
			new File(scriptExecScript.getPath()).delete();
		
			Thread thread = new Thread(new RemoteExecuterThread());
			thread.start();

		}

		else{

			// Direct execution needs the global property exec_bin_directly to read "true", and a
			// missing value counts as false. It is also ruled out for bsh scripts and whenever the
			// mail report was added to the wrapper.
			boolean execDirectly =
				new Boolean(PropertiesManager.getGlobalProperties(0).getProperty("exec_bin_directly")).booleanValue() &&
				!(scriptType.equals("bsh") || repbymail);

			if(!execDirectly){

				try{

					// chmod is skipped on Windows; a failure is only logged and the wrapper is
					// still started.
					if(!System.getProperty("os.name").toLowerCase().startsWith("windows")){
						try{
							java.lang.Process p = Runtime.getRuntime().exec(
								new String[]{"chmod", "755", scriptExecScript.getPath()});
							p.waitFor();
						}catch(Exception exc){logger.error("failed to chmod"); exc.printStackTrace();}
					}

					new MyThread(scriptExecScriptExecString);
					logger.info("submitted job to: "+hostinfo.getName());
				}
				catch(Exception exc){
					logger.error("failed execution of script: "+scriptExecScript.getPath());
				}

			}

			else{ // execute each line of the replaced scripts directly

				// Each trimmed line of each "__" copy, beside its script, is started as its own
				// command in the project directory. Read errors are ignored.
				for(int i = 0; i < execScripts.size(); i++){

					ScriptWrapper sw = (ScriptWrapper)execScripts.get(i);

					File script = new File(sw.getPath());
					String newfile = new File(script.getParentFile(), "__" + script.getName()).getPath();

					BufferedReader rd = Utils.getReader(newfile);
					
					String line = "";
					try{
						while((line = rd.readLine())!=null){
							new MyThread(line.trim(), "", new File(projectInfo.getProjectDirectory()));
						}
					}catch(IOException e){
					}
					finally{
						try{rd.close();}catch(IOException e){}
					}
				}
			}
		}
	}




	class LocalExecuterThread implements Runnable{

		public void run(){

		}
	}


	/**
	 * Runs the uploaded wrapper as targetdir/filename on a new session, so submit returns without
	 * waiting for the remote command. The session is disconnected after the command call returns.
	 */
	class RemoteExecuterThread implements Runnable{

		private Logger logger = Logger.getLogger(RemoteExecuterThread.class.getName());

		private Execute exe;

		public void run(){
			
			Session sess = null;
			try{sess = SessionCreator.getSession(hostinfo);}
			catch(JSchException e){e.printStackTrace();}
		
			String filename = new File(scriptExecScript.getPath()).getName();

			Execute exe = new Execute(sess);
			exe.isVerbose(false);
		
			exe.command(targetdir+"/"+filename);
			
			logger.info("submitted job to: "+hostinfo.getName());
	
			sess.disconnect();
		}
	}

}
