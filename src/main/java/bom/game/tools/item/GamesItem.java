/*
 * A mutable holder filled field by field through setters. It mixes values for a game with the
 * installed app's Drawable icon and label. There is no constructor with arguments, so every field
 * starts at null, 0 or false until its setter runs, and callers must set what they later read.
 */
package bom.game.tools.item;

import android.graphics.drawable.Drawable;

/**
 * A supported game: the server's flags for it plus the icon and label of the installed app.
 */
public class GamesItem {
    private String packageName;
    private String tag;
    private int activityNumber;
    private boolean file;
    private boolean doc;
    private boolean shell;
    private boolean root;
    private boolean member;
    /**
     * Holds the Drawable object itself, so the icon stays in memory for as long as this item is
     * referenced.
     */
    private Drawable drawable;
    private String label;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getActivityNumber() {
        return activityNumber;
    }

    public void setActivityNumber(int activityNumber) {
        this.activityNumber = activityNumber;
    }

    public boolean isFile() {
        return file;
    }

    public void setFile(boolean file) {
        this.file = file;
    }

    public boolean isDoc() {
        return doc;
    }

    public void setDoc(boolean doc) {
        this.doc = doc;
    }

    public boolean isShell() {
        return shell;
    }

    public void setShell(boolean shell) {
        this.shell = shell;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Kept as a String, because the label travels on as a string extra.
     */
    public void setLabel(CharSequence label) {
        // toString keeps only the label's characters and drops any styling spans a CharSequence
        // may carry.
        this.label = label.toString();
    }
}
