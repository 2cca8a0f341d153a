/*
 * A row model whose title is fixed while value, newValue and newSav change as the row is edited
 * and compared.
 */
package bom.game.tools.item;

/**
 * One property row of the sav editor. value is the editable text; after a compare, newValue is
 * the differing value found in the file and newSav marks a row that exists only in the file.
 */
public class SavEditorItem {
    private final String title;
    private String value;
    /**
     * Stays null until setNewValue runs, so null after a compare means that no differing value was
     * stored.
     */
    private String newValue;
    /**
     * False by default and changed only through setNewSav.
     */
    private boolean newSav;

    public SavEditorItem(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public boolean isNewSav() {
        return newSav;
    }

    public void setNewSav(boolean newSav) {
        this.newSav = newSav;
    }
}
