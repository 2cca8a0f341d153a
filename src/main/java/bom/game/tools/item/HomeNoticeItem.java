/*
 * A mutable notice filled through setters. id can be set but has no getter here, and every string
 * stays null until its setter runs.
 */
package bom.game.tools.item;

/**
 * A notice on the home page. Title and content are HTML; jump 0 means the notice has no link.
 */
public class HomeNoticeItem {
    private int id;
    private String title;
    private String content;
    private String address;
    private int jump;
    /**
     * Kept exactly as the text it was given; no date parsing happens here.
     */
    private String createTime;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getJump() {
        return jump;
    }

    public void setJump(int jump) {
        this.jump = jump;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
