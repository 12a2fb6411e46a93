/*
 * Holds the atom-list table path, the same string PhaseUtils uses literally.
 */
package ciss.phase_viewer.common;

import org.apache.log4j.Logger;

public class StringConstants{
    private static Logger logger = Logger.getLogger(StringConstants.class.getName());
    public static String phase_atom_tag = "structure.atom_list.atoms";
    private StringConstants(){}
}
