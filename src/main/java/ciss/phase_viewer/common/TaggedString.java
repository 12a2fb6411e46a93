/*
 * Pairs a fixed tag with a value that can change; toString returns only the value, so anything
 * showing these objects as text shows the value, not the tag.
 */
package ciss.phase_viewer.common;

/**
 * A value together with the tag it belongs to.
 */
public class TaggedString {

    private String tag;
    private String value;

    public TaggedString(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
