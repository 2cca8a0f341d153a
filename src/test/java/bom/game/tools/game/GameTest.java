/*
 * Robolectric tests of the game tab and the file-access mode flow. A shadow package manager is
 * filled with installed apps, and FrameActivity lists the supported ones. Tapping a row either
 * opens a warning dialog that leads to SelectFileModelActivity, or, when the stored mode is
 * usable, starts GameActivity with the matching model fragment. Screens share the chosen mode
 * through the "UltraFileModel" key in the default MMKV store and through UltraFileConfig.instance,
 * so tests seed or read those directly. All-files access is set on the shadow AppOpsManager before
 * the click that checks it.
 */
package bom.game.tools.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import bom.game.tools.App;
import bom.game.tools.AppTestCase;
import bom.game.tools.R;
import bom.game.tools.activity.normal.FrameActivity;
import bom.game.tools.activity.normal.GameActivity;
import bom.game.tools.activity.normal.SelectFileModelActivity;
import bom.game.tools.fragment.normal.GameModelOneFragment;
import bom.game.tools.fragment.normal.GameModelThreeFragment;
import bom.game.tools.fragment.normal.GameModelTwoFragment;

import com.exclusive.order.ultra.file.UltraFileConfig;
import com.exclusive.order.ultra.file.UltraFileModel;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The await and toast helpers used below come from AppTestCase.
 */
public class GameTest extends AppTestCase {

    /**
     * Game package ids. The first test expects the CN and IG rows to get a region suffix and a
     * support badge, while MF keeps its bare label and shows no badge.
     */
    private static final String CN = "com.tencent.tmgp.pubgmhd", IG = "com.tencent.ig", MF = "com.tencent.mf.uam";

    private static void install(String pkg, String label) {
        install(pkg, label, null);
    }

