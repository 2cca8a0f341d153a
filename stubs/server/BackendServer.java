/*
 * Stand-in for the app's backend: a small HTTP server (JDK com.sun.net.httpserver) that answers
 * the app's 27 actions (POST /<action>, form-encoded) from state kept in memory, with the seeded
 * content (config, latest version, banners, notices, games, tasks, update log, device blacklist)
 * read from server/data.json on the class path. Verification codes are printed on System.out in
 * place of e-mail. It grants no membership or task reward by itself: only a test's own call to
 * makeMember does.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend stand-in: one switch over the actions, state in memory for the server's life.
 */
public class BackendServer {

    private static final long REBIND_LOCK = 180 * 86400L;

    private final int port;
    private final JSONObject data;
    private final Random random = new Random();
    private HttpServer server;

    private final Map<String, Integer> dids = new HashMap<>();
    private final Map<Integer, String[]> devices = new HashMap<>();
    private final Map<String, Account> emails = new HashMap<>();
    private final Map<String, Account> openids = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Feedback> feedbacks = new ArrayList<>();

    private static class Account {
        String email;
        String voucher;
        String openid;
        String nick;
        String head = "";
        long member;
        int did;
        long bindTime;
        long lockUntil;
    }

    private static class Feedback {
        int id;
        int did;
        Account account;
        String title;
        int status;
        JSONArray messages = new JSONArray();
    }

    /** Request parameters; a missing one reads as "". */
    private static class Form extends HashMap<String, String> {
        @Override
        public String get(Object key) {
            String value = super.get(key);
            return value == null ? "" : value;
        }
    }

