/*
 * Robolectric tests of the model-1 game screen's config-file tools: quality and frame-rate
 * presets, a raw code editor, a line-by-line editor, a custom profile builder, file repair and
 * tablet wide-angle options. Each test writes fixture files to Path templates filled with P,
 * optionally logs in as a member, then enters GameActivity through a GameFragmentGameAdapter row
 * click. Child screens are reached by building whichever activity was started last. The field a
 * always holds the current screen, and the helpers click its views, pick popup items, answer
 * dialogs and wait for toasts. Expected contents are built with enc and gvas, and Active.sav
 * values are read back through SavUtils.
 */
package bom.game.tools.ini;

import static android.Manifest.permission.*;
import static bom.game.tools.Path.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ClipboardManager;
import android.text.TextUtils;
import android.view.*;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import bom.game.tools.*;
import bom.game.tools.Path;
import bom.game.tools.activity.function.*;
import bom.game.tools.activity.normal.*;
import bom.game.tools.adapter.normal.GameFragmentGameAdapter;
import bom.game.tools.item.GamesItem;
import bom.game.tools.util.*;

import com.android.internal.view.menu.MenuItemImpl;
import com.exclusive.order.ultra.file.UltraFile;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.*;
import java.nio.file.Files;
import java.util.*;

/** UserCustom.ini work on the model-1 game screen. */
public class UserCustomTest extends AppTestCase {
    /**
     * P fills every Path template. H is the UserCustom section up to its encoded value, and BK is
     * the backup section the tests expect at the end of saved UserCustom.ini. Saves fail when BK
     * is missing.
     */
    static final String P = "com.tencent.tmgp.pubgmhd", BK = "[BackUp DeviceProfile]\n+CVars=0B57\n",
            H = "[UserCustom DeviceProfile]\n+CVars=";
    /**
     * The current screen. next() replaces it each time an activity is started, so the helpers
     * always act on the newest one.
     */
    Activity a;

    @Test
    public void defineQualityWritesUcOrEcProfileAndFpsLevel() throws Exception {
        // An existing EnjoyCJZC.ini makes the screen open in EC mode. Saving with mode row 0
        // removes this file.
        put(ENJOY_CJZC_INI, "x");
        start(true);
        mode("EC模式");
        // Mode row 0, quality row 2, fps row 2. UserCustom.ini must keep H, the encoded quality
        // value and BK at the end, and decrypting the whole file must start with the HD quality
        // code.
        define(0, 2, 2, "保存成功");
        String uc = get(USER_CUSTOM_INI);
        assertTrue(uc, uc.startsWith(H + enc("r.UserQualitySetting=2") + "\n") && uc.endsWith("\n" + BK)
                && CodeEncryption.decrypt(uc).startsWith(IniCode.qualityCode(IniCode.Quality.HD) + "\n[BackUp"));
        // fps row 2 is stored as FPSLevel 8; row 1 below gives 7.
        assertEquals(8, sav("FPSLevel"));
        assertFalse(f(ENJOY_CJZC_INI).exists());
        game();
        // EnjoyCJZC.ini is gone, so re-entering the screen shows UC mode.
        mode("UC模式");
        // Mode row 1 writes EnjoyCJZC.ini instead: a plain FansSwitcher section, then the encoded
        // quality setting in FansCustom.
        define(1, 0, 1, "保存成功");
        String ec = get(ENJOY_CJZC_INI);
        assertTrue(ec, ec.startsWith("[FansSwitcher]\n+CVars=r.PUBGMaxSupportQualityLevel=4\n")
                && ec.contains("=1\n\n[FansCustom]\n+CVars=" + enc("r.UserQualitySetting=0") + "\n"));
        assertEquals(7, sav("FPSLevel"));
        game();
        // The file now exists again, so the mode label returns to EC.
        mode("EC模式");
    }

    @Test
    public void defineQualityRefusesBadFilesAndMissingChoices() throws Exception {
        start(true);
        put(USER_CUSTOM_INI, "");
        // An empty UserCustom.ini is refused with a prompt to run the game once first.
        click(R.id.bt_define, "请启动一次游戏到大厅后划掉后台");
        put(USER_CUSTOM_INI, H + "00\n");
        // A read-only file is refused with a permission message naming it.
        f(USER_CUSTOM_INI).setWritable(false);
        click(R.id.bt_define, "文件权限异常，请修复 “UserCustom.ini”");
        f(USER_CUSTOM_INI).setWritable(true);
        // Once the file is writable, each missing choice is reported in turn: mode, then quality,
        // then fps.
        click(R.id.bt_define, "模式选择错误");
        define(0, -1, -1, "画质选择错误");
        define(0, 0, -1, "帧率选择错误");
        // With every choice made, the H+00 file still lacks the backup section, so saving fails.
        define(0, 0, 0, "BackUp DeviceProfile 读取失败");
        // None of the refusals touched the file.
        assertEquals(H + "00\n", get(USER_CUSTOM_INI));
    }

