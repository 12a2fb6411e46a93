/*
 * Event carrying only its source, delivered to SftpListener callbacks.
 */
package ciss.phase_viewer.ssh.sftp;

import java.util.EventObject;

public class SftpEvent extends EventObject {

  public SftpEvent(Object source) {
    super(source);
  }

}
