package ciss.phase_viewer.scripting.scriptmanipulator;

import ciss.phase_viewer.filebrowser.DefaultFileBrowserNode;

import org.apache.log4j.Logger;

/**
 * An implentation of DefaultFileBrowserNode, which is used inside the scripttab. It supports
 * no extra functionality for now.
 * 
 *
 */
public class ScriptBrowserNode extends DefaultFileBrowserNode {
	
	private Logger logger = Logger.getLogger(ScriptBrowserNode.class.getName());

	
	/**
	 * The user object goes unchanged to DefaultFileBrowserNode; this class adds no state or
	 * behaviour.
	 */
	public ScriptBrowserNode(Object userObject)
	{
		super(userObject);
	}
}
