/*
 * Bridges the sav parser and the editor's list. getSavEditor loads the file and turns each
 * property into a text row. setSavEditor loads the file again, writes the edited rows into the
 * matching properties and saves the whole file.
 */
package bom.game.tools.util;

import bom.game.tools.item.SavEditorItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Row access to a sav file for the editor: every top-level property as a title/value text pair.
 * The file format is SavUtils' parser.
 */
public class SavNewUtils {

    /**
     * One row per property in file order: title = name, value = the value as text (a number,
     * "true"/"false", the text of a string, or upper-case hex of the value bytes for other types).
     * The list is a new mutable one.
     */
    public static List<SavEditorItem> getSavEditor(String path, String section) throws Exception {
        List<SavEditorItem> items = new ArrayList<>();
        // load checks the class name against section and throws IOException on an unreadable or
        // malformed file; getValue's Object is turned into text here, so an Integer 5 becomes "5".
        for (SavUtils.Property property : SavUtils.load(path, section).properties) {
            items.add(new SavEditorItem(property.name, String.valueOf(SavUtils.getValue(property))));
        }
        return items;
    }

    /**
     * Writes each row's value into the property of its title, in that property's type. Rows pair
     * with properties of the same name in order, so repeated names keep their order; rows without
     * a property are left out. A value that does not fit its type throws before anything is
     * written. Returns whether the file was written.
     */
    public static boolean setSavEditor(String path, String section, List<SavEditorItem> items) throws Exception {
        SavUtils.Gvas gvas = SavUtils.load(path, section);
        // A copy, so removing matched rows leaves the caller's list untouched.
        List<SavEditorItem> rows = new ArrayList<>(items);
        for (SavUtils.Property property : gvas.properties) {
            for (int i = 0; i < rows.size(); i++) {
                SavEditorItem row = rows.get(i);
                if (!row.getTitle().equals(property.name)) {
                    continue;
                }
                if (!SavUtils.setValue(property, row.getValue())) {
                    throw new Exception("“" + property.name + "” 的值无效：" + row.getValue());
                }
                // Removing the used row lets a later property of the same name take the next row
                // with that title.
                rows.remove(i);
                break;
            }
        }
        return SavUtils.save(path, gvas);
    }
}