    @Test
    public void codeEditorOpensSwitchesSavesRefreshesAndCopies() throws Exception {
        put(ENJOY_CJZC_INI, "[FansCustom]");
        start(true);
        open(R.id.lin_code_edit, CodeEditActivity.class);
        // The editor shows the decoded value with BK stripped. The text has two newlines, which
        // gives three line numbers.
        await(() -> (H + "r.A=1\n").equals(text(R.id.ed_text)) && "1\n2\n3\n".equals(text(R.id.tv_lines)));
        assertEquals("UserCustom.ini", text(R.id.tv_label));
        // Picking a file from the label's popup reloads the editor; the one-line file gets a
        // single line number.
        pick(R.id.tv_label, "EnjoyCJZC.ini");
        await(() -> "[FansCustom]".equals(text(R.id.ed_text)) && "1\n".equals(text(R.id.tv_lines)));
        pick(R.id.tv_label, "UserCustom.ini");
        await(() -> (H + "r.A=1\n").equals(text(R.id.ed_text)));
        ((TextView) a.findViewById(R.id.ed_text)).setText(H + "r.B=2");
        // Saving re-encodes the value and appends BK again.
        pick(R.id.iv_more, "保存");
        is("保存成功");
        assertEquals(H + enc("r.B=2") + "\n" + BK, get(USER_CUSTOM_INI));
        // Copy puts the decoded editor text, not the file bytes, on the clipboard.
        pick(R.id.iv_more, "复制");
        assertEquals(H + "r.B=2", clip());
        put(USER_CUSTOM_INI, H + enc("r.C=3") + "\n" + BK);
        // Refresh rereads the disk, picking up the change written behind the editor.
        pick(R.id.iv_more, "刷新");
        await(() -> (H + "r.C=3\n").equals(text(R.id.ed_text)));
    }

    @Test
    public void codeEditorShowsTheLastPickedFileWhenAnEarlierLoadEndsLast() throws Exception {
        put(ENJOY_CJZC_INI, "[FansCustom]");
        start(true);
        click(R.id.lin_code_edit, null);
        // Waits until the editor has been started but not yet built, so UserCustom.ini can first
        // be replaced by a named pipe.
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        f(USER_CUSTOM_INI).delete();
        // The FIFO makes the editor's first read block until something writes to it; this relies
        // on mkfifo existing on the host.
        new ProcessBuilder("mkfifo", f(USER_CUSTOM_INI).getPath()).start().waitFor();
        next(CodeEditActivity.class);
        // Switches files while the first load is still blocked.
        pick(R.id.tv_label, "EnjoyCJZC.ini");
        await(() -> "[FansCustom]".equals(text(R.id.ed_text)));
        Files.writeString(f(USER_CUSTOM_INI).toPath(), H + enc("r.A=1") + "\n" + BK); // the first load, held by the pipe, ends last
        // Waits until no thread runs editor code, meaning the late load has ended. The later file
        // choice must still be shown.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("CodeEditActivity")));
        assertEquals("[FansCustom]", text(R.id.ed_text));
        assertEquals("EnjoyCJZC.ini", text(R.id.tv_label));
    }

    @Test
    public void lineByLineEditsRowsSavesCopiesAndRefreshes() throws Exception {
        start(true);
        open(R.id.lin_line_by_line_parsing, LineByLineParsingActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv_list);
        // Two rows, the header and the decoded CVars line; BK is left out.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        View row = row(rv, 1);
        TextView ed = row.findViewById(R.id.ed_text), n = row.findViewById(R.id.tv_lines);
        // Line numbers start at 1, so row 1 shows 2.
        assertEquals("2", n.getText().toString());
        assertEquals("+CVars=r.A=1", ed.getText().toString());
        // Editing a row's EditText changes what save writes.
        ed.setText("+CVars=r.B=2");
        click(R.id.iv_save, "保存成功");
        assertEquals(H + enc("r.B=2") + "\n" + BK, get(USER_CUSTOM_INI));
        click(R.id.iv_copy, "复制成功");
        assertEquals(H + "r.B=2", clip());
        // Two extra section lines plus the header and CVars lines make the refreshed list four
        // rows.
        put(USER_CUSTOM_INI, "[A]\n[B]\n" + H + enc("r.C=3") + "\n" + BK);
        click(R.id.iv_refresh, null);
        await(() -> rv.getAdapter().getItemCount() == 4);
    }

