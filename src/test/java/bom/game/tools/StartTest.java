package bom.game.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import bom.game.tools.activity.normal.FrameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** MainActivity: update check, device registration and the dialogs of each refusal or failure. */
public class StartTest extends AppTestCase {

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits for a dialog other than old to show. */
    private static Dialog dialog(Dialog old) {
        await(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String next(MainActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void startStoresConfigRegistersDeviceAndOpensFrame() {
        MainActivity a = main();
        await(a::isFinishing);
        assertEquals(FrameActivity.class.getName(), next(a));
        Common c = Common.getInstance();
        assertEquals("10000002", c.getQq_group());
        assertEquals("example_kuaishou", c.getKuai_shou());
        assertTrue(c.isShare() && c.isCami() && c.isTask());
        assertTrue(c.getDid() > 0);
        assertEquals("test-device", c.getDevice());
    }

    @Test
    public void optionalUpdateSheetCanBeDeclinedAndGoesOnToFrame() throws Exception {
        server.setLatest(2, false);
        MainActivity a = main();
        Dialog d = dialog(null);
        assertTrue(text(d, R.id.tv_title).contains("发现了新版本1.0"));
        assertTrue(text(d, R.id.tv_massage).contains("新增游戏准心"));
        assertTrue(shadowOf(d).isCancelable());
        assertEquals("暂不更新", text(d, R.id.tv_cancel));
        d.findViewById(R.id.tv_cancel).performClick();
        assertFalse(d.isShowing());
        await(() -> Common.getInstance().getDid() > 0);
        assertEquals(FrameActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void mandatoryUpdateCannotBeCancelledAndItsButtonsCloseTheApp() throws Exception {
        server.setLatest(2, true);
        MainActivity a = main();
        Dialog d = dialog(null);
        assertFalse(shadowOf(d).isCancelable());
        d.findViewById(R.id.tv_cancel).performClick();
        assertTrue(a.isFinishing());
        assertNull(next(a));

        MainActivity b = main();
        Dialog e = dialog(d);
        e.findViewById(R.id.tv_define).performClick();
        Intent i = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:8780/download/app-1.0.apk"), i.getData());
        assertTrue(b.isFinishing());
        assertNull(Common.getInstance().getQq_group());
    }

    @Test
    public void serverDownSheetRetriesOrEntersDeviceRegistration() throws Exception {
        server.stop();
        MainActivity a = main();
        Dialog d = dialog(null);
        assertTrue(text(d, R.id.tv_massage).contains("链接服务器失败"));
        assertEquals("重新尝试", text(d, R.id.tv_cancel));
        d.findViewById(R.id.tv_cancel).performClick();
        assertEquals(MainActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());

        MainActivity b = main();
        Dialog e = dialog(d);
        Application app = RuntimeEnvironment.getApplication();
        server = new BackendServer(Uri.parse(app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("web_api")).getPort());
        server.start();
        assertEquals("进入应用", text(e, R.id.tv_define));
        e.findViewById(R.id.tv_define).performClick();
        await(b::isFinishing);
        assertEquals(FrameActivity.class.getName(), next(b));
        assertEquals("test-device", Common.getInstance().getDevice());
        assertNull(Common.getInstance().getQq_group());
    }

    @Test
    public void blacklistedDeviceGetsDialogAndNothingOpens() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "blacklisted-device-0001");
        MainActivity a = main();
        Dialog d = dialog(null);
        assertEquals("设备已经被拉黑", text(d, R.id.tv_massage));
        assertNull(next(a));
        assertEquals(0, Common.getInstance().getDid());
        d.findViewById(R.id.tv_define).performClick();
        assertTrue(a.isFinishing());
        assertNull(next(a));
    }

    @Test
    public void declinedOptionalUpdateKeepsTheScreenForTheBlacklistDialog() throws Exception {
        server.setLatest(2, false);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "blacklisted-device-0001");
        MainActivity a = main();
        Dialog d = dialog(null);
        d.findViewById(R.id.tv_cancel).performClick();
        Dialog b = dialog(d);
        assertEquals("设备已经被拉黑", text(b, R.id.tv_massage));
        assertFalse(a.isFinishing());
        b.findViewById(R.id.tv_define).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void deviceWithoutIdGetsDeviceIdDialogAndNothingOpens() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        MainActivity a = main();
        Dialog d = dialog(null);
        assertTrue(text(d, R.id.tv_massage).startsWith("无法获取到你的设备ID"));
        assertEquals(0, Common.getInstance().getDid());
        d.findViewById(R.id.tv_cancel).performClick();
        assertTrue(a.isFinishing());
        assertNull(next(a));
    }
}
