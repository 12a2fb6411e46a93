/*
 * Callbacks for finished transfers; SftpClientPanel reloads the receiving tree.
 */
package ciss.phase_viewer.ssh.sftp;

public interface SftpListener {
  
  public void uploadFinished(SftpEvent se);
  
  public void downloadFinished(SftpEvent se);

}
