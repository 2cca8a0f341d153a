/*
 * An immutable message of a feedback thread: the text, its time string and two flags, all fixed at
 * construction and read only through getters.
 */
package bom.game.tools.item;

/**
 * One message of a feedback thread. send marks the user's own message; showTime marks the ones
 * that display their time.
 */
public class FeedbackConversationItem {
    private final boolean send;
    private final String message;
    private final String time;
    /**
     * Independent of time: the time string is held even when it is not to be shown.
     */
    private final boolean showTime;

    public FeedbackConversationItem(boolean send, String message, String time, boolean showTime) {
        this.send = send;
        this.message = message;
        this.time = time;
        this.showTime = showTime;
    }

    public boolean isSend() {
        return send;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public boolean isShowTime() {
        return showTime;
    }
}
