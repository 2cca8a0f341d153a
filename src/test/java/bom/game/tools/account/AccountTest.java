package bom.game.tools.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import bom.game.tools.AppTestCase;
import bom.game.tools.Common;
import bom.game.tools.MainActivity;
import bom.game.tools.R;
import bom.game.tools.activity.normal.AboutActivity;
import bom.game.tools.activity.normal.FeedbackActivity;
import bom.game.tools.activity.normal.FrameActivity;
import bom.game.tools.activity.normal.LoginActivity;
import bom.game.tools.activity.normal.MemberActivity;
import bom.game.tools.activity.normal.SetActivity;
import bom.game.tools.activity.normal.TaskHallActivity;
import bom.game.tools.activity.normal.UserInfoActivity;
import bom.game.tools.util.WebApi;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class AccountTest extends AppTestCase {

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static LoginActivity loginScreen(Intent i) {
        return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
    }

    /** Sends a code to mail (the label counts down from 60 s), then fills in password and code. */
    private void sendCode(LoginActivity a, String mail, String pw) {
        type(a, R.id.ed_user, mail);
        click(a, R.id.tv_send_code);
        await(() -> server.lastCode(mail) != null && !text(a, R.id.tv_send_code).equals("发送验证码"));
        assertEquals("验证码已发送", toast());
        int left = Integer.parseInt(text(a, R.id.tv_send_code).replace("s", ""));
        assertTrue(left > 50 && left <= 60);
        type(a, R.id.ed_password, pw);
        type(a, R.id.ed_code, server.lastCode(mail));
    }

    /** Registers mail on a new login screen, which is back in login mode afterwards. */
    private LoginActivity register(String mail, String pw) {
        LoginActivity a = loginScreen(null);
        click(a, R.id.tv_reg_login);
        sendCode(a, mail, pw);
        click(a, R.id.bt_send);
        await(() -> !a.findViewById(R.id.tv_reg_login).isSelected());
        assertEquals("注册成功，请登录", toast());
        return a;
    }

    private static void qqLogin(LoginActivity a) {
        click(a, R.id.iv_qq_login);
        await(a::isFinishing);
    }

    @Test
    public void registerWithEmailThenLogInSavesSession() {
        LoginActivity a = register("user@test.com", "pass1");
        click(a, R.id.bt_send);
        await(a::isFinishing);
        assertEquals("登录成功", toast());
        Common c = Common.getInstance();
        MMKV m = MMKV.defaultMMKV();
        assertTrue(c.isLogin() && m.decodeBool("is_login", false));
        assertEquals("user", c.getNick());
        assertEquals("user", m.decodeString("login_nick", null));
        assertEquals("", m.decodeString("login_head", null));
        assertFalse(c.getToken().isEmpty());
        assertEquals(c.getToken(), m.decodeString("login_token", null));
    }

    @Test
    public void forgottenPasswordResetReplacesOldPassword() {
        register("user@test.com", "old1");
        LoginActivity a = loginScreen(null);
        click(a, R.id.tv_password_login);
        assertEquals("找回", text(a, R.id.bt_send));
        sendCode(a, "user@test.com", "new1");
        click(a, R.id.bt_send);
        await(() -> !a.findViewById(R.id.tv_password_login).isSelected());
        assertEquals("密码已重置，请登录", toast());
        type(a, R.id.ed_password, "old1");
        click(a, R.id.bt_send);
        await(() -> "账号或密码错误".equals(toast()));
        assertFalse(a.isFinishing());
        type(a, R.id.ed_password, "new1");
        click(a, R.id.bt_send);
        await(a::isFinishing);
        assertTrue(Common.getInstance().isLogin());
    }

    @Test
    public void formChecksStopRequestsAndServerRefusalIsShown() {
        LoginActivity a = loginScreen(null);
        click(a, R.id.bt_send);
        assertEquals("未输入邮箱账号或密码", toast());
        type(a, R.id.ed_user, "user@test");
        type(a, R.id.ed_password, "pass1");
        click(a, R.id.bt_send);
        assertEquals("邮箱地址不正确", toast());
        click(a, R.id.tv_send_code);
        assertEquals("邮箱地址不正确", toast());
        type(a, R.id.ed_user, "user@test.com");
        click(a, R.id.tv_reg_login);
        click(a, R.id.bt_send);
        assertEquals("未输入验证码", toast());
        click(a, R.id.tv_reg_login);
        click(a, R.id.tv_password_login);
        click(a, R.id.bt_send);
        assertEquals("未输入验证码", toast());
        assertNull(ShadowDialog.getLatestDialog());
        click(a, R.id.tv_password_login);
        click(a, R.id.bt_send);
        await(() -> "账号或密码错误".equals(toast()));
        assertFalse(a.isFinishing() || Common.getInstance().isLogin());
    }

    @Test
    public void qqLoginThroughSdkLogsInQqAccount() {
        qqLogin(loginScreen(null));
        Common c = Common.getInstance();
        assertTrue(c.isLogin() && c.getNick().startsWith("QQ用户"));
        assertEquals("登录成功", toast());
        assertEquals(c.getToken(), MMKV.defaultMMKV().decodeString("login_token", null));
    }

    @Test
    public void nextStartLogsInByTokenAndRefreshesNickAndHead() throws Exception {
        qqLogin(loginScreen(null));
        MMKV m = MMKV.defaultMMKV();
        String nick = m.decodeString("login_nick", null);
        m.encode("login_nick", "old");
        m.encode("login_head", "old");
        java.lang.reflect.Field f = Common.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        Robolectric.buildActivity(FrameActivity.class).setup();
        await(() -> Common.getInstance().isLogin());
        assertEquals(nick, Common.getInstance().getNick());
        assertEquals(nick, m.decodeString("login_nick", null));
        assertEquals("", m.decodeString("login_head", null));
        assertEquals(m.decodeString("login_token", null), Common.getInstance().getToken());
    }

    @Test
    public void rejectedSavedTokenClearsLoginAndShowsMessage() {
        MMKV m = MMKV.defaultMMKV();
        m.encode("is_login", true);
        m.encode("login_token", "stale");
        m.encode("login_nick", "n");
        m.encode("login_head", "h");
        Robolectric.buildActivity(FrameActivity.class).setup();
        await(() -> m.decodeString("login_token", null) == null);
        assertEquals("登录已失效，请重新登录", toast());
        assertFalse(m.decodeBool("is_login", false));
        assertNull(m.decodeString("login_nick", null));
        assertNull(m.decodeString("login_head", null));
        assertFalse(Common.getInstance().isLogin());
    }

    @Test
    public void userInfoOfEmailAccountBindsQqAndLogsOut() {
        emailLogin();
        UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        await(() -> text(u, R.id.tv_nick).equals("user"));
        assertEquals("已绑定", text(u, R.id.tv_email_bind_status));
        assertEquals("未绑定", text(u, R.id.tv_qq_bind_status));
        click(u, R.id.tv_qq_bind_status);
        await(() -> text(u, R.id.tv_qq_bind_status).equals("已绑定"));
        assertEquals("绑定成功", toast());
        click(u, R.id.bt_out);
        assertEquals("退出成功", toast());
        assertTrue(u.isFinishing());
        assertFalse(Common.getInstance().isLogin() || MMKV.defaultMMKV().decodeBool("is_login", false));
        assertNull(MMKV.defaultMMKV().decodeString("login_token", null));
    }

    private void emailLogin() {
        LoginActivity a = register("user@test.com", "pass1");
        click(a, R.id.bt_send);
        await(a::isFinishing);
    }

    @Test
    public void userInfoOfQqAccountBindsEmailAfterCancelledTry() {
        qqLogin(loginScreen(null));
        UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        await(() -> text(u, R.id.tv_qq_bind_status).equals("已绑定"));
        View label = u.findViewById(R.id.tv_email_bind_status);
        click(u, R.id.tv_email_bind_status);
        assertFalse(label.isEnabled());
        Intent i = shadowOf(u).getNextStartedActivityForResult().intent;
        LoginActivity b = loginScreen(i);
        click(b, R.id.iv_back);
        shadowOf(u).receiveResult(i, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        assertTrue(label.isEnabled());
        assertEquals("绑定失败", toast());
        click(u, R.id.tv_email_bind_status);
        i = shadowOf(u).getNextStartedActivityForResult().intent;
        LoginActivity c = loginScreen(i);
        assertEquals(View.GONE, c.findViewById(R.id.iv_qq_login).getVisibility());
        sendCode(c, "qq@test.com", "pass2");
        click(c, R.id.bt_send);
        await(c::isFinishing);
        shadowOf(u).receiveResult(i, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("已绑定", text(u, R.id.tv_email_bind_status));
        assertTrue(label.isSelected());
    }

    private static FrameActivity userTab(ActivityController<FrameActivity> c) {
        FrameActivity f = c.get();
        ((BottomNavigationView) f.findViewById(R.id.frame_bnv)).setSelectedItemId(R.id.item_user);
        ShadowLooper.idleMainLooper();
        return f;
    }

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void userTabShowsDeviceAndLoginStateAndOpensScreens() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> shadowOf(m).peekNextStartedActivity() != null);
        Intent start = shadowOf(m).getNextStartedActivity();
        ActivityController<FrameActivity> c = Robolectric.buildActivity(FrameActivity.class, start).setup();
        FrameActivity f = userTab(c);
        assertEquals("设备ID：test-device", text(f, R.id.tv_device));
        assertEquals("未登录", text(f, R.id.tv_nick));
        click(f, R.id.cd_user);
        Intent login = shadowOf(f).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        qqLogin(loginScreen(login));
        c.pause().resume();
        assertEquals(Common.getInstance().getNick(), text(f, R.id.tv_nick));
        click(f, R.id.cd_user);
        assertEquals(UserInfoActivity.class.getName(), next(f));
        int[] rows = {R.id.iv_set, R.id.lin_about, R.id.lin_feedback, R.id.lin_member, R.id.lin_task};
        Class<?>[] to = {SetActivity.class, AboutActivity.class, FeedbackActivity.class, MemberActivity.class, TaskHallActivity.class};
        for (int k = 0; k < rows.length; k++) {
            click(f, rows[k]);
            assertEquals(to[k].getName(), next(f));
        }
        assertEquals(View.VISIBLE, f.findViewById(R.id.lin_task).getVisibility());
        Common.getInstance().setTask(false);
        FrameActivity off = userTab(Robolectric.buildActivity(FrameActivity.class, start).setup());
        assertEquals(View.INVISIBLE, off.findViewById(R.id.lin_task).getVisibility());
    }

    @Test
    public void webApiErrorsReachOnRequestErrorOnMainThread() {
        List<String> errors = new ArrayList<>();
        WebApi.onWebApiListener l = new WebApi.onWebApiListener() {
            @Override
            public void onSetParameter(TreeMap<String, String> p) {
            }

            @Override
            public void onRequest(JSONObject j) throws org.json.JSONException {
                j.getString("none");
            }

            @Override
            public void onRequestError(String e) {
                errors.add(Looper.myLooper() == Looper.getMainLooper() ? e : "off main thread");
            }
        };
        WebApi.send("no_such_action", l);
        await(() -> errors.size() == 1);
        assertEquals("HTTP 404", errors.get(0));
        WebApi.send("update_log", l);
        await(() -> errors.size() == 2);
        assertTrue(errors.get(1).contains("none"));
        server.stop();
        WebApi.send("update_log", l);
        await(() -> errors.size() == 3);
        assertFalse(errors.get(2).equals("off main thread"));
    }
}
