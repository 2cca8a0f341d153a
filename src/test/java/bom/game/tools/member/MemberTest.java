/*
 * Drives the member gate of GameActivity's model-3 start button through Robolectric, along with
 * MemberActivity, TaskHallActivity and TaskActivity. Tests either stay logged out or call login().
 * login() builds MainActivity to get a device id, registers the account through post(), then signs
 * in through LoginActivity's form. Each test then clicks views and waits on toasts, dialogs,
 * started intents and view visibility. post() returns only after its reply arrives, so helper
 * requests run strictly in the order written. The static share flag is switched back off after
 * every test, so completed shares from one test cannot carry into the next.
 */
package bom.game.tools.member;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bom.game.tools.AppTestCase;
import bom.game.tools.Common;
import bom.game.tools.MainActivity;
import bom.game.tools.R;
import bom.game.tools.activity.normal.*;
import bom.game.tools.util.ShareUtils;
import bom.game.tools.util.StringUtils;
import bom.game.tools.util.WebApi;

import com.tencent.mmkv.MMKV;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The membership gate (IsMember, the open-membership sheet, QQ share), the member centre and the
 * task hall, against the backend stand-in; only the test's own calls grant membership.
 */
public class MemberTest extends AppTestCase {

    /**
     * Account that login() signs in with; server.makeMember and the rebind test refer to it by
     * this same value.
     */
    private static final String MAIL = "m@test.cn";
    /** What the model-3 start action shows when it runs without the game's config file. */
    private static final String ACTION_RAN = "文件权限异常，请修复 “UserDefineConfig.ini”";

    /**
     * Runs after every test, so a test that turned on completed shares leaves later share clicks
     * failing again.
     */
    @After
    public void resetShare() {
        Tencent.setShareCompletes(false);
    }

    /** A request the test itself sends to the server; kv are parameter name/value pairs. */
    private static JSONObject post(String action, String... kv) {
        // The listener stores the reply here, and the test thread polls it; onRequestError fails
        // the test, so a returned object is never null.
        AtomicReference<JSONObject> r = new AtomicReference<>();
        WebApi.send(action, new WebApi.onWebApiListener() {
            public void onSetParameter(java.util.TreeMap<String, String> p) {
                // kv is read as consecutive name/value pairs and must have even length, e.g.
                // ("account", mail, "isReg", "1") adds two parameters.
                for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
            }
            public void onRequest(JSONObject j) { r.set(j); }
            public void onRequestError(String e) { fail(e); }
        });
        await(() -> r.get() != null);
        return r.get();
    }

    /** Registers the account over HTTP and returns a token of it. */
    private String account(String mail) throws Exception {
        // The code is read back through server.lastCode only after send_ver_code, so registration
        // has to follow it; the password pw1234 is the one login() later types in plain text.
        post("send_ver_code", "account", mail, "isReg", "1");
        String v = StringUtils.MD5Encryption("pw1234");
        post("register", "account", mail, "voucher", v, "code", server.lastCode(mail));
        return post("login", "account", mail, "voucher", v).getString("token");
    }

