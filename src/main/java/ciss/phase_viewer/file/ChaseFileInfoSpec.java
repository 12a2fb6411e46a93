/*
 * Reads one field description from a JDOM element's attributes once, at construction, and exposes
 * them through getters. When an attribute is missing, type becomes "string", default becomes ""
 * and editable becomes true, while name stays null.
 */
package ciss.phase_viewer.file;

import org.jdom.Element;

/**
 * Describes one field of a &lt;file&gt; entry, read from
 * &lt;chasefileinfospec name="transfer" type="choice" choices="newest,all" default="newest"
 * editable="true"/&gt;. type is "string", "boolean" or "choice".
 */
public class ChaseFileInfoSpec {
    private String name;
    private String type;
    private String defaultValue;
    private boolean editable;
    private String[] choices;

    public ChaseFileInfoSpec(Element element) {
        name = element.getAttributeValue("name");
        type = element.getAttributeValue("type", "string");
        defaultValue = element.getAttributeValue("default", "");
        // Boolean.valueOf is true only for "true" in any case, so any other editable value makes
        // the field read-only.
        editable = Boolean.valueOf(element.getAttributeValue("editable", "true")).booleanValue();
        String ch = element.getAttributeValue("choices");
        // The split is on bare commas without trimming, so "newest, all" gives "newest" and "
        // all"; no choices attribute gives an empty array.
        choices = (ch == null) ? new String[0] : ch.split(",");
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDefault() {
        return defaultValue;
    }

    public boolean isEditable() {
        return editable;
    }

    public String[] getChoices() {
        return choices;
    }
}
