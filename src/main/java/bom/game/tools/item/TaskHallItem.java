/*
 * An immutable task entry whose reward subtitle is built on each call from day rather than stored.
 */
package bom.game.tools.item;

/**
 * A task in the task hall. The subtitle names the membership days the task rewards.
 */
public class TaskHallItem {
    private final String icon;
    private final String title;
    private final int day;
    private final int tid;

    public TaskHallItem(String icon, String title, int day, int tid) {
        this.icon = icon;
        this.title = title;
        this.day = day;
        this.tid = tid;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        // Concatenation builds a new string on every call. For example, day 7 puts 7 between the
        // two fixed parts.
        return "奖励" + day + "天会员";
    }

    public int getTid() {
        return tid;
    }
}
