/*
 * An immutable grid entry whose three values are fixed at construction.
 */
package bom.game.tools.item;

/**
 * An entry of the tools grid: icon, name and the activity it opens.
 */
public class ModuleItem {
    /**
     * A resource id, not a loaded drawable.
     */
    private final int icon;
    private final String name;
    /**
     * Typed Class<?>, so any class is accepted; nothing here checks that it is an Activity.
     */
    private final Class<?> activity;

    public ModuleItem(int icon, String name, Class<?> activity) {
        this.icon = icon;
        this.name = name;
        this.activity = activity;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public Class<?> getActivity() {
        return activity;
    }
}