    public BackendServer(int port) {
        this.port = port;
        try (InputStream in = BackendServer.class.getResourceAsStream("/server/data.json")) {
            if (in == null) {
                throw new IllegalStateException("/server/data.json is not on the class path");
            }
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read /server/data.json", e);
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The verification code last sent to this account and not yet used, or null. */
    public synchronized String lastCode(String account) {
        return codes.get(account);
    }

    /** Test-only: makes the account (e-mail or QQ openid) a member for 30 days. */
    public void makeMember(String account) {
        makeMember(account, now() + 30 * 86400L);
    }

    /** Test-only: makes the account a member until the given epoch second. */
    public synchronized void makeMember(String account, long expiry) {
        Account a = emails.containsKey(account) ? emails.get(account) : openids.get(account);
        if (a == null) {
            throw new IllegalArgumentException("no account " + account);
        }
        a.member = expiry;
    }

    /** Test-only: replaces the seeded tasks (e.g. with none). */
    public synchronized void setTasks(JSONArray tasks) throws JSONException {
        data.put("tasks", tasks);
    }

    /** Test-only: replaces the seeded home notices. */
    public synchronized void setNotices(JSONArray notices) throws JSONException {
        data.put("notice", notices);
    }

    /** Test-only: the latest version's code and whether updating to it is mandatory. */
    public synchronized void setLatest(int versionCode, boolean mandatory) throws JSONException {
        data.getJSONObject("latest").put("version_code", versionCode).put("mode", mandatory);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        byte[] body = new byte[0];
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                JSONObject answer = answer(exchange.getRequestURI().getPath().substring(1), form(exchange));
                if (answer != null) {
                    status = 200;
                    body = answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (JSONException e) {
                status = 500;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static Form form(HttpExchange exchange) throws IOException {
        Form form = new Form();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The answer to one action, or null for an unknown action. */
    private synchronized JSONObject answer(String action, Form p) throws JSONException {
        Account user = tokens.get(p.get("token"));
        int did = toInt(p.get("did"));
        switch (action) {
            case "check_for_updates": {
                JSONObject latest = data.getJSONObject("latest");
                if (toInt(p.get("version")) < latest.getInt("version_code")) {
                    return msg(1, "发现新版本").put("renew", new JSONObject(latest,
                            new String[] {"version_name", "mode", "download_url", "content"}));
                }
                return msg(0, "已是最新版本").put("config", data.getJSONObject("config"));
            }
            case "device_reg": {
                String device = p.get("device");
                if (device.isEmpty()) {
                    return msg(2, "无法获取设备ID");
                }
                if (contains(data.getJSONArray("blacklist"), device)) {
                    return msg(1, "设备已被拉黑");
                }
                Integer id = dids.get(device);
                if (id == null) {
                    id = dids.size() + 1;
                    dids.put(device, id);
                }
                devices.put(id, new String[] {device, p.get("model")});
                return msg(0, "注册成功").put("did", id);
            }
            case "send_ver_code": {
                String email = p.get("account");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return msg(1, "邮箱地址不正确");
                }
                if ("1".equals(p.get("isReg")) && emails.containsKey(email)) {
                    return msg(1, "该邮箱已注册");
                }
                if (!"1".equals(p.get("isReg")) && !emails.containsKey(email)) {
                    return msg(1, "该邮箱未注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(email, code);
                System.out.println("[BackendServer] verification code for " + email + ": " + code);
                return msg(0, "验证码已发送");
            }
            case "register": {
                String email = p.get("account");
                if (emails.containsKey(email)) {
                    return msg(1, "该邮箱已注册");
                }
                if (!useCode(p)) {
                    return msg(1, "验证码错误");
                }
                Account a = new Account();
                a.email = email;
                a.voucher = p.get("voucher");
                a.nick = email.split("@")[0];
                emails.put(email, a);
                return msg(0, "注册成功，请登录");
            }
            case "retrieve": {
                Account a = emails.get(p.get("account"));
                if (a == null) {
                    return msg(1, "该邮箱未注册");
                }
                if (!useCode(p)) {
                    return msg(1, "验证码错误");
                }
                a.voucher = p.get("voucher");
                return msg(0, "密码已重置，请登录");
            }
            case "bind_register": {
                String email = p.get("account");
                if (user == null) {
                    return expired();
                }
                if (user.email != null) {
                    return msg(1, "当前账号已绑定邮箱");
                }
                if (emails.containsKey(email)) {
                    return msg(1, "该邮箱已注册");
                }
                if (!useCode(p)) {
                    return msg(1, "验证码错误");
                }
                user.email = email;
                user.voucher = p.get("voucher");
                emails.put(email, user);
                return msg(0, "绑定成功");
            }
            case "login": {
                Account a = emails.get(p.get("account"));
                if (a == null || !a.voucher.equals(p.get("voucher"))) {
                    return msg(1, "账号或密码错误");
                }
                return loggedIn(a);
            }
            case "token_login":
                if (user == null) {
                    return expired();
                }
                return msg(0, "登录成功").put("nick", user.nick).put("head", user.head);
            case "qq_login_reg": {
                String openid = p.get("account");
                if (openid.isEmpty() || p.get("voucher").isEmpty()) {
                    return msg(1, "QQ授权失败");
                }
                Account a = openids.get(openid);
                if (a == null) {
                    a = new Account();
                    a.openid = openid;
                    a.nick = p.get("nick");
                    a.head = p.get("head");
                    openids.put(openid, a);
                }
                return loggedIn(a);
            }
            case "user_info":
                if (user == null) {
                    return expired();
                }
                return msg(0, "").put("data", new JSONObject()
                        .put("head", user.head)
                        .put("nick", user.nick)
                        .put("qq_bind_status", user.openid != null)
                        .put("email_bind_status", user.email != null));
            case "qq_bind": {
                String openid = p.get("account");
                if (user == null) {
                    return expired();
                }
                if (openid.isEmpty() || p.get("voucher").isEmpty()) {
                    return msg(1, "QQ授权失败");
                }
                if (user.openid != null) {
                    return msg(1, "当前账号已绑定QQ");
                }
                if (openids.containsKey(openid)) {
                    return msg(1, "该QQ已绑定其他账号");
                }
                user.openid = openid;
                openids.put(openid, user);
                if (!p.get("head").isEmpty()) {
                    user.head = p.get("head");
                }
                return msg(0, "绑定成功");
            }
            case "is_member":
                if (user == null) {
                    return expired();
                }
                if (!isMember(user, did)) {
                    return msg(1, "未开通会员");
                }
                return msg(user.did == did ? 0 : 1, user.did == did ? "会员有效" : "会员已绑定其他设备");
            case "member_info":
                if (user == null) {
                    return expired();
                }
                if (!isMember(user, did)) {
                    return msg(1, "未开通会员");
                }
                return msg(0, "").put("member", user.member).put("bind_member", user.bindTime);
            case "member_bind": {
                JSONObject refusal = bindRefusal(user, did);
                if (refusal != null) {
                    return refusal;
                }
                if (user.did == did) {
                    return msg(0, "当前设备已是会员设备");
                }
                String[] bound = devices.get(user.did);
                boolean locked = user.lockUntil > now();
                JSONObject r = msg(locked ? 2 : 1, "会员已绑定其他设备").put("device", bound[0]).put("model", bound[1]);
                return locked ? r.put("time", user.lockUntil) : r;
            }
            case "confirm_bind": {
                JSONObject refusal = bindRefusal(user, did);
                if (refusal != null) {
                    return refusal;
                }
                if (user.did == did) {
                    return msg(1, "当前设备已是会员设备");
                }
                if (user.lockUntil > now()) {
                    return msg(2, "当前会员账号处于禁止换绑期间");
                }
                user.did = did;
                user.bindTime = now();
                user.lockUntil = now() + REBIND_LOCK;
                return msg(0, "换绑成功");
            }
            case "use_cami":
                if (user == null) {
                    return expired();
                }
                return msg(1, "卡密无效");
            case "submit_feedback": {
                if (user == null && !p.get("token").isEmpty()) {
                    return expired();
                }
                if (!devices.containsKey(did)) {
                    return msg(2, "设备未注册");
                }
                if (p.get("title").isEmpty() || p.get("content").isEmpty()) {
                    return msg(1, "未输入标题或内容");
                }
                Feedback f = new Feedback();
                f.id = feedbacks.size() + 1;
                f.did = did;
                f.account = user;
                f.title = p.get("title");
                f.messages.put(message(1, p.get("content")));
                feedbacks.add(f);
                return msg(0, "提交成功");
            }
            case "feedback_list": {
                if (user == null && !p.get("token").isEmpty()) {
                    return expired();
                }
                JSONArray list = new JSONArray();
                for (int i = feedbacks.size() - 1; i >= 0; i--) {
                    Feedback f = feedbacks.get(i);
                    if (f.did == did || user != null && f.account == user) {
                        list.put(new JSONObject().put("id", f.id).put("title", f.title).put("status", f.status));
                    }
                }
                return msg(0, "").put("data", list);
            }
            case "feedback_message": {
                Feedback f = feedback(p.get("id"));
                if (f == null) {
                    return msg(1, "反馈不存在").put("messages", new JSONArray());
                }
                return msg(0, "").put("messages", f.messages);
            }
            case "send_message": {
                Feedback f = feedback(p.get("fid"));
                if (f == null) {
                    return msg(1, "反馈不存在");
                }
                if (p.get("message").isEmpty()) {
                    return msg(1, "发送内容不能为空");
                }
                f.messages.put(message(1, p.get("message")));
                return msg(0, "发送成功");
            }
            case "update_log":
                return msg(0, "").put("updateLog", data.getJSONArray("updateLog"));
            case "rotation_chart":
                return msg(0, "").put("rotationChart", data.getJSONArray("rotationChart"));
            case "home_notice":
                return msg(1, "").put("notice", data.getJSONArray("notice"));
            case "support_game":
                return msg(1, "").put("games", data.getJSONArray("games"));
            case "hall_task": {
                if (user == null) {
                    return expired();
                }
                JSONArray list = new JSONArray();
                JSONArray tasks = data.getJSONArray("tasks");
                for (int i = 0; i < tasks.length(); i++) {
                    list.put(new JSONObject(tasks.getJSONObject(i),
                            new String[] {"id", "icon", "title", "package_name", "new_time", "time", "is_new"}));
                }
                return msg(0, "").put("data", list);
            }
            case "task_info": {
                JSONObject task = task(p.get("tid"));
                if (task == null) {
                    return msg(1, "任务不存在");
                }
                return msg(0, "").put("data", new JSONObject(task,
                                new String[] {"can1", "can2", "can_other", "icon", "title", "package_name"}))
                        .put("steps", task.getJSONArray("steps"));
            }
            case "answer": {
                if (user == null) {
                    return expired();
                }
                JSONObject task = task(p.get("tid"));
                if (task == null) {
                    return msg(3, "任务不存在");
                }
                if (!task.getString("answer").equals(p.get("answer").trim())) {
                    return msg(2, "答案错误");
                }
                return msg(1, "答案正确，任务奖励需人工审核后发放");
            }
            default:
                return null;
        }
    }

    private static JSONObject msg(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static JSONObject expired() throws JSONException {
        return msg(-1, "登录已失效，请重新登录");
    }

    private JSONObject loggedIn(Account a) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return msg(0, "登录成功").put("nick", a.nick).put("head", a.head).put("token", token);
    }

    /** Checks the account's verification code and uses it up. */
    private boolean useCode(Form p) {
        String code = codes.get(p.get("account"));
        if (code == null || !code.equals(p.get("code"))) {
            return false;
        }
        codes.remove(p.get("account"));
        return true;
    }

    /** Whether the account is a member; its first registered device to ask becomes the bound one. */
    /** Why a device binding is refused: no session, not a member, or an unregistered device; null if none. */
    private JSONObject bindRefusal(Account user, int did) throws JSONException {
        if (user == null) {
            return expired();
        }
        if (!isMember(user, did)) {
            return msg(3, "当前账号未开通会员");
        }
        return devices.containsKey(did) ? null : msg(3, "设备未注册");
    }

    private boolean isMember(Account a, int did) {
        if (a.member <= now()) {
            return false;
        }
        if (a.did == 0 && devices.containsKey(did)) {
            a.did = did;
            a.bindTime = now();
        }
        return true;
    }

    private static JSONObject message(int who, String text) throws JSONException {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return new JSONObject().put("create_time", time).put("who", who).put("message", text);
    }

    private Feedback feedback(String id) {
        int i = toInt(id);
        return i >= 1 && i <= feedbacks.size() ? feedbacks.get(i - 1) : null;
    }

    private JSONObject task(String tid) throws JSONException {
        JSONArray tasks = data.getJSONArray("tasks");
        for (int i = 0; i < tasks.length(); i++) {
            if (tasks.getJSONObject(i).getInt("id") == toInt(tid)) {
                return tasks.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8780;
        new BackendServer(port).start();
        System.out.println("[BackendServer] listening on http://127.0.0.1:" + port + "/");
    }
}