    /**
     * Registers a minimal PackageInfo with the shadow package manager. nonLocalizedLabel is the
     * name the list shows. versionName is only given in the Shizuku test, which installs the same
     * package twice to change its version.
     */
    private static void install(String pkg, String label, String version) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.versionName = version;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** All-files access (Robolectric's app ops allow it unless told otherwise). */
    private static void allFiles(boolean on) {
        Application a = RuntimeEnvironment.getApplication();
        // Keyed by the app's own uid and package name, so this mode is what the app sees when it
        // checks the op; denial uses MODE_ERRORED.
        shadowOf(a.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                a.getApplicationInfo().uid, a.getPackageName(), on ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens the game tab and waits for its list. */
    private static ActivityController<FrameActivity> gameTab() {
        // setup() runs the activity through create, start and resume. The adapter may not exist
        // right after the tab click, so await polls until it is attached.
        ActivityController<FrameActivity> c = Robolectric.buildActivity(FrameActivity.class).setup();
        FrameActivity a = c.get();
        a.findViewById(R.id.item_game).performClick();
        RecyclerView rv = a.findViewById(R.id.rv_game);
        await(() -> rv.getAdapter() != null);
        return c;
    }

    /** Row i of the game list, laid out. */
    private static View row(Activity a, int i) {
        RecyclerView rv = a.findViewById(R.id.rv_game);
        // A RecyclerView creates no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null. A 1080x1920 frame fits the three rows
        // these tests read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static SelectFileModelActivity select(Intent i) {
        // The intent's packageName extra names the game the mode is being chosen for.
        return Robolectric.buildActivity(SelectFileModelActivity.class, i).setup().get();
    }

    @Test
    public void gameTabListsInstalledSupportedGamesWithBadgeAndResetsMode() {
        install(MF, "Game3");
        // An unsupported package that must not appear, which leaves three rows.
        install("com.example.other", "Other");
        install(CN, "和平精英");
        install(IG, "PUBG MOBILE");
        // Stored value 2 is expected to show as SHIZUKU on the tab's mode label.
        MMKV.defaultMMKV().encode("UltraFileModel", 2);
        FrameActivity a = gameTab().get();
        TextView mode = a.findViewById(R.id.tv_ultra_file_model);
        assertEquals("SHIZUKU", mode.getText().toString());
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.rv_game)).getAdapter().getItemCount());
        // Expected label and package for rows 0 to 2; only the CN and IG labels gain a suffix.
        String[][] rows = {{"Game3", MF}, {"和平精英(国服)", CN}, {"PUBG MOBILE(国际服)", IG}};
        int[] badge = {View.GONE, View.VISIBLE, View.VISIBLE};
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i][0], text(row(a, i), R.id.tv_name));
            assertEquals(rows[i][1], text(row(a, i), R.id.tv_package));
            assertEquals(badge[i], row(a, i).findViewById(R.id.cv_support).getVisibility());
        }
        // Clicking the mode label clears the choice. decodeInt returns -1 rather than its default
        // 5, which proves that -1 was actually written. The IG row's badge then hides.
        mode.performClick();
        assertEquals("未选择", mode.getText().toString());
        assertEquals(-1, MMKV.defaultMMKV().decodeInt("UltraFileModel", 5));
        assertEquals(View.GONE, row(a, 2).findViewById(R.id.cv_support).getVisibility());
    }

    @Test
    public void tappingGameWithoutUsableModeShowsMatchingDialogLeadingToModeSelection() {
        install(MF, "Game3");
        // Access is denied so that mode 0 (file) hits the permission case in the third round.
        allFiles(false);
        FrameActivity a = gameTab().get();
        String[] messages = {"未选择文件操作模式，请前往选择操作模式", "当前操作模式不支持当前游戏，请前往选择操作模式",
                "当前操作模式权限异常，请前往重新选择操作模式"};
        // -1 is no mode, 2 is the Shizuku mode, which the message says does not support MF, and 0
        // is file mode without access. Each gives its own dialog text, in the order of messages.
        int[] modes = {-1, 2, 0};
        for (int i = 0; i < 3; i++) {
            // The mode is re-encoded before each click; the same activity is reused and the click
            // is expected to read the new value.
            MMKV.defaultMMKV().encode("UltraFileModel", modes[i]);
            row(a, 0).performClick();
            View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals(messages[i], text(d, R.id.tv_massage));
            // Confirming the dialog starts SelectFileModelActivity carrying the tapped game's
            // package.
            d.findViewById(R.id.tv_define).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(SelectFileModelActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(MF, next.getStringExtra("packageName"));
        }
    }

    @Test
    public void selectFileModeNeedsAllFilesAccessThenStoresMode() {
        // Cleared so that the later getFileModel check shows the confirm button set it.
        UltraFileConfig.instance.setFileModel(null);
        Intent i = new Intent().putExtra("packageName", CN);
        allFiles(false);
        SelectFileModelActivity a = select(i);
        // With access denied, choosing file mode only shows a toast: the radio button stays
        // unchecked and confirm stays disabled.
        a.findViewById(R.id.lin_file).performClick();
        assertEquals("未授权 “所有文件读写权限” ", toast());
        assertFalse(((RadioButton) a.findViewById(R.id.rb_file)).isChecked());
        assertFalse(a.findViewById(R.id.bt_define).isEnabled());

        allFiles(true);
        // A fresh screen is built after access is granted; this time the choice is accepted and
        // confirm is enabled.
        a = select(i);
        a.findViewById(R.id.lin_file).performClick();
        View ok = a.findViewById(R.id.bt_define);
        assertTrue(ok.isEnabled());
        // Confirming stores 0 in MMKV, sets UltraFileModel.FILE on the shared config and finishes
        // the screen.
        ok.performClick();
        assertEquals(0, MMKV.defaultMMKV().decodeInt("UltraFileModel", -1));
        assertEquals(UltraFileModel.FILE, UltraFileConfig.instance.getFileModel());
        assertTrue(a.isFinishing());
    }

    @Test
    public void selectModeWarnsForDocumentShellRootAndNoChoice() {
        allFiles(true);
        SelectFileModelActivity a = select(new Intent().putExtra("packageName", CN));
        View ok = a.findViewById(R.id.bt_define);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field. ReflectionHelpers overwrites it so the click sees API
        // 29, and the finally block restores it even if the click throws, so later tests keep the
        // configured SDK.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            a.findViewById(R.id.lin_document).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("低于Android 11 请用 File模式 ", toast());
        // No Shizuku package is installed and root is not granted here, so both choices are
        // refused with their own toasts.
        a.findViewById(R.id.lin_shell).performClick();
        assertEquals("未安装Shizuku,请前往右上角下载Shizuku", toast());
        a.findViewById(R.id.lin_root).performClick();
        assertEquals("未授权 “Root 权限” ", toast());
        // Every choice was refused, so confirm stays disabled and clicking it only warns, without
        // finishing.
        assertFalse(ok.isEnabled());
        ok.performClick();
        assertEquals("未选择模式", toast());
        assertFalse(a.isFinishing());

        // Without the packageName extra the screen shows a toast and finishes at once.
        a = select(new Intent());
        assertEquals("界面参数传递异常", toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void shellModeNeedsExactShizukuVersionAndItsService() throws Exception {
        String sz = "moe.shizuku.privileged.api";
        allFiles(true);
        // This older version string is refused with a prompt to get the newer one.
        install(sz, "Shizuku", "13.1.0");
        SelectFileModelActivity a = select(new Intent().putExtra("packageName", CN));
        a.findViewById(R.id.lin_shell).performClick();
        assertEquals("请右上角下载最新版本Shizuku，否则可能闪退", toast());

        // Reinstalling with this version passes the check. The launcher activity is registered so
        // the app can resolve and start Shizuku's package.
        install(sz, "Shizuku", "13.5.4.r1049.0e53409");
        ComponentName c = new ComponentName(sz, sz + ".MainActivity");
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(c, f);
        a.findViewById(R.id.lin_shell).performClick();
        // The Shizuku service is not running in the test, so the app shows a toast, launches the
        // Shizuku package and leaves shell mode unchecked.
        assertEquals("Shizuku 未运行", toast());
        assertEquals(sz, shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(((RadioButton) a.findViewById(R.id.rb_shell)).isChecked());
    }

    @Test
    public void documentModeAsksForTheGamesDataFolderThenStoresMode() {
        allFiles(true);
        SelectFileModelActivity a = select(new Intent().putExtra("packageName", CN));
        // Document mode first shows a dialog asking for the data-folder grant. Confirming it
        // starts ACTION_OPEN_DOCUMENT_TREE for a result.
        a.findViewById(R.id.lin_document).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("请前往授权Android/data权限", text(d.getWindow().getDecorView(), R.id.tv_massage));
        d.findViewById(R.id.tv_define).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // The returned tree URI names Android/data/<CN> on primary storage, with ':' and '/'
        // percent-encoded. Receiving it is what enables confirm.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(
                "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2F" + CN)));
        View ok = a.findViewById(R.id.bt_define);
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Document mode is stored as 1.
        assertEquals(1, MMKV.defaultMMKV().decodeInt("UltraFileModel", -1));
        assertEquals(UltraFileModel.DOCUMENT, UltraFileConfig.instance.getFileModel());
    }

    @Test
    public void permittedFileModeOpensScreenModelOfEachGame() {
        install(CN, "和平精英");
        install(IG, "PUBG MOBILE");
        install(MF, "Game3");
        allFiles(true);
        ActivityController<FrameActivity> fc = gameTab();
        FrameActivity f = fc.get();
        // Runs the real flow: tapping a game with no mode opens the dialog, confirming it leads to
        // a selection screen built from the started intent, and file mode is chosen and confirmed
        // there.
        row(f, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_define).performClick();
        SelectFileModelActivity s = select(shadowOf(f).getNextStartedActivity());
        s.findViewById(R.id.lin_file).performClick();
        s.findViewById(R.id.bt_define).performClick();
        // The tab's label is expected to read FILE after a pause/resume cycle.
        fc.pause().resume();
        assertEquals("FILE", text(f.getWindow().getDecorView(), R.id.tv_ultra_file_model));
        // Row i is expected to be CN, IG, then MF. Each maps to its own model fragment class,
        // placed in fl_game with the package as an argument and also recorded as App's game
        // package.
        Class<?>[] models = {GameModelOneFragment.class, GameModelTwoFragment.class, GameModelThreeFragment.class};
        String[] labels = {"和平精英", "PUBG MOBILE", "Game3"}, pkgs = {CN, IG, MF};
        for (int i = 0; i < 3; i++) {
            row(f, i).performClick();
            Intent next = shadowOf(f).getNextStartedActivity();
            // GameActivity is built from the intent the row click started, so that intent's extras
            // decide the fragment.
            GameActivity g = Robolectric.buildActivity(GameActivity.class, next).setup().get();
            Fragment m = g.getSupportFragmentManager().findFragmentById(R.id.fl_game);
            assertEquals(labels[i], text(g.getWindow().getDecorView(), R.id.tv_label));
            assertEquals(models[i], m.getClass());
            assertEquals(pkgs[i], m.requireArguments().getString("packageName"));
            assertEquals(pkgs[i], App.getGamePackageName());
        }

        // An intent with a label but no packageName makes GameActivity show a toast, finish and
        // add no fragment.
        GameActivity g = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("label", "x")).setup().get();
        assertEquals("参数传递异常", toast());
        assertTrue(g.isFinishing());
        assertNull(g.getSupportFragmentManager().findFragmentById(R.id.fl_game));
    }
}
