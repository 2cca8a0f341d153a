/*
 * Checks the More tab of FrameActivity and the screens it opens. For DeviceInfoActivity, the tests
 * cover the device facts, the per-core CPU cards refreshed by a background loop, and the RAM and
 * storage bars. For the crosshair feature, they cover CompassActivity's switch,
 * SelectCompassActivity's grid and the CompassService overlay. Those crosshair parts share the
 * GameTools_Compass preferences (compass_id, compass_type, favourites) and the views the service
 * adds to the window manager. Robolectric shadows supply memory, storage, overlay permission and
 * the queues of started activities and services, and each getNext call consumes one entry.
 */
package bom.game.tools.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bom.game.tools.AppTestCase;
import bom.game.tools.R;
import bom.game.tools.activity.more.CompassActivity;
import bom.game.tools.activity.more.DeviceInfoActivity;
import bom.game.tools.activity.more.SelectCompassActivity;
import bom.game.tools.activity.normal.FrameActivity;
import bom.game.tools.service.CompassImage;
import bom.game.tools.service.CompassService;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class MoreTest extends AppTestCase {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int image(View v, int id) {
        // Compares images by the resource id their drawable was created from, not by pixels.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<View> views(WindowManager wm) {
        // The shadowed window manager lists the views added through it, which is how the
        // CompassService overlay is found.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static SharedPreferences prefs() {
        // The same preferences file the crosshair screens read and write.
        return RuntimeEnvironment.getApplication().getSharedPreferences("GameTools_Compass", Context.MODE_PRIVATE);
    }

    @Test
    public void moreTabShowsCrosshairAndDeviceInfoAndEachOpensItsScreen() {
        FrameActivity a = Robolectric.buildActivity(FrameActivity.class).setup().get();
        ((BottomNavigationView) a.findViewById(R.id.frame_bnv)).setSelectedItemId(R.id.item_more);
        // The module list exists only once the More fragment is shown, so the wait checks both
        // that it exists and that it holds two entries.
        await(() -> {
            RecyclerView rv = a.findViewById(R.id.rv_module);
            return rv != null && rv.getChildCount() == 2;
        });
        RecyclerView rv = a.findViewById(R.id.rv_module);
        assertEquals(4, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        Class<?>[] opens = {CompassActivity.class, DeviceInfoActivity.class};
        String[] names = {"游戏准心", "设备信息"};
        for (int i = 0; i < 2; i++) {
            View item = rv.getChildAt(i);
            assertEquals(names[i], text(item, R.id.tv_name));
            item.performClick();
            // getNextStartedActivity consumes the intent, so each loop turn sees only the screen
            // its own click started.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void deviceInfoShowsDeviceFactsThenCoresRamAndStorage() {
        // Robolectric reports 0-byte storage and RAM (NaN%); give it a real-looking device.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 250000, 250000);
        // 8000000000 total and 2000000000 free bytes give (8-2)/8 = 75.00% used, shown as 2.00GB
        // free, so units step by 1000; storage with 250000 of 1000000 blocks free is likewise
        // 75.00%.
        ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = 8000000000L;
        mi.availMem = 2000000000L;
        shadowOf(am).setMemoryInfo(mi);
        DeviceInfoActivity a = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        View root = a.findViewById(android.R.id.content);
        assertEquals(Build.BRAND + " " + Build.MODEL, text(root, R.id.tv_sjxh));
        assertFalse(text(root, R.id.tv_hardware).isEmpty());
        assertEquals(Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")", text(root, R.id.tv_version));
        // Expected formats: screen size as width*height, battery in mAh, temperature with one
        // decimal point, refresh rate in Hz.
        assertTrue(text(root, R.id.tv_metrics).matches("[1-9]\\d*\\*[1-9]\\d*"));
        assertTrue(text(root, R.id.tv_dc).matches("\\d+mAh"));
        assertTrue(text(root, R.id.tv_wd).matches("-?\\d+\\.\\d+℃"));
        assertTrue(text(root, R.id.tv_fps).matches("[1-9]\\d*Hz"));

        // CPU data fills in after a background load; the scroll view appears and the progress bar
        // hides when it is done.
        await(() -> a.findViewById(R.id.nsv_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.pb_progress).getVisibility());
        // One card per cpuN of this machine, in core order; values differ between machines.
        String[] cpus = new File("/sys/devices/system/cpu/").list((d, n) -> n.matches("cpu\\d+"));
        RecyclerView rv = a.findViewById(R.id.rv_cpu);
        assertEquals(cpus.length, rv.getAdapter().getItemCount());
        assertTrue(rv.getChildCount() > 0);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View card = rv.getChildAt(i);
            // Cards are titled by 1-based core number, and each shows usage %, current MHz and a
            // min~max MHz range.
            assertEquals("核心" + (i + 1), text(card, R.id.tv_title));
            assertTrue(text(card, R.id.tv_bfb).matches("\\d+%"));
            assertTrue(text(card, R.id.tv_mhz).matches("\\d+MHz"));
            assertTrue(text(card, R.id.tv_fw).matches("\\d+~\\d+MHz"));
        }
        assertEquals("运行内存 75.00%（2.00GB可用）", text(root, R.id.tv_nc_title));
        assertEquals(75, ((android.widget.ProgressBar) a.findViewById(R.id.pb_nc)).getProgress());
        // The text is also the failure message; the storage size unit depends on the registered
        // blocks, so only its shape is matched.
        assertTrue(text(root, R.id.tv_cc_title), text(root, R.id.tv_cc_title).matches("存储空间 75\\.00% （\\S+ \\S*B可用）"));
        assertEquals(75, ((android.widget.ProgressBar) a.findViewById(R.id.pb_cc)).getProgress());
        assertFalse(text(root, R.id.tv_cc_all).isEmpty());
        assertFalse(text(root, R.id.tv_cc_zy).isEmpty());
    }

    @Test
    public void deviceInfoPassesLeaveShownBarsAloneAndEndWithTheScreen() throws Exception {
        ActivityController<DeviceInfoActivity> c = Robolectric.buildActivity(DeviceInfoActivity.class).setup();
        RecyclerView rv = c.get().findViewById(R.id.rv_cpu);
        await(() -> rv.getChildCount() > 0);
        // The X positions of the first card's bars are captured; sleeping holds the UI thread, and
        // the entries already shown must come out unchanged.
        List<BarEntry> bars = ((BarChart) rv.getChildAt(0).findViewById(R.id.chart1)).getData().getDataSets().get(0).getEntries();
        List<Float> shown = bars.stream().map(BarEntry::getX).collect(Collectors.toList());
        Thread.sleep(2500); // further passes run while the UI thread is held
        assertEquals(shown, bars.stream().map(BarEntry::getX).collect(Collectors.toList()));
        // Once the screen is destroyed, no live thread may still have DeviceInfoActivity in its
        // stack, so the refresh loop must end with it.
        c.pause().stop().destroy();
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("DeviceInfoActivity")));
    }

    @Test
    public void crosshairScreenShowsCurrentStartsStopsOverlayAndOpensGrid() {
        // compass_id 7 is preset, so the current-crosshair image must be entry 7 of CompassImage's
        // table.
        prefs().edit().putInt("compass_id", 7).commit();
        CompassActivity a = Robolectric.buildActivity(CompassActivity.class).setup().get();
        View root = a.findViewById(android.R.id.content);
        assertEquals(CompassImage.getCompassImage()[7], image(root, R.id.iv_this_compass));
        SwitchCompat s = a.findViewById(R.id.s_compass);

        // Without overlay permission the switch toasts, opens the overlay-permission settings,
        // unchecks itself and starts no service.
        ShadowSettings.setCanDrawOverlays(false);
        s.performClick();
        assertEquals("请授予悬浮窗权限", toast());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());
        assertFalse(s.isChecked());
        assertNull(shadowOf(a).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        s.performClick();
        assertEquals(CompassService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        shadowOf(a).getNextStoppedService(); // the refused switch's uncheck stopped it (not running)
        s.performClick();
        // Switching off stops CompassService.
        assertEquals(CompassService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());

        a.findViewById(R.id.iv_select_compass).performClick();
        assertEquals(SelectCompassActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridSelectsCrosshairForRunningOverlayAndKeepsUpToFourFavourites() {
        // Creating the service adds exactly one overlay view, here showing image 0.
        ServiceController<CompassService> sc = Robolectric.buildService(CompassService.class).create();
        WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        assertEquals(1, views(wm).size());
        View ov = views(wm).get(0);
        int[] images = CompassImage.getCompassImage();
        assertEquals(images[0], image(ov, R.id.iv_compass));

        SelectCompassActivity a = Robolectric.buildActivity(SelectCompassActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_select_compass);
        // 85 crosshairs in 5 columns; positions above 21 carry the pro badge, so positions 0 to 21
        // are the 22 plain ones.
        assertEquals(85, rv.getAdapter().getItemCount());
        assertEquals(5, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            int p = rv.getChildAdapterPosition(v);
            assertEquals(images[p], image(v, R.id.iv_compass));
            assertEquals(p > 21, v.findViewById(R.id.iv_compass_pro).getVisibility() == View.VISIBLE);
        }

        // Picking position 23, a pro crosshair, stores type 1 and id 23 and swaps the running
        // overlay's image; idle() first runs the main-looper work the click posted.
        rv.getChildAt(23).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertEquals(1, prefs().getInt("compass_type", -1));
        assertEquals(23, prefs().getInt("compass_id", -1));
        assertEquals(images[23], image(ov, R.id.iv_compass));
        // A position of 21 or below stores type 0.
        rv.getChildAt(3).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertEquals(0, prefs().getInt("compass_type", -1));
        assertEquals(images[3], image(ov, R.id.iv_compass));
        // Destroying the service removes its overlay view.
        sc.destroy();
        assertFalse(views(wm).contains(ov));

        // Favourites cap at four: 1, 11, 2 and 20 fill the slots, 5 is refused, removing 1 frees a
        // slot and hides its mark, and then 5 is accepted.
        for (int p : new int[]{1, 11, 2, 20}) {
            rv.getChildAt(p).performLongClick();
            assertEquals("收藏成功", toast());
        }
        rv.getChildAt(5).performLongClick();
        assertEquals("收藏上限", toast());
        rv.getChildAt(1).performLongClick();
        assertEquals("取消收藏", toast());
        shadowOf(a.getMainLooper()).idle();
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.iv_compass_tuck).getVisibility());
        rv.getChildAt(5).performLongClick();
        assertEquals("收藏成功", toast());

        // A fresh screen reads the favourites back, so exactly children 2, 5, 11 and 20 show the
        // mark; i is the failure message.
        a = Robolectric.buildActivity(SelectCompassActivity.class).setup().get();
        rv = a.findViewById(R.id.rv_select_compass);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            boolean fav = v.findViewById(R.id.iv_compass_tuck).getVisibility() == View.VISIBLE;
            assertEquals(String.valueOf(i), i == 2 || i == 5 || i == 11 || i == 20, fav);
        }
    }
}
