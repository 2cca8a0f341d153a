package bom.game.tools.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import bom.game.tools.App;
import bom.game.tools.AppTestCase;
import bom.game.tools.Common;
import bom.game.tools.Path;
import bom.game.tools.R;
import bom.game.tools.activity.function.SavEditActivity;
import bom.game.tools.activity.function.SensitivityActivity;
import bom.game.tools.activity.normal.GameActivity;
import bom.game.tools.activity.normal.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

public class GameFilesTest extends AppTestCase {

    static final String IG = "com.tencent.ig", CLS = "/Script/ShadowTrackerExtra.SettingConfig_C";

    /** GVAS save of class cls with Int/Float/Bool properties from name, value pairs. */
    static byte[] gvas(String cls, Object... kv) {
        ByteBuffer b = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
        b.put("GVAS".getBytes()).putInt(2).putInt(522).putShort((short) 4).putShort((short) 18).putShort((short) 0).putInt(0);
        str(b, "++UE4+Release-4.18");
        b.putInt(3).putInt(0);
        str(b, cls);
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            str(b, (String) kv[i]);
            str(b, v instanceof Integer ? "IntProperty" : v instanceof Float ? "FloatProperty" : "BoolProperty");
            b.putInt(v instanceof Boolean ? 0 : 4).putInt(0);
            if (v instanceof Boolean) b.put((byte) ((Boolean) v ? 1 : 0));
            b.put((byte) 0);
            if (v instanceof Integer) b.putInt((Integer) v);
            if (v instanceof Float) b.putFloat((Float) v);
        }
        str(b, "None");
        b.putInt(0);
        return Arrays.copyOf(b.array(), b.position());
    }

    static void str(ByteBuffer b, String s) {
        b.putInt(s.length() + 1).put(s.getBytes()).put((byte) 0);
    }

    static File file(Path p, String pkg, byte[] bytes) throws Exception {
        File f = new File(String.format(p.get(), pkg));
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** Logs in with QQ and makes that account a member on the server. */
    void member() {
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.iv_qq_login).performClick();
        await(() -> !TextUtils.isEmpty(Common.getInstance().getToken()));
        server.makeMember(UUID.nameUUIDFromBytes("YOUR_QQ_APP_IDtest-device".getBytes()).toString().replace("-", "").toUpperCase());
    }

    static Activity game(int model, String pkg) {
        App.setGamePackageName(pkg);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("activityNumber", model).putExtra("label", "game").putExtra("packageName", pkg);
        return Robolectric.buildActivity(GameActivity.class, i).setup().get();
    }

    static <T extends Activity> T next(Activity a, Class<T> c) {
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(c, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void expect(String t) {
        await(() -> t.equals(toast()));
    }

    static View row(Activity a, int list, int i) {
        RecyclerView rv = a.findViewById(list);
        await(() -> rv.getChildCount() > i);
        return rv.getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits until the latest dialog (a loading sheet) is closed. */
    static void idle() {
        Dialog d = ShadowDialog.getLatestDialog();
        await(() -> !d.isShowing());
    }

    static void menu(Activity a, String title) {
        click(a, R.id.iv_more);
        Menu m = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).getTitle().equals(title)) ReflectionHelpers.callInstanceMethod(m.getItem(i), "invoke");
        }
    }

    SavEditActivity editor(byte[] sav) throws Exception {
        file(Path.ACTIVE_SAV, IG, sav);
        member();
        Activity g = game(2, IG);
        click(g, R.id.lin_sav_edit);
        return next(g, SavEditActivity.class);
    }

    @Test
    public void savEditorListsSavesRefreshesAndCompares() throws Exception {
        File f = new File(String.format(Path.ACTIVE_SAV.get(), IG));
        SavEditActivity a = editor(gvas(CLS, "ArtQuality", 1, "ScreenLightness", 1.5f, "bFireCamSenUseCam", true));
        assertEquals("ScreenLightness", text(row(a, R.id.rv_sav, 1), R.id.tv_title));
        assertEquals("1.5", text(row(a, R.id.rv_sav, 1), R.id.ed_value));
        assertEquals("true", text(row(a, R.id.rv_sav, 2), R.id.ed_value));
        ((TextView) row(a, R.id.rv_sav, 0).findViewById(R.id.ed_value)).setText("3");
        menu(a, "保存");
        expect("保存成功");
        assertArrayEquals(gvas(CLS, "ArtQuality", 3, "ScreenLightness", 1.5f, "bFireCamSenUseCam", true), Files.readAllBytes(f.toPath()));
        file(Path.ACTIVE_SAV, IG, gvas(CLS, "ArtQuality", 4, "ScreenLightness", 1.5f, "bFireCamSenUseCam", true));
        menu(a, "刷新");
        await(() -> text(row(a, R.id.rv_sav, 0), R.id.ed_value).equals("4"));
        file(Path.ACTIVE_SAV, IG, gvas(CLS, "ArtQuality", 5, "ScreenLightness", 1.5f, "bFireCamSenUseCam", true, "LobbyFPS", 7));
        menu(a, "对比");
        await(() -> ((RecyclerView) a.findViewById(R.id.rv_sav)).getChildCount() == 4);
        assertEquals("文件中：5", text(row(a, R.id.rv_sav, 0), R.id.tv_value));
        assertEquals(View.GONE, row(a, R.id.rv_sav, 1).findViewById(R.id.tv_value).getVisibility());
        assertEquals("LobbyFPS", text(row(a, R.id.rv_sav, 3), R.id.tv_title));
        assertEquals("新增", text(row(a, R.id.rv_sav, 3), R.id.tv_value));
        menu(a, "保存");
        expect("对比数据的情况下无法保存");
    }

    @Test
    public void savEditorSavesAgainAfterRefreshDropsTheCompare() throws Exception {
        SavEditActivity a = editor(gvas(CLS, "ArtQuality", 1));
        RecyclerView rv = a.findViewById(R.id.rv_sav);
        row(a, R.id.rv_sav, 0);
        menu(a, "对比");
        idle();
        Object old = rv.getAdapter();
        menu(a, "刷新");
        await(() -> rv.getAdapter() != old);
        menu(a, "保存");
        expect("保存成功");
    }

    @Test
    public void savEditorShowsErrorForOtherClassOrBrokenFile() throws Exception {
        editor(gvas("/Script/Game.PlayerSave_C", "ArtQuality", 1));
        expect("存档类型不是 SettingConfig_C：/Script/Game.PlayerSave_C");
        editor("GVAS broken".getBytes());
        expect("存档格式错误");
    }

    @Test
    public void sensitivityLoadsWritesCountsAndReportsNoChange() throws Exception {
        File f = file(Path.ACTIVE_SAV, IG, gvas(CLS, "CameraLensSensibility", 2, "CamLensSenNoneSniper", 1.05f, "CamLensSenNoneSniper_0", 1.05f, "CamLensSenRedDotSniper", 0.5f));
        member();
        Activity g = game(2, IG);
        click(g, R.id.lin_sensitivity);
        SensitivityActivity a = next(g, SensitivityActivity.class);
        for (int n = 0; n < 2; n++) {
            click(a, R.id.lin_this_sensitivity);
            Dialog d = ShadowDialog.getLatestDialog();
            RecyclerView rv = d.findViewById(R.id.rv_select_sensitivity);
            await(() -> rv.getChildCount() > 0);
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (text(rv.getChildAt(i), R.id.tv_title).equals("镜头灵敏度")) rv.getChildAt(i).performClick();
            }
            idle();
            assertEquals(n == 0 ? "105" : "106", text(row(a, R.id.rv_sensitivity, 0), R.id.tv_sensitivity));
            assertEquals("50", text(row(a, R.id.rv_sensitivity, 2), R.id.tv_sensitivity));
            if (n == 0) {
                row(a, R.id.rv_sensitivity, 0).findViewById(R.id.sb_sensitivity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                assertEquals("106", text(row(a, R.id.rv_sensitivity, 0), R.id.tv_sensitivity));
                click(a, R.id.fab_operate);
                expect("成功->配置灵敏度 2/2 个！");
                assertArrayEquals(gvas(CLS, "CameraLensSensibility", 4, "CamLensSenNoneSniper", 1.06f, "CamLensSenNoneSniper_0", 1.06f, "CamLensSenRedDotSniper", 0.5f), Files.readAllBytes(f.toPath()));
            }
        }
        click(a, R.id.fab_operate);
        expect("未更改任何灵敏度");
    }

    @Test
    public void modelTwoDefinesQualityBrightnessAndRepairsFile() throws Exception {
        File f = file(Path.ACTIVE_SAV, IG, gvas(CLS, "ArtQuality", 1, "BattleRenderQuality", 1, "FPSLevel", 6, "BattleFPS", 6, "LobbyFPS", 6, "ScreenLightness", 1.5f));
        member();
        Activity g = game(2, IG);
        click(g, R.id.bt_define);
        expect("画质选择错误");
        row(g, R.id.rv_quality, 3).performClick();
        click(g, R.id.bt_define);
        expect("帧率选择错误");
        row(g, R.id.rv_fps, 1).performClick();
        click(g, R.id.bt_define);
        expect("配置成功");
        click(g, R.id.lin_ldts);
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sb_wide_angle) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("150", ((TextView) d.findViewById(R.id.tv_wide_angle)).getText().toString());
        d.findViewById(R.id.tv_size300).performClick();
        d.findViewById(R.id.cv_start).performClick();
        expect("配置成功，启动游戏即可");
        assertArrayEquals(gvas(CLS, "ArtQuality", 4, "BattleRenderQuality", 4, "FPSLevel", 7, "BattleFPS", 7, "LobbyFPS", 7, "ScreenLightness", 3f), Files.readAllBytes(f.toPath()));
        click(g, R.id.lin_file_repair);
        AlertDialog r = (AlertDialog) ShadowDialog.getLatestDialog();
        r.getListView().performItemClick(null, 0, 0);
        r.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        expect("修复成功，请重启一下游戏");
        assertTrue(f.exists() && f.length() == 0);
    }

    @Test
    public void fileCheckWarnsForEmptyAndUnreadableFile() throws Exception {
        file(Path.ACTIVE_SAV, IG, new byte[0]);
        Activity g = game(2, IG);
        click(g, R.id.lin_sav_edit);
        assertEquals("请启动一次游戏到大厅后划掉后台", toast());
        file(Path.ACTIVE_SAV, IG, gvas(CLS)).setReadable(false);
        click(g, R.id.lin_sav_edit);
        assertEquals("文件权限异常，请修复 “Active.sav”", toast());
    }

    static final String UAM = "com.tencent.mf.uam";

    /** 64 bytes, with 16-byte blocks at the given offsets changed. */
    static byte[] ini(int... blocks) {
        byte[] b = new byte[64];
        for (int i = 0; i < 64; i++) b[i] = (byte) i;
        for (int s : blocks) for (int i = s; i < s + 16; i++) b[i] ^= (byte) 0x5A;
        return b;
    }

    @Test
    public void modelThreeRecordsTwoBlocksSavesThemAndRepairs() throws Exception {
        File f = file(Path.USER_DEFINE_CONFIG, UAM, ini());
        member();
        Activity g = game(3, UAM);
        click(g, R.id.bt_quality);
        expect("请完成上一个步骤");
        click(g, R.id.bt_define);
        expect("步骤① 未完成");
        click(g, R.id.bt_start);
        TextView q = g.findViewById(R.id.bt_quality), fps = g.findViewById(R.id.bt_fps);
        await(() -> ((TextView) g.findViewById(R.id.bt_start)).getText().toString().equals("已完成"));
        click(g, R.id.bt_fps);
        expect("请完成上一个步骤");
        click(g, R.id.bt_quality);
        expect("数据没有变动，是否更改了设置");
        Files.write(f.toPath(), Arrays.copyOf(ini(0), 80));
        click(g, R.id.bt_quality);
        expect("数据变动过大，请重新进入开始");
        Files.write(f.toPath(), ini(16, 32));
        click(g, R.id.bt_quality);
        expect("数据变动异常，请重新开始");
        Files.write(f.toPath(), ini(0));
        click(g, R.id.bt_quality);
        await(() -> q.getText().toString().equals("已完成"));
        Files.write(f.toPath(), ini(48));
        click(g, R.id.bt_fps);
        await(() -> fps.getText().toString().equals("已完成"));
        Files.write(f.toPath(), new byte[]{1});
        click(g, R.id.bt_define);
        expect("保存成功");
        assertArrayEquals(ini(0, 48), Files.readAllBytes(f.toPath()));
        click(g, R.id.lin_file_repair);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_define).performClick();
        expect("修复成功，请重新启动一次暗区突围");
        File config = new File(String.format(Path.UAM_REPAIR_UDC.get(), UAM));
        assertEquals(7, config.toPath().resolve("Android").toFile().list().length);
        assertEquals(0, f.length());
        File[] old = config.getParentFile().listFiles((dir, n) -> n.matches("Config\\d{6}"));
        assertArrayEquals(ini(0, 48), Files.readAllBytes(old[0].toPath().resolve("Android/UserDefineConfig.ini")));
    }

    @Test
    public void modelThreeTellsOneByteFromNoChangeTakesFpsWithQualityKeptAndSwapsOnlyTheFoundBlocks() throws Exception {
        byte[] one = new byte[64], both = new byte[64];
        one[5] = 1;
        Arrays.fill(both, 0, 16, (byte) 0x5A);
        File f = file(Path.USER_DEFINE_CONFIG, UAM, new byte[64]);
        member();
        Activity g = game(3, UAM);
        TextView q = g.findViewById(R.id.bt_quality), fps = g.findViewById(R.id.bt_fps);
        click(g, R.id.bt_start);
        await(() -> ((TextView) g.findViewById(R.id.bt_start)).getText().toString().equals("已完成"));
        Files.write(f.toPath(), one);
        click(g, R.id.bt_quality);
        expect("数据变动异常，请重新开始");
        Files.write(f.toPath(), both);
        click(g, R.id.bt_quality);
        await(() -> q.getText().toString().equals("已完成"));
        Arrays.fill(both, 48, 64, (byte) 0x5A);
        Files.write(f.toPath(), both);
        click(g, R.id.bt_fps);
        await(() -> fps.getText().toString().equals("已完成"));
        click(g, R.id.bt_define);
        expect("保存成功");
        assertArrayEquals(both, Files.readAllBytes(f.toPath()));
    }
}
