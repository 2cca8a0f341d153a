/*
 * A mutable wrapper around a single line of text, so a list of these can be edited row by row and
 * then read back.
 */
package bom.game.tools.item;

/**
 * One line of the decrypted ini text; the row edits it in place.
 */
public class LineByLineParsingItem {
    private String value;

    public LineByLineParsingItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
