package ciss.phase_viewer.primitiveguis;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A combo box whose items each show their own tooltip in the drop-down list.
 */
public class ToolTippedCombo extends JComboBox {

    /**
     * May be shorter than the item list; items past its end show no tooltip.
     */
    private String[] toolTips;

    public ToolTippedCombo(Object[] items) {
        super(items);
        setRenderer(new ToolTipRenderer());
    }

    /**
     * Tooltip i goes with item i; a null or blank tooltip shows none.
     */
    public void setToolTips(String[] toolTips) {
        this.toolTips = toolTips;
    }

    class ToolTipRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            String tip = null;
            // Index -1 is the closed combo's own cell and gets no tooltip.
            if (toolTips != null && index >= 0 && index < toolTips.length
                    && toolTips[index] != null && toolTips[index].trim().length() != 0) {
                tip = toolTips[index];
            }
            // The list shows the tooltip, so it is set there on every rendering; null clears the
            // tip of the previously rendered row.
            list.setToolTipText(tip);
            return comp;
        }
    }
}
