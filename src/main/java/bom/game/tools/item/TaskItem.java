/*
 * Holds one task entry: its content text, an image reference, an int other, and a key and a title
 * that go with it. All fields are final.
 */
package bom.game.tools.item;

public class TaskItem {
    private final String content;
    private final String image;
    private final int other;
    private final String other_key;
    private final String other_title;

    public String getContent() {
        return content;
    }

    public String getOther_title() {
        return other_title;
    }

    public String getImage() {
        return image;
    }

    public int getOther() {
        return other;
    }

    public String getOther_key() {
        return other_key;
    }

    /**
     * This is the only constructor, and there are no setters, so changing any field means creating
     * a new item.
     */
    public TaskItem(String content, String image, int other, String other_key, String other_title) {
        this.content = content;
        this.image = image;
        this.other = other;
        this.other_key = other_key;
        this.other_title = other_title;
    }
}
