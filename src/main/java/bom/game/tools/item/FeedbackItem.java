/*
 * An immutable summary of one feedback thread; its values are fixed at construction and only
 * getters follow.
 */
package bom.game.tools.item;

/**
 * One feedback thread of the user: its id, title and reply status (1 = answered).
 */
public class FeedbackItem {
    private final int id;
    private final String title;
    /**
     * Kept as the raw int; only the value 1 has a stated meaning.
     */
    private final int status;

    public FeedbackItem(int id, String title, int status) {
        this.id = id;
        this.title = title;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }
}
