/*
 * Values are fixed at construction and only read back through the getters; toString joins all
 * three for logging.
 */
package ciss.phase_viewer.inputinterface.inputinterfacetable;

import org.apache.log4j.Logger;

/**
 * Holds the name, text and tooltip of a right-click menu item.
 */

public class RightClickItems{
	private Logger logger = Logger.getLogger(RightClickItems.class.getName());
	private String name;
	private String text;
	private String tooltip;


	public RightClickItems(String name,String text, String tooltip) {
		this.name = name;
		this.text = text;
		this.tooltip = tooltip;
	}
	
	public String getName(){
		return name;
	}
	
	public String getText(){
		return text;
	}

	public String getToolTip(){
		return tooltip;
	}

	/**
	 * Null fields appear as the word null, because string concatenation renders them that way.
	 */
	public String toString() {
		return "name: " + name + " text: " + text + " tooltip: " + tooltip;
	}

}