    /** Starts the app (config, device) and logs the account in through LoginActivity. */
    private void login() throws Exception {
        // MainActivity must be set up first and its device id awaited, because later requests and
        // member checks read Common's did.
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> Common.getInstance().getDid() > 0);
        // The account exists over HTTP before the UI login, so LoginActivity only has to sign in.
        account(MAIL);
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        text(a, R.id.ed_user).setText(MAIL);
        text(a, R.id.ed_password).setText("pw1234");
        a.findViewById(R.id.bt_send).performClick();
        // Login counts as done only once Common holds a token; tests that skip login() keep no
        // token and reach the logged-out paths.
        await(() -> Common.getInstance().getToken() != null);
    }

    private static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The game screen of model 3 with its member-only start button pressed. */
    private static Activity pressStart() {
        // activityNumber 3 picks the model whose start button is member-only; bt_start is pressed
        // right after setup.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("packageName", "com.tencent.mf.uam").putExtra("activityNumber", 3);
        Activity a = Robolectric.buildActivity(GameActivity.class, i).setup().get();
        a.findViewById(R.id.bt_start).performClick();
        return a;
    }

    private static Dialog awaitMemberSheet() {
        // The membership sheet is recognised by its cv_pay view, so any earlier dialog lacking it
        // keeps the wait going.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cv_pay) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static boolean shown(Dialog d, int id) {
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void memberActionLoggedOutOpensLogin() {
        // No login() here, so the press redirects to LoginActivity with a login toast instead of
        // opening the sheet.
        Activity a = pressStart();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请登录账号", toast());
    }

    @Test
    public void nonMemberSheetShowsConfiguredOptionsAndFailedShareCountsNothing() throws Exception {
        login();
        Activity a = pressStart();
        Dialog d = awaitMemberSheet();
        // With the default config, all three options are visible: pay, task and share.
        assertTrue(shown(d, R.id.cv_pay) && shown(d, R.id.cv_task) && shown(d, R.id.cv_share));
        d.findViewById(R.id.cv_task).performClick();
        assertEquals(TaskHallActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Completed shares are off, so the click toasts a failure and both the on-sheet counter
        // and ShareUtils stay at 0 of 3.
        d.findViewById(R.id.cv_share).performClick();
        assertEquals("分享失败", toast());
        assertEquals("已分享：0/3次", ((TextView) d.findViewById(R.id.tv_share_count)).getText().toString());
        assertEquals(0, ShareUtils.getInstance().getShareCount());
        // Choosing pay dismisses the sheet before MemberActivity starts.
        d.findViewById(R.id.cv_pay).performClick();
        assertFalse(d.isShowing());
        assertEquals(MemberActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // As MainActivity sets them from a config with cami and share off.
        Common.getInstance().setCami(false);
        Common.getInstance().setShare(false);
        a.findViewById(R.id.bt_start).performClick();
        Dialog e = awaitMemberSheet();
        assertNotSame(d, e);
        assertTrue(!shown(e, R.id.cv_pay) && shown(e, R.id.cv_task) && !shown(e, R.id.cv_share));
    }

    @Test
    public void memberByServerRunsTheAction() throws Exception {
        login();
        // With membership granted after login, the press skips the sheet; the action runs and,
        // lacking the config file, toasts ACTION_RAN.
        server.makeMember(MAIL);
        pressStart();
        await(() -> toast() != null);
        assertEquals(ACTION_RAN, toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void threeCompletedSharesRunTheAction() throws Exception {
        login();
        Activity a = pressStart();
        Dialog d = awaitMemberSheet();
        // From here every share click counts toward the 3 shown on the sheet.
        Tencent.setShareCompletes(true);
        d.findViewById(R.id.cv_share).performClick();
        d.findViewById(R.id.cv_share).performClick();
        assertEquals("已分享：2/3次", ((TextView) d.findViewById(R.id.tv_share_count)).getText().toString());
        // After two shares the sheet stays open and Common still reports no membership.
        assertTrue(d.isShowing() && !Common.getInstance().isMember());
        // The third share closes the sheet, and the next press runs the action as a member's
        // would.
        d.findViewById(R.id.cv_share).performClick();
        assertFalse(d.isShowing());
        a.findViewById(R.id.bt_start).performClick();
        await(() -> toast() != null);
        assertEquals(ACTION_RAN, toast());
    }

    @Test
    public void memberCentreWithoutTokenSendsToLogin() {
        // Without a token the centre starts LoginActivity, toasts and finishes itself.
        Activity a = Robolectric.buildActivity(MemberActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录账号", toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void memberCentreForNonMemberHidesPanelRefusesKeysAndOpensShop() throws Exception {
        login();
        Activity a = Robolectric.buildActivity(MemberActivity.class).setup().get();
        // Membership status arrives after setup, so the test waits for the non-member state, where
        // the info panel is gone.
        await(() -> a.findViewById(R.id.lin_member_info).getVisibility() == View.GONE);
        assertEquals("test-device", text(a, R.id.tv_device).getText().toString());
        // An empty key is refused with a toast before anything is sent.
        a.findViewById(R.id.bt_send_km).performClick();
        assertEquals("请输入卡密", toast());
        text(a, R.id.tiet_cami).setText("ANY-KEY");
        a.findViewById(R.id.bt_send_km).performClick();
        // An unknown key gets the invalid-key toast, and the typed key stays in the field.
        await(() -> "卡密无效".equals(toast()));
        assertEquals("ANY-KEY", text(a, R.id.tiet_cami).getText().toString());
        // The shop button opens Common's shop string as an ACTION_VIEW intent.
        a.findViewById(R.id.bt_shop).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Common.getInstance().getShop(), i.getDataString());
    }

    @Test
    public void memberCentreShowsExpiryBindTimeAndPermanent() throws Exception {
        login();
        // With this expiry value the centre shows the permanent label instead of a date, while
        // bind time is formatted yyyy-MM-dd HH:mm:ss.
        server.makeMember(MAIL, 4263639531L);
        Activity a = Robolectric.buildActivity(MemberActivity.class).setup().get();
        await(() -> a.findViewById(R.id.lin_member_info).getVisibility() == View.VISIBLE);
        assertEquals("永久会员", text(a, R.id.tv_last_time).getText().toString());
        assertTrue(text(a, R.id.tv_bind_time).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("已开通", text(a, R.id.tv_member_status).getText().toString());
    }

    /** Opens "会员换绑" and returns the message of the dialog the server's code leads to. */
    private static String rebind(Activity a) {
        // The dialog present before the click is remembered, so the wait ends only once a new
        // dialog appears.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.iv_more).performClick();
        // Fires the popup item with id 0, the entry this helper relies on.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(0, 0);
        await(() -> ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_massage)).getText().toString();
    }

    @Test
    public void rebindShowsDialogForCodesZeroOneAndTwo() throws Exception {
        login();
        server.makeMember(MAIL);
        // member_info sent with dev-b's did ties the membership to dev-b, so the first rebind
        // dialog names dev-b rather than the app's device.
        int b = post("device_reg", "device", "dev-b", "model", "M-B").getInt("did");
        int c = post("device_reg", "device", "dev-c", "model", "M-C").getInt("did");
        post("member_info", "token", post("login", "account", MAIL, "voucher", StringUtils.MD5Encryption("pw1234")).getString("token"), "did", "" + b);
        Activity a = Robolectric.buildActivity(MemberActivity.class).setup().get();
        assertTrue(rebind(a).contains("设备ID：dev-b"));
        // The panel is hidden by hand, so the wait below can only pass if confirming the dialog
        // reloads the member info.
        a.findViewById(R.id.lin_member_info).setVisibility(View.GONE);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_define).performClick();
        await(() -> a.findViewById(R.id.lin_member_info).getVisibility() == View.VISIBLE);
        assertEquals("换绑成功", toast());
        // After the rebind, is_member for the app's own did returns code 0, and a second rebind
        // reports the current device as already a member.
        assertEquals(0, post("is_member", "token", Common.getInstance().getToken(), "did", "" + Common.getInstance().getDid()).getInt("code"));
        assertTrue(rebind(a).startsWith("当前设备：test-device已经是会员"));

        // A second member account is tied to dev-c and then confirmed onto dev-b; switching Common
        // to its token makes the rebind show the no-rebind period, ending at a date and naming
        // dev-b.
        String t = account("n@test.cn");
        server.makeMember("n@test.cn");
        post("member_info", "token", t, "did", "" + c);
        post("confirm_bind", "token", t, "did", "" + b);
        Common.getInstance().setToken(t);
        String m = rebind(a);
        // (?s) lets .* cross the line break between the date and the device line.
        assertTrue(m, m.matches("(?s)当前会员账号处于禁止换绑期间，到 \\d{4}-.*设备ID：dev-b"));
    }

    private static String sub(RecyclerView rv, int i, int id) {
        return ((TextView) rv.getChildAt(i).findViewById(id)).getText().toString();
    }

    private static RecyclerView hall() {
        // Task rows exist only after the loading view is gone, so callers can read children right
        // away.
        Activity h = Robolectric.buildActivity(TaskHallActivity.class).setup().get();
        await(() -> h.findViewById(R.id.lin_load).getVisibility() == View.GONE);
        return h.findViewById(R.id.rv_task);
    }

    /**
     * The tall screen lets the lists lay out every row, so getChildAt reaches each one.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void taskHallOpensTaskWithStepsAndAnswerGrantsNothing() throws Exception {
        login();
        RecyclerView rv = hall();
        assertEquals("奖励3天会员", sub(rv, 0, R.id.tv_subTitle));
        assertEquals("奖励2天会员", sub(rv, 1, R.id.tv_subTitle));
        // The hall keeps per-task state in the MMKV store "task": listing gives task_1 the value
        // 1, while task_2 has no entry and reads the default -1.
        MMKV m = MMKV.mmkvWithID("task");
        assertEquals(1, m.decodeInt("task_1", -1));
        assertEquals(-1, m.decodeInt("task_2", -1));
        rv.getChildAt(0).performClick();
        Intent i = shadowOf((Activity) rv.getContext()).getNextStartedActivity();
        Activity t = Robolectric.buildActivity(TaskActivity.class, i).setup().get();
        RecyclerView steps = t.findViewById(R.id.rv_task);
        // Steps load after setup; three rows are expected, and rows 1 and 2 hold the step texts.
        await(() -> steps.getChildCount() == 3);
        assertEquals("奖励3天会员", text(t, R.id.tv_subTitle).getText().toString());
        assertEquals("打开应用，点击底部 我的，再进入 关于", sub(steps, 1, R.id.tv_text));
        assertEquals("找到 版本号 下方的四位数字，填入答案", sub(steps, 2, R.id.tv_text));
        t.findViewById(R.id.bt_send).performClick();
        assertEquals("请输入答案", toast());
        text(t, R.id.ed_answer).setText("1111");
        t.findViewById(R.id.bt_send).performClick();
        await(() -> "答案错误".equals(toast()));
        // The correct answer only opens a pending-review dialog: no membership is granted, the
        // screen stays open and task_1 is still 1.
        text(t, R.id.ed_answer).setText("8848");
        t.findViewById(R.id.bt_send).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_massage) != null);
        assertEquals("答案正确，任务奖励需人工审核后发放", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_massage)).getText().toString());
        assertFalse(Common.getInstance().isMember() || t.isFinishing());
        assertEquals(1, m.decodeInt("task_1", -1));
    }

    @Test
    public void newTaskWithInstalledAppUsesTimeAndEmptyHallShowsNoTask() throws Exception {
        login();
        // With the task's package installed, the first task shows a 1-day reward and task_1
        // becomes 2.
        PackageInfo p = new PackageInfo();
        p.packageName = "com.example.taskapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        assertEquals("奖励1天会员", sub(hall(), 0, R.id.tv_subTitle));
        assertEquals(2, MMKV.mmkvWithID("task").decodeInt("task_1", -1));
        // An empty task list hides the RecyclerView and shows the no-task view.
        server.setTasks(new JSONArray());
        RecyclerView rv = hall();
        View none = ((Activity) rv.getContext()).findViewById(R.id.lin_no_task);
        assertTrue(rv.getVisibility() == View.GONE && none.getVisibility() == View.VISIBLE);
    }
}
