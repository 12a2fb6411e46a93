package ciss.phase_viewer.inputinterface;

/**
 * Input - Interface that must be implemented by all input files.
 */

public interface Input {

    /**
     * Returns the type of the Input file. This can be <code>summary</code>, 
     * e.g. summary.csv, <code>tab</code>, 
     * or <code>rmt</code>
     * @return type of input file
     */
    public String getType( );

    /**
     * Return the absolute path of the input file.
     * @return the absolute path of the file.
     */
    public String getFileName( );

    /**
     * Save the file.
     */
    public void save( );
}
