/*
 * Tests the home, about and settings screens under Robolectric, and holds static helpers that
 * FeedbackTest imports. Screens read their data from AppTestCase's test server. A test changes
 * that data with setNotices or setLatest before building the screen that loads it. Links are
 * checked through opened, which takes started intents from Robolectric's queue one at a time, so a
 * null after a click shows that the click started nothing.
 */
package bom.game.tools.normal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bom.game.tools.AppTestCase;
import bom.game.tools.Common;
import bom.game.tools.MainActivity;
import bom.game.tools.R;
import bom.game.tools.activity.normal.AboutActivity;
import bom.game.tools.activity.normal.FrameActivity;
import bom.game.tools.activity.normal.SetActivity;
import bom.game.tools.activity.normal.UpdateLogActivity;

import com.tencent.mmkv.MMKV;
import com.youth.banner.Banner;

import java.util.function.ObjIntConsumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTestCase {

    /**
     * Builds MainActivity and returns once Common holds a positive did, so screens built
     * afterwards see what start-up set; the about test relies on this.
     */
    static void startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> Common.getInstance().getDid() > 0);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Gives null rather than an exception while no holder is bound at pos, as before data arrives
     * or when the row is off screen, so callers can poll it inside await.
     */
    static View row(Activity a, int list, int pos) {
        RecyclerView.ViewHolder h = ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(pos);
        return h == null ? null : h.itemView;
    }

    /**
     * Scrolls as a finger would, so rows leave the screen and are reused for other items, and
     * hands each shown row and its position to the check after every step.
     */
    static void scrollToEndAndBack(RecyclerView rv, ObjIntConsumer<View> check) {
        // dy is 200 and then -200, and -600 ends the loop: one pass down to the end and one back
        // to the top, with a check after each 200-pixel step.
        for (int dy = 200; dy > -400; dy -= 400) {
            while (rv.canScrollVertically(dy)) {
                rv.scrollBy(0, dy);
                for (int c = 0; c < rv.getChildCount(); c++) {
                    check.accept(rv.getChildAt(c), rv.getChildAdapterPosition(rv.getChildAt(c)));
                }
            }
        }
    }

    static String opened(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getDataString();
    }

    @Test
    public void homeShowsBannerAndNoticesAndTapsJump() {
        FrameActivity a = Robolectric.buildActivity(FrameActivity.class).setup().get();
        Banner<?, ?> b = a.findViewById(R.id.banner);
        // Both the banner adapter and the second notice row are used below, so the test waits for
        // both.
        await(() -> b.getAdapter() != null && row(a, R.id.rv_notice, 1) != null);
        assertEquals(2, b.getRealCount());
        assertEquals(View.VISIBLE, b.getVisibility());
        // The page shown is the holder at getCurrentItem() in the pager's first child, cast here
        // to RecyclerView.
        RecyclerView pages = (RecyclerView) b.getViewPager2().getChildAt(0);
        pages.findViewHolderForAdapterPosition(b.getCurrentItem()).itemView.performClick();
        assertEquals("http://127.0.0.1:8780/site", opened(a));
        b.setCurrentItem(b.getCurrentItem() + 1, false);
        await(() -> pages.findViewHolderForAdapterPosition(b.getCurrentItem()) != null);
        pages.findViewHolderForAdapterPosition(b.getCurrentItem()).itemView.performClick();
        assertTrue(opened(a).startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));

        View n0 = row(a, R.id.rv_notice, 0), n1 = row(a, R.id.rv_notice, 1);
        assertEquals("欢迎使用", text(n0, R.id.tv_title));
        assertEquals("首次使用请先在游戏页选择文件访问方式。", text(n0, R.id.tv_content));
        assertEquals("2024-05-01 10:00:00", text(n0, R.id.tv_create_time));
        // Notice 0 has no link, so its arrow is GONE and a tap opens nothing. Notice 1 shows the
        // arrow and opens the guide page.
        assertEquals(View.GONE, n0.findViewById(R.id.iv_jump).getVisibility());
        assertEquals(View.VISIBLE, n1.findViewById(R.id.iv_jump).getVisibility());
        n0.findViewById(R.id.lin_jump).performClick();
        assertNull(opened(a));
        n1.findViewById(R.id.lin_jump).performClick();
        assertEquals("http://127.0.0.1:8780/site/guide", opened(a));

        // From here Robolectric's startActivity throws for intents that no activity handles, so
        // the same tap must end in the 跳转失败 toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        n1.findViewById(R.id.lin_jump).performClick();
        assertEquals("跳转失败", toast());
    }

    @Test
    public void unlinkedNoticeInARecycledRowOpensNothing() throws Exception {
        JSONArray notices = new JSONArray();
        for (int i = 0; i < 60; i++) {
            // jump is i % 2 * 2: 0 for even i and 2 for odd i (i = 3 gives 2). Every notice has an
            // address, so only jump decides whether a tap opens it.
            notices.put(new JSONObject().put("id", i).put("title", "t" + i).put("content", "c").put("address", "http://127.0.0.1/" + i).put("jump", i % 2 * 2).put("create_time", ""));
        }
        // The notices are set before FrameActivity is built, so its first load gets these 60.
        server.setNotices(notices);
        FrameActivity a = Robolectric.buildActivity(FrameActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_notice);
        await(() -> row(a, R.id.rv_notice, 0) != null);
        scrollToEndAndBack(rv, (v, i) -> {
            v.findViewById(R.id.lin_jump).performClick();
            // Rows are reused while scrolling, so a row that showed a linked notice must open
            // nothing once it is rebound to an even one.
            assertEquals(i % 2 == 0 ? null : "http://127.0.0.1/" + i, opened(a));
        });
    }

    @Test
    public void aboutShowsVersionSiteContactRowsAndUpdateLog() {
        // Built before startApp, this screen has no contact settings yet, so both rows only toast.
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        a.findViewById(R.id.lin_joinQQGroup).performClick();
        assertEquals("未设置交流群", toast());
        a.findViewById(R.id.lin_kuaishou).performClick();
        assertEquals("未设置快手号", toast());

        startApp();
        AboutActivity b = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("v1.0", text(b.getWindow().getDecorView(), R.id.tv_versionName));
        assertEquals("127.0.0.1:8780/site", text(b.getWindow().getDecorView(), R.id.tv_official_website));
        b.findViewById(R.id.lin_official_website).performClick();
        assertEquals("http://127.0.0.1:8780/site", opened(b));
        b.findViewById(R.id.lin_kuaishou).performClick();
        assertEquals("kwai://profile/example_kuaishou", opened(b));
        b.findViewById(R.id.lin_joinQQGroup).performClick();
        // %3D is a URL-encoded '=', so the link ends with k=10000002.
        assertTrue(opened(b).endsWith("k%3D10000002"));

        b.findViewById(R.id.lin_version).performClick();
        // The version row's intent is used to build UpdateLogActivity, so its extras carry over.
        Intent i = shadowOf(b).getNextStartedActivity();
        UpdateLogActivity u = Robolectric.buildActivity(UpdateLogActivity.class, i).setup().get();
        await(() -> row(u, R.id.rv_update_log, 1) != null);
        View r = row(u, R.id.rv_update_log, 0);
        assertEquals("1.0", text(r, R.id.tv_version_name));
        assertEquals("1. 新增游戏准心\n2. 修复已知问题", text(r, R.id.tv_content));
        assertEquals("2024-05-01 10:00:00", text(r, R.id.tv_time));
        assertEquals("0.9", text(row(u, R.id.rv_update_log, 1), R.id.tv_version_name));
    }

    @Test
    public void checkForUpdatesSaysUpToDateOrShowsUpdateSheet() throws Exception {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        a.findViewById(R.id.lin_check_for_updates).performClick();
        // With the server's defaults the check only toasts 已是最新版本.
        await(() -> "已是最新版本".equals(toast()));

        server.setLatest(2, false);
        a.findViewById(R.id.lin_check_for_updates).performClick();
        // Right after the click the latest dialog is the loading one, so a different latest dialog
        // means the result has arrived; the next check also requires the loading dialog to be
        // dismissed.
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> ShadowDialog.getLatestDialog() != loading);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing() && !loading.isShowing());
        assertEquals("发现了新版本1.0", text(d.getWindow().getDecorView(), R.id.tv_title));
        d.findViewById(R.id.tv_define).performClick();
        assertEquals("http://127.0.0.1:8780/download/app-1.0.apk", opened(a));
    }

    @Test
    public void setShowsStoredFileModeAndResetsIt() {
        SetActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
        // The unset text uses an ASCII colon and the set text a full-width one (当前：FILE); the
        // checks are exact, so both must stay as they are.
        assertEquals("当前:未选择", text(a.getWindow().getDecorView(), R.id.tv_ultra_file_model));
        // 0 is FILE's ordinal in UltraFileModel; a new SetActivity is built so that it reads the
        // stored value.
        MMKV.defaultMMKV().encode("UltraFileModel", 0);
        SetActivity b = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals("当前：FILE", text(b.getWindow().getDecorView(), R.id.tv_ultra_file_model));
        b.findViewById(R.id.lin_czms).performClick();
        assertEquals("操作模式，重置成功", toast());
        assertEquals("当前:未选择", text(b.getWindow().getDecorView(), R.id.tv_ultra_file_model));
        // The default 5 is not returned, so the reset stores -1 rather than removing the key.
        assertEquals(-1, MMKV.defaultMMKV().decodeInt("UltraFileModel", 5));
    }
}
