package ciss.phase_viewer.primitiveguis.tableforinputinterface;

import java.awt.Point;

/**
 * An interface for objects listening for right clicking event for InputInterfaceTable.
 *
 */
public interface TableRightClickListener {
  /**
   * Called on a right click with its position and a tag.
   */
  public void tableRightClicked(Point pos,String tag);
}
