/*
 * Makes a held ChannelSftp usable wherever the ChannelSftp type is expected, and getSftp gives
 * access to the Sftp object it was built with. Each overriding method passes its arguments
 * unchanged to the same method on the held channel and returns that method's result, with two
 * exceptions: init does nothing, and pwd returns null instead of throwing.
 */
package ciss.phase_viewer.ssh.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class ChannelSftpWrapper extends ChannelSftp{
	/**
	 * The delegate that receives every forwarded call; the connection, working directories and
	 * streams all live in this object, not in the wrapper's inherited state.
	 */
	private ChannelSftp channelSftp;
	/**
	 * The Sftp object given at construction; getSftp returns it, so code that holds only the
	 * channel can reach the connection that owns it.
	 */
	private Sftp sftp;
	
	public ChannelSftpWrapper(ChannelSftp channelSftp, Sftp sftp){
		this.channelSftp= channelSftp;
		this.sftp= sftp;
	}
	
	public Sftp getSftp(){
		return sftp;
	}

	public void cd(String arg0) throws SftpException {
		channelSftp.cd(arg0);
	}

	public void chgrp(int arg0, String arg1) throws SftpException {
		channelSftp.chgrp(arg0, arg1);
	}

	public void chmod(int arg0, String arg1) throws SftpException {
		channelSftp.chmod(arg0, arg1);
	}

	public void chown(int arg0, String arg1) throws SftpException {
		channelSftp.chown(arg0, arg1);
	}

	/**
	 * Connecting, disconnecting and the isConnected check all go to the delegate, so connection
	 * status reflects the delegate channel.
	 */
	public void connect() throws JSchException {
		channelSftp.connect();
	}

	public void disconnect() {
		channelSftp.disconnect();
	}

	/**
	 * Empty override, so the superclass init step is not run for the wrapper.
	 */
	public void init() {
	}

	public void lcd(String arg0) throws SftpException {
		channelSftp.lcd(arg0);
	}

	public String lpwd() {
		return channelSftp.lpwd();
	}

	public boolean isConnected() {
		return channelSftp.isConnected();
	}

	public Vector ls(String arg0) throws SftpException {
		return channelSftp.ls(arg0);
	}

	public SftpATTRS lstat(String arg0) throws SftpException {
		return channelSftp.lstat(arg0);
	}

	public void mkdir(String arg0) throws SftpException {
		channelSftp.mkdir(arg0);
	}

	/**
	 * The OutputStream forms of put return a stream to the remote file that the caller writes to
	 * and must close.
	 */
	public OutputStream put(String arg0) throws SftpException {
		return channelSftp.put(arg0);
	}

	public void put(InputStream arg0, String arg1) throws SftpException {
		channelSftp.put(arg0, arg1);
	}

	/**
	 * In the put and get overloads, the int argument is the JSch transfer mode (such as OVERWRITE,
	 * RESUME or APPEND) and is passed through unchanged.
	 */
	public OutputStream put(String arg0, int arg1) throws SftpException {
		return channelSftp.put(arg0, arg1);
	}

	public void put(String arg0, String arg1) throws SftpException {
		channelSftp.put(arg0, arg1);
	}

	public void put(InputStream arg0, String arg1, SftpProgressMonitor arg2)
			throws SftpException {
		channelSftp.put(arg0, arg1, arg2);
	}

	public void put(InputStream arg0, String arg1, int arg2)
			throws SftpException {
		channelSftp.put(arg0, arg1, arg2);
	}

	public OutputStream put(String arg0, SftpProgressMonitor arg1, int arg2)
			throws SftpException {
		return channelSftp.put(arg0, arg1, arg2);
	}

	public void put(String arg0, String arg1, SftpProgressMonitor arg2)
			throws SftpException {
		channelSftp.put(arg0, arg1, arg2);
	}

	public void put(String arg0, String arg1, int arg2) throws SftpException {
		channelSftp.put(arg0, arg1, arg2);
	}

	public void put(InputStream arg0, String arg1, SftpProgressMonitor arg2,
			int arg3) throws SftpException {
		channelSftp.put(arg0, arg1, arg2, arg3);
	}

	public void put(String arg0, String arg1, SftpProgressMonitor arg2, int arg3)
			throws SftpException {
		channelSftp.put(arg0, arg1, arg2, arg3);
	}

	/**
	 * Unlike the other forwarders, this one catches SftpException, prints its stack trace and
	 * returns null, so callers must handle a null path.
	 */
	public String pwd() {
		String retValue=null;
		try {
			retValue = channelSftp.pwd();
		} catch (SftpException e) {
			e.printStackTrace();
		}
		return retValue;
	}

	public boolean isEOF() {
		return channelSftp.isEOF();
	}

	public void rename(String arg0, String arg1) throws SftpException {
		channelSftp.rename(arg0, arg1);
	}

	public void quit() {
		channelSftp.quit();
	}

	public void rm(String arg0) throws SftpException {
		channelSftp.rm(arg0);
	}

	public void rmdir(String arg0) throws SftpException {
		channelSftp.rmdir(arg0);
	}

	public void run() {
		channelSftp.run();
	}

	/**
	 * Declared to throw Exception because the delegate's sendSignal declares Exception.
	 */
	public void sendSignal(String arg0) throws Exception {
		channelSftp.sendSignal(arg0);
	}

	public void setExtOutputStream(OutputStream arg0) {
		channelSftp.setExtOutputStream(arg0);
	}

	public void setInputStream(InputStream arg0) {
		channelSftp.setInputStream(arg0);
	}

	public void setMtime(String arg0, int arg1) throws SftpException {
		channelSftp.setMtime(arg0, arg1);
	}

	public void setOutputStream(OutputStream arg0) {
		channelSftp.setOutputStream(arg0);
	}

	public void setStat(String arg0, SftpATTRS arg1) throws SftpException {
		channelSftp.setStat(arg0, arg1);
	}

	public void symlink(String arg0, String arg1) throws SftpException {
		channelSftp.symlink(arg0, arg1);
	}

	/**
	 * The string form, equality and hash code all come from the delegate.
	 */
	public String toString() {
		return channelSftp.toString();
	}

	public SftpATTRS stat(String arg0) throws SftpException {
		return channelSftp.stat(arg0);
	}

	public String version() {
		return channelSftp.version();
	}

	public void exit() {
		channelSftp.exit();
	}

	public boolean equals(Object obj) {
		return channelSftp.equals(obj);
	}

	/**
	 * The InputStream forms of get return an open stream on the remote file that the caller reads
	 * and closes.
	 */
	public InputStream get(String arg0) throws SftpException {
		return channelSftp.get(arg0);
	}

	public InputStream get(String arg0, int arg1) throws SftpException {
		return channelSftp.get(arg0, arg1);
	}

	public void get(String arg0, OutputStream arg1) throws SftpException {
		channelSftp.get(arg0, arg1);
	}

	public void get(String arg0, String arg1) throws SftpException {
		channelSftp.get(arg0, arg1);
	}

	public InputStream get(String arg0, SftpProgressMonitor arg1, int arg2)
			throws SftpException {
		return channelSftp.get(arg0, arg1, arg2);
	}

	public void get(String arg0, OutputStream arg1, SftpProgressMonitor arg2)
			throws SftpException {
		channelSftp.get(arg0, arg1, arg2);
	}

	public void get(String arg0, String arg1, SftpProgressMonitor arg2)
			throws SftpException {
		channelSftp.get(arg0, arg1, arg2);
	}

	public void get(String arg0, String arg1, SftpProgressMonitor arg2, int arg3)
			throws SftpException {
		channelSftp.get(arg0, arg1, arg2, arg3);
	}

	public int getExitStatus() {
		return channelSftp.getExitStatus();
	}

	/**
	 * The stream accessors return the delegate's channel streams, not streams belonging to the
	 * wrapper.
	 */
	public InputStream getExtInputStream() throws IOException {
		return channelSftp.getExtInputStream();
	}

	public InputStream getInputStream() throws IOException {
		return channelSftp.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return channelSftp.getOutputStream();
	}

	public void setXForwarding(boolean arg0) {
		channelSftp.setXForwarding(arg0);
	}

	public int hashCode() {
		return channelSftp.hashCode();
	}

	/**
	 * start runs the delegate's own start logic.
	 */
	public void start() throws JSchException {
		channelSftp.start();
	}
	
}