    @Test
    public void editorsKeepFileWhenBackupSectionIsGone() throws Exception {
        start(true);
        open(R.id.lin_line_by_line_parsing, LineByLineParsingActivity.class);
        await(() -> ((RecyclerView) a.findViewById(R.id.rv_list)).getAdapter() != null);
        // The file is replaced after loading with one that has no backup section. Both editors
        // must refuse to save and leave it unchanged.
        put(USER_CUSTOM_INI, H + "00\n");
        click(R.id.iv_save, "BackUp DeviceProfile 读取失败");
        game();
        open(R.id.lin_code_edit, CodeEditActivity.class);
        // Per enc's rule, hex 00 XOR 0x79 is 0x79, so the editor shows y.
        await(() -> (H + "y\n").equals(text(R.id.ed_text)));
        pick(R.id.iv_more, "保存");
        is("BackUp DeviceProfile 读取失败");
        assertEquals(H + "00\n", get(USER_CUSTOM_INI));
    }

    @Test
    public void customProfileRemembersChoicesAndSavesAllThreeFiles() throws Exception {
        start(true);
        open(R.id.lin_custom, CustomActivity.class);
        // Each pick opens that field's popup and invokes the item with the given title.
        pick(R.id.tv_quality, "高清");
        pick(R.id.tv_fps, "90FPS");
        pick(R.id.tv_tune, "超高");
        pick(R.id.tv_msaa, "开启");
        pick(R.id.tv_device, "平板");
        // Turning MSAA on and choosing the tablet device reveal extra option rows.
        assertTrue(a.findViewById(R.id.lin_msaa_type).isShown());
        assertTrue(a.findViewById(R.id.lin_repair).isShown());
        click(R.id.tv_save, "保存成功");
        String uc = get(USER_CUSTOM_INI);
        assertTrue(uc, uc.startsWith(H) && uc.contains("=" + enc("r.UserQualitySetting=2") + "\n") && uc.endsWith("\n" + BK));
        // 90FPS is stored as FPSLevel 7.
        assertEquals(7, sav("FPSLevel"));
        // The fixture's sound quality 0 is rewritten as 2.
        assertEquals("+CVars=SoundQualityType=2\n", get(USER_SETTINGS_INI));
        // A fresh CustomActivity still shows the earlier choices.
        a = Robolectric.setupActivity(CustomActivity.class);
        assertEquals("高清", text(R.id.tv_quality));
        assertTrue(a.findViewById(R.id.lin_msaa_size).isShown());
        // Switching to EC mode makes the save write EnjoyCJZC.ini's FansCustom section.
        pick(R.id.tv_mode, "EC模式");
        click(R.id.tv_save, "保存成功");
        assertTrue(get(ENJOY_CJZC_INI).contains("[FansCustom]\n+CVars=" + enc("r.UserQualitySetting=2")));
    }

    @Test
    public void customSaveReportsFirstFailingFile() throws Exception {
        start(true);
        open(R.id.lin_custom, CustomActivity.class);
        // A missing UserSettings.ini is reported by name.
        f(USER_SETTINGS_INI).delete();
        click(R.id.tv_save, "“UserSettings.ini” 保存失败");
        // An Active.sav that is not GVAS data is reported next.
        put(ACTIVE_SAV, "x");
        click(R.id.tv_save, "“Active.sav” 保存失败");
        pick(R.id.tv_mode, "EC模式");
        put(ENJOY_CJZC_INI, "x");
        // In EC mode, a read-only EnjoyCJZC.ini yields the failure message naming UserCustom.sav.
        f(ENJOY_CJZC_INI).setWritable(false);
        click(R.id.tv_save, "“UserCustom.sav” 保存失败");
    }

