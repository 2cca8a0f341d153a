/*
 * A keyed sensitivity entry: title and key are fixed, while value and lowValue are set later and
 * both start at 0.
 */
package bom.game.tools.item;

/**
 * One sensitivity entry. value is the stored float x 100 as edited; lowValue is the value as
 * loaded, so unchanged rows can be told apart.
 */
public class SensitivityItem {
    private final String title;
    private final String key;
    /**
     * For example, a stored 1.25 is held as 125.
     */
    private int value;
    /**
     * Set once when loading; the bar never writes it, only value.
     */
    private int lowValue;

    public SensitivityItem(String title, String key) {
        this.title = title;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getLowValue() {
        return lowValue;
    }

    public void setLowValue(int lowValue) {
        this.lowValue = lowValue;
    }
}
