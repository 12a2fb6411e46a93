/*
 * Editor for one atom field: string value access plus listener detach and reattach.
 */
package ciss.phase_viewer.atomcoord;

interface AtomFieldEditor {

    public String getIdentifiers();

    public String getValue();

    public void setValue(String value);

    public void removeListeners();

    public void restoreListeners();
}