    @Test
    public void fileRepairRecreatesChosenFileAndWarnsWithoutChoice() throws Exception {
        // No login in this test.
        start(false);
        click(R.id.lin_file_repair, null);
        // Confirming with no list choice only warns.
        choose(-1, "未选择修复的文件");
        click(R.id.lin_file_repair, null);
        // Choice 0 leaves UserCustom.ini empty; choice 1 recreates a deleted Active.sav, also
        // empty.
        choose(0, "修复成功，请重启一下游戏");
        assertEquals("", get(USER_CUSTOM_INI));
        f(ACTIVE_SAV).delete();
        click(R.id.lin_file_repair, null);
        choose(1, "修复成功，请重启一下游戏");
        assertEquals("", get(ACTIVE_SAV));
        // Without the tablet qualifier the wide-angle option is refused.
        click(R.id.lin_ultra_wide_angle, "这不是一个平板设备");
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletWideAngleMethodsSetViewAndAreRemoved() throws Exception {
        // Cached.sav starts as a plain file. Method 0 leaves a directory in its place, and removal
        // restores a file.
        put(CACHED_SAV, "c");
        start(true);
        click(R.id.lin_ultra_wide_angle, null);
        choose(0, "开启成功");
        assertTrue(f(CACHED_SAV).isDirectory());
        assertEquals(90, sav("TpViewValue"));
        remove("移除平板超广角方式①");
        assertTrue(f(CACHED_SAV).isFile());
        // Removal emptied Active.sav, so a valid one is written before trying method 1.
        put(ACTIVE_SAV, gvas());
        click(R.id.lin_ultra_wide_angle, null);
        choose(1, "开启成功");
        // Method 1 instead leaves Cached.sav non-writable, as checked through UltraFile; removal
        // makes it writable again.
        assertFalse(UltraFile.file(f(CACHED_SAV).getPath()).canWrite());
        assertEquals(90, sav("TpViewValue"));
        remove("移除平板超广角方式②");
        assertTrue(UltraFile.file(f(CACHED_SAV).getPath()).canWrite());
    }

    /**
     * Tapping wide angle while a method is on offers removal under that method's title. Confirming
     * empties Active.sav.
     */
    void remove(String title) throws Exception {
        click(R.id.lin_ultra_wide_angle, null);
        Dialog d = dialog();
        assertEquals(title, ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        d.findViewById(R.id.tv_define).performClick();
        is("移除成功");
        assertEquals("", get(ACTIVE_SAV));
    }

    void mode(String m) {
        // Waits because the label may be filled only after setup returns.
        await(() -> m.equals(text(R.id.tv_mode)));
    }

    void start(boolean member) throws Exception {
        // Fixtures are written before the game screen is opened.
        files();
        if (member) {
            member();
        }
        game();
    }

    /** Logs in with QQ on the login screen; the test's own call makes that account a member. */
    void member() {
        Robolectric.setupActivity(MainActivity.class);
        // The login click is made only after MainActivity has produced a device id, and the token
        // is awaited before the account is upgraded.
        await(() -> Common.getInstance().getDid() > 0);
        Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.iv_qq_login).performClick();
        await(() -> !TextUtils.isEmpty(Common.getInstance().getToken()));
        // A name-based UUID of a fixed string, with dashes removed and upper-cased, gives the
        // 32-hex-digit id passed to makeMember.
        server.makeMember(UUID.nameUUIDFromBytes("YOUR_QQ_APP_IDtest-device".getBytes()).toString().replace("-", "").toUpperCase());
        // Drops activities queued during login so that next() only sees later starts.
        shadowOf(app()).clearNextStartedActivities();
    }

    /** File mode with storage granted, then the model-1 game tapped in the game list. */
    void game() {
        // Stores file mode 0 directly, skipping the selection screen, and grants legacy storage
        // permissions.
        MMKV.defaultMMKV().encode("UltraFileModel", 0);
        shadowOf(app()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // A supported item with activity number 1 and the file flag set is bound into a real
        // adapter. Clicking its row runs the adapter's own navigation into GameActivity.
        GamesItem g = new GamesItem();
        g.setPackageName(P);
        g.setActivityNumber(1);
        g.setFile(true);
        var ad = new GameFragmentGameAdapter(Robolectric.setupActivity(Activity.class), List.of(g));
        var h = ad.onCreateViewHolder(null, 0);
        ad.onBindViewHolder(h, 0);
        h.itemView.performClick();
        next(GameActivity.class);
    }

    void open(int id, Class<? extends Activity> c) {
        click(id, null);
        next(c);
    }

    void next(Class<? extends Activity> c) {
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // Takes and consumes the newest started intent and makes the screen it names the current
        // one.
        a = Robolectric.buildActivity(c, shadowOf(app()).getNextStartedActivity()).setup().get();
    }

    void define(int mode, int quality, int fps, String toast) {
        int[] ids = {R.id.rv_mode, R.id.rv_quality, R.id.rv_fps}, at = {mode, quality, fps};
        for (int i = 0; i < 3; i++) {
            // A negative index leaves that list unchosen.
            if (at[i] >= 0) {
                row(a.findViewById(ids[i]), at[i]).performClick();
            }
        }
        click(R.id.bt_define, toast);
    }

    static View row(RecyclerView rv, int i) {
        // Laying out creates the view holders; without it, findViewHolderForAdapterPosition
        // returns null.
        rv.layout(0, 0, 1000, 1000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    void click(int id, String toast) {
        a.findViewById(id).performClick();
        // A null toast means nothing is awaited.
        if (toast != null) {
            is(toast);
        }
    }

    static void is(String m) {
        await(() -> m.equals(toast()));
        // Reset after the match so a later is() cannot match this same toast again.
        ShadowToast.reset();
    }

    void pick(int id, String title) {
        a.findViewById(id).performClick();
        Menu m = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < m.size(); i++) {
            // Every item with a matching title is invoked. If none matches, nothing happens and a
            // later wait fails.
            if (title.equals(m.getItem(i).getTitle().toString())) {
                ((MenuItemImpl) m.getItem(i)).invoke();
            }
        }
    }

    static Dialog dialog() {
        // Waits past a BottomSheetDialog being the latest dialog. A null latest dialog also ends
        // the wait.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog));
        return ShadowDialog.getLatestDialog();
    }

    static void choose(int i, String toast) {
        AlertDialog d = (AlertDialog) dialog();
        if (i >= 0) {
            // Checks list row i; the positive button then confirms and the resulting toast is
            // awaited.
            d.getListView().performItemClick(null, i, i);
        }
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        is(toast);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String clip() {
        // Text of the first clip item; throws if nothing was copied.
        return app().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** +CVars= value: upper-case hex of each byte XOR 0x79. */
    static String enc(String s) {
        StringBuilder b = new StringBuilder();
        // Uses the platform default charset. For example, 'A' is 0x41, 0x41^0x79 is 0x38, and the
        // output is "38".
        for (byte c : s.getBytes()) {
            b.append(String.format("%02X", c ^ 0x79));
        }
        return b.toString();
    }

    static File f(Path p) {
        // Fills the Path template with P to get the game's file.
        return new File(String.format(p.get(), P));
    }

    static void put(Path p, Object content) throws Exception {
        // Parent directories are created first. Content is a String written as its bytes, or a
        // byte array written as is.
        f(p).getParentFile().mkdirs();
        Files.write(f(p).toPath(), content instanceof String ? ((String) content).getBytes() : (byte[]) content);
    }

    static String get(Path p) throws Exception {
        return Files.readString(f(p).toPath());
    }

    static void files() throws Exception {
        // Baseline fixture: UserCustom.ini holding encoded r.A=1 plus BK, UserSettings.ini with
        // sound quality 0, and a minimal Active.sav.
        put(USER_CUSTOM_INI, H + enc("r.A=1") + "\n" + BK);
        put(USER_SETTINGS_INI, "+CVars=SoundQualityType=0\n");
        put(ACTIVE_SAV, gvas());
    }

    /** Active.sav: GVAS header, class SettingConfig_C, FPSLevel and TpViewValue IntProperties, None. */
    static byte[] gvas() {
        // 200 bytes covers this fixed layout; the array is trimmed to the written position at the
        // end.
        var b = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
        b.put("GVAS".getBytes()).put(new byte[18]);
        s(b, "main");
        b.putLong(0);
        s(b, "/Script/ShadowTrackerExtra.SettingConfig_C");
        // Each property is its name, its type, a long size 4, a zero byte, then int value 1.
        for (String n : List.of("FPSLevel", "TpViewValue")) {
            s(b, n);
            s(b, "IntProperty");
            b.putLong(4).put((byte) 0).putInt(1);
        }
        s(b, "None");
        return Arrays.copyOf(b.array(), b.position());
    }

    static void s(ByteBuffer b, String t) {
        // Int length that counts the trailing NUL, then the bytes and the NUL. For example, "main"
        // writes 5, then m, a, i, n, 0.
        b.putInt(t.length() + 1).put((t + "\0").getBytes());
    }

    static int sav(String key) {
        // Copied into a mutable HashMap because SavUtils writes the read value into it; the entry
        // is seeded with 0 and read back after the call.
        Map<String, Object> m = new HashMap<>(Map.of(key, 0));
        SavUtils.sav(f(ACTIVE_SAV).getPath(), "SettingConfig_C", m, true);
        return (int) m.get(key);
    }
}
