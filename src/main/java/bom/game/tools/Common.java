/*
 * Holds, in one lazily created object, the session and config values that screens set and read.
 * Nothing here is saved to storage, so every field starts at 0, null or false in each process
 * until it is set.
 */
package bom.game.tools;

/**
 * App-wide state shared by the screens: device registration, login session, membership flag
 * and the server config.
 */
public class Common {

    /**
     * Created on the first getInstance call.
     */
    private static Common instance;

    // The task hall asks the server for this app's tasks. The app is known to the server by its
    // package name, and nothing ever sets it, so it is a constant.
    private static final String APP_ID = "bom.game.tools";

    /**
     * 0 until set.
     */
    private int did;
    private String device;
    /**
     * Null until set; isLogin is kept as a separate flag.
     */
    private String token;
    private boolean login;
    private String nick;
    private String head;
    /**
     * False until set, so code that checks it treats an unknown state as not a member.
     */
    private boolean member;
    private String official_website;
    private String qq_group;
    private String kuai_shou;
    private boolean share;
    private boolean cami;
    private boolean task;
    private String shop;

    private Common() {
    }

    /**
     * Synchronized so two threads making the first call both get the same object.
     */
    public static synchronized Common getInstance() {
        if (instance == null) {
            instance = new Common();
        }
        return instance;
    }

    /**
     * Always returns the constant; it does not depend on any state set here.
     */
    public String getAppId() {
        return APP_ID;
    }

    public int getDid() {
        return did;
    }

    /**
     * Setters store the value as given; nothing here checks or converts it.
     */
    public void setDid(int did) {
        this.did = did;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public boolean isMember() {
        return member;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    /**
     * Getter names follow the underscored field names.
     */
    public String getOfficial_website() {
        return official_website;
    }

    public void setOfficial_website(String official_website) {
        this.official_website = official_website;
    }

    public String getQq_group() {
        return qq_group;
    }

    public void setQq_group(String qq_group) {
        this.qq_group = qq_group;
    }

    public String getKuai_shou() {
        return kuai_shou;
    }

    public void setKuai_shou(String kuai_shou) {
        this.kuai_shou = kuai_shou;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public boolean isCami() {
        return cami;
    }

    public void setCami(boolean cami) {
        this.cami = cami;
    }

    public boolean isTask() {
        return task;
    }

    public void setTask(boolean task) {
        this.task = task;
    }

    public String getShop() {
        return shop;
    }

    /**
     * The value is stored as given; nothing here parses it.
     */
    public void setShop(String shop) {
        this.shop = shop;
    }
}
