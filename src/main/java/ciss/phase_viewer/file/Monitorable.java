package ciss.phase_viewer.file;

import ciss.phase_viewer.jobcontrol.MonitorPanelInterface;

import com.jcraft.jsch.Session;

import javax.swing.JTextArea;

/**
 * A file that can be followed over a JSch Session into a text area and drawn as a graph from that
 * text.
 */
public interface Monitorable {
    
  /**
   * Starts monitoring the file over the given session, showing the output in the given text area.
   */
  public void monitor(Session session, JTextArea logViewer);
  public void stopMonitor();
    
  /**
   * Contract to make the graph from the given text.
   */
  public void createGraphFrom(JTextArea fileText);
    
  /**
   * Contract to destroy a graph...
  */
  public void destroyGraph();
  
  public boolean isMonitorable();

  public boolean isGraphCreatable(JTextArea fileText);
  
  public ChaseFile getChaseFile();

  public void setMonitorPanel(MonitorPanelInterface monitorPanel);
}
