package ciss.phase_viewer.ssh;

import ciss.phase_viewer.ssh.hosts.HostInfo;

/**
 * This interface represents a minimal ssh client interface.
 */
public interface SshClient {
	/**
	 * hin carries the parameters of the host to open the connection with.
	 */
	public void connect( HostInfo hin );
	public void disconnect();
	/**
	 * 
	 * @param hin the parameters of the host to connect with
	 */
	public void setHostInfo( HostInfo hin );
	public HostInfo getHostInfo();
}
