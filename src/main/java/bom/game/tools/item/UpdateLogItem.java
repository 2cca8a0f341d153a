/*
 * An immutable history entry fixed at construction. content holds HTML that UpdateLogAdapter
 * renders, and updateTime is kept as display text.
 */
package bom.game.tools.item;

/**
 * One entry of the version history.
 */
public class UpdateLogItem {
    private final String versionName;
    private final String content;
    private final String updateTime;

    public UpdateLogItem(String versionName, String content, String updateTime) {
        this.versionName = versionName;
        this.content = content;
        this.updateTime = updateTime;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
