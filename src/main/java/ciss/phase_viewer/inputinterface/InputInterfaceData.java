package ciss.phase_viewer.inputinterface;

/**
 * An Interface to implemented by objects that represent data within an input file.
 */

public interface InputInterfaceData {

    /**
     * Returns true if the data is an instance of InputInterfaceBlock, A section with a name, 
     * e.g. $priors NULL. Returns false if the data is an instance of InputInterfaceEntry, A single 
     * entry in a section without a name, e.g. ESTTHETA = 2.5
     * @return true if the data is an instance of InputInterfaceBlock, false if the data is an instance of 
     * <code>InputInterfaceEntry</code>.
     */
    public boolean isBlock();

    /**
     * Gets the name of the data. In the case of an <code>InputInterfaceBlock</code>, <code>getName()</code> would return
     * the title of the Block, i.e. in <br><code>$priors NULL</code><br>
     * <code>getName()</code> would return <code>priors</code>.
     * In the case of an <code>InputInterfaceEntry</code> <code>getName()</code> would return
     * the first token in an entry, i.e. in <br><code>ESTTHETA = 2.5</code><br>
     * <code>getName()</code> would return <code>ESTTHETA</code>
     * @return the name of the data
     */
    public String getName();

    /**
     * Sets the name of the data. In the case of an <code>InputInterfaceBlock</code>, <code>setName( String name )</code>
     * would set the title of the block, i.e. in
     * <code>$priors NULL</code>
     * <code>setName(String name)</code> would set <code>priors</code> to whatever string
     * <code>name</code> is. In the case of an <code>InputInterfaceEntry</code> <code>setName(String name)</code> would set
     * the first token
     * in an entry to <code>name</code>, i.e. in <code>ESTTHETA = 2.5</code>
     * <code>setName(String name)</code> would set <code>ESTTHETA</code> to whatever string name is.
     * @param name the new name of the data item.
     */
    public void setName( String name );
}
