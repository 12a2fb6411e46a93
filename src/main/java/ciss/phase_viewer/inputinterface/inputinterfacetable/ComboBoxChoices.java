package ciss.phase_viewer.inputinterface.inputinterfacetable;

/**
 * Supplies the choices of a combo box column whose choices are loaded from a class,
 * e.g. a column defined with
 * 
 *					<choices>FROM_CLASS</choices>
 *					<loadclass>fully.qualified.ClassName</loadclass>
 * 
 */
public interface ComboBoxChoices{
	
	/**
	 * InputInterfaceTableColumns casts this result to String[], so implementations must return a
	 * String array.
	 */
	public Object[] getChoices();
	
	public Object[] getChoices(int index);

	public Object[] getChoices(String ext);
	
	public String getToolTipTexts(int index);
}
