/*
 * Screen of graphics and sound options that are written into the game's config files. Each
 * option's chosen index is kept in the MMKV store "hd_custom" and mirrored in its TextView's tag.
 * save() reads the tags back on a worker thread, maps them to UCCode enum values and writes the
 * profile in one of two modes. UC mode puts the encrypted profile into the Path.USER_CUSTOM_INI
 * file and then deletes the Path.ENJOY_CJZC_INI file. EC mode writes a fixed header plus the
 * encrypted profile into the Path.ENJOY_CJZC_INI file. Both modes then write a frame-rate level
 * into Path.ACTIVE_SAV and the sound setting into Path.USER_SETTINGS_INI.
 */
package bom.game.tools.activity.function;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import bom.game.tools.App;
import bom.game.tools.Path;
import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.databinding.ActivityCustomBinding;
import bom.game.tools.util.CodeEncryption;
import bom.game.tools.util.SavUtils;
import bom.game.tools.util.StringUtils;

import com.exclusive.order.uc.code.UCCode;
import com.exclusive.order.uc.code.select.FrameRate;
import com.exclusive.order.uc.code.select.MSAA;
import com.exclusive.order.uc.code.select.Quality;
import com.exclusive.order.uc.code.select.Repair;
import com.exclusive.order.uc.code.select.Resolution;
import com.exclusive.order.uc.code.select.Shadow;
import com.exclusive.order.uc.code.select.SpecialEffects;
import com.exclusive.order.uc.code.select.Style;
import com.exclusive.order.ultra.file.UltraFile;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.mmkv.MMKV;

import java.util.Map;

public class CustomActivity extends BaseAppCompatActivity {

    /**
     * 分辨率
     */
    public static final String[] resolution = new String[]{"默认", "480P", "720P", "1080P", "2K(1440P)", "4K(2160P)", "伪2K(1.48)"};
    /**
     * 画质
     */
    public static final String[] quality = new String[]{"流畅", "均衡", "高清", "HDR高清", "超高清", "极清①", "极清②"};
    /**
     * 帧率
     */
    public static final String[] fps = new String[]{"低", "中", "高", "超高", "极限", "90FPS", "120FPS"};
    /**
     * 画风
     */
    public static final String[] style = new String[]{"经典", "鲜艳", "写实", "柔和", "电影"};
    /**
     * 抗锯齿
     */
    public static final String[] msaaType = new String[]{"关闭", "FXAA", "TAA", "MSAA"};
    /**
     * Labels for MSAA.Multiple; save() uses the chosen index as that enum's ordinal.
     */
    public static final String[] msaaMultiple = new String[]{"x1", "x2", "x4"};
    /**
     * Labels for MSAA.Total, indexed the same way as the array above.
     */
    public static final String[] msaaTotal = new String[]{"0", "1", "2", "3", "4"};
    /**
     * Shared by the msaa and shadow options: index 0 is off and index 1 is on, and msaa at 1 is
     * what makes save() apply the three MSAA sub-settings.
     */
    public static final String[] open_close = new String[]{"关闭", "开启"};
    /**
     * 特效
     */
    public static final String[] specialEffects = new String[]{"低", "中", "高"};
    /**
     * 设备
     */
    public static final String[] device = new String[]{"手机", "平板"};
    /**
     * 规避修复
     */
    public static final String[] repair = new String[]{"默认", "修复1", "修复2", "修复3", "修复4", "修复5", "修复6",
            "修复7", "修复8", "修复9", "修复10"};
    /**
     * CustomMode
     */
    public static final String[] mode = new String[]{"UC模式", "EC模式"};
    /**
     * 音效调优
     */
    public static final String[] tune = new String[]{"低", "高", "超高"};
    private ActivityCustomBinding mBinding;
    /**
     * Holds the chosen index for each option key; it is opened in onCreate before any listener can
     * use it.
     */
    private MMKV mmkv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityCustomBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mBinding.ivBack.setOnClickListener(v -> finish());
        mmkv = MMKV.mmkvWithID("hd_custom");
        // keys, textViews and options are parallel arrays: entry i of each belongs to the same
        // option, so all three must keep the same order and length.
        String[] keys = new String[]{
                "resolution", "quality", "fps", "style", "msaa", "msaa_type",
                "msaa_multiple", "msaa_total", "special_effects", "shadow",
                "device", "repair", "mode", "tune"};
        TextView[] textViews = new TextView[]{
                mBinding.tvResolution, mBinding.tvQuality, mBinding.tvFps, mBinding.tvStyle, mBinding.tvMsaa,
                mBinding.tvMsaaType, mBinding.tvMsaaMultiple, mBinding.tvMsaaTotal, mBinding.tvSpecialEffects,
                mBinding.tvShadow, mBinding.tvDevice, mBinding.tvRepair, mBinding.tvMode, mBinding.tvTune
        };
        String[][] options = new String[][]{
                resolution, quality, fps, style, open_close, msaaType, msaaMultiple, msaaTotal, specialEffects, open_close, device, repair, mode, tune
        };

        // 加载选项
        for (int i = 0; i < textViews.length; i++) {
            // An unset key defaults to index 0, and a stored index must lie within options[i] for
            // the label lookup to succeed.
            int storedIndex = mmkv.decodeInt(keys[i], 0);
            textViews[i].setText(options[i][storedIndex]);
            // The tag holds the index as an Integer; save() and the msaa and device checks below
            // cast it back to int.
            textViews[i].setTag(storedIndex);

            // 设置点击监听
            final int index = i;
            // msaa and device get their own menus below, because choosing them also shows or hides
            // dependent rows.
            if (textViews[i] != mBinding.tvMsaa && textViews[i] != mBinding.tvDevice) {
                textViews[i].setOnClickListener(v -> load(keys[index], v, options[index]));
            }
        }

        // 初始化抗锯齿状态
        if ((int) mBinding.tvMsaa.getTag() != 0) {
            mBinding.linMsaaType.setVisibility(View.VISIBLE);
            mBinding.linMsaaLevel.setVisibility(View.VISIBLE);
            mBinding.linMsaaSize.setVisibility(View.VISIBLE);
        }

        // 初始化设备状态
        if ((int) mBinding.tvDevice.getTag() != 0) {
            mBinding.linRepair.setVisibility(View.VISIBLE);
        }

        // 抗锯齿事件
        mBinding.tvMsaa.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(this, v);
            Menu menu = popupMenu.getMenu();
            menu.add("关闭").setOnMenuItemClickListener(item -> {
                mBinding.linMsaaType.setVisibility(View.GONE);
                mBinding.linMsaaLevel.setVisibility(View.GONE);
                mBinding.linMsaaSize.setVisibility(View.GONE);
                // Text, tag and stored value change together, as load() does for the other
                // options, so that save() and the next launch agree.
                mBinding.tvMsaa.setText("关闭");
                mBinding.tvMsaa.setTag(0);
                mmkv.encode("msaa", 0);
                return true;
            });
            menu.add("开启").setOnMenuItemClickListener(item -> {
                mBinding.linMsaaType.setVisibility(View.VISIBLE);
                mBinding.linMsaaLevel.setVisibility(View.VISIBLE);
                mBinding.linMsaaSize.setVisibility(View.VISIBLE);
                mBinding.tvMsaa.setText("开启");
                mBinding.tvMsaa.setTag(1);
                mmkv.encode("msaa", 1);
                return true;
            });
            popupMenu.show();
        });
        // 设备按钮
        mBinding.tvDevice.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(this, v);
            Menu menu = popupMenu.getMenu();
            menu.add("手机").setOnMenuItemClickListener(item -> {
                // Choosing the phone hides the repair row; save() then ignores the repair index
                // even if one is stored.
                mBinding.linRepair.setVisibility(View.GONE);
                mBinding.tvDevice.setText("手机");
                mBinding.tvDevice.setTag(0);
                mmkv.encode("device", 0);
                return true;
            });
            menu.add("平板").setOnMenuItemClickListener(item -> {
                mBinding.linRepair.setVisibility(View.VISIBLE);
                mBinding.tvDevice.setText("平板");
                mBinding.tvDevice.setTag(1);
                mmkv.encode("device", 1);
                return true;
            });
            popupMenu.show();
        });
        // 保存按钮
        mBinding.tvSave.setOnClickListener(v -> save());
    }

    /**
     * Reads every option index from the tags, builds the profile with UCCode, then writes up to
     * three files in order: the profile, Active.sav and UserSettings.ini. The loading sheet stays
     * until the final toast names the first step that failed. An early return in UC mode skips the
     * later files as well.
     */
    private void save() {
        BottomSheetDialog bottomSheetDialog = loadDialog();
        new Thread(() -> {
            UCCode custom = new UCCode();
            int resolution = (int) mBinding.tvResolution.getTag();
            int quality = (int) mBinding.tvQuality.getTag();
            int fps = (int) mBinding.tvFps.getTag();
            int style = (int) mBinding.tvStyle.getTag();
            int msaa = (int) mBinding.tvMsaa.getTag();
            int msaaType = (int) mBinding.tvMsaaType.getTag();
            int msaaMultiple = (int) mBinding.tvMsaaMultiple.getTag();
            int msaaTotal = (int) mBinding.tvMsaaTotal.getTag();
            int specialEffects = (int) mBinding.tvSpecialEffects.getTag();
            int shadow = (int) mBinding.tvShadow.getTag();
            int device = (int) mBinding.tvDevice.getTag();
            int repair = (int) mBinding.tvRepair.getTag();
            int mode = (int) mBinding.tvMode.getTag();
            int tune = (int) mBinding.tvTune.getTag();
            // Resolution index 0, the first label, sets nothing; other indices shift down by one,
            // so index 3 selects Resolution.values()[2].
            if (resolution != 0) {
                custom.setResolution(Resolution.values()[resolution - 1]);
            }
            // These indices are used directly as enum ordinals, so each label array must list its
            // entries in the matching enum's order.
            custom.setQuality(Quality.values()[quality]);
            custom.setFrameRate(FrameRate.values()[fps]);
            custom.setStyle(Style.values()[style]);
            custom.setMsaa(MSAA.values()[msaa]);
            // MSAA sub-settings apply only when msaa is on; with it off, their stored indices are
            // ignored.
            if (msaa == 1) {
                custom.setMsaaType(MSAA.Type.values()[msaaType]);
                custom.setMsaaMultiple(MSAA.Multiple.values()[msaaMultiple]);
                custom.setMsaaTotal(MSAA.Total.values()[msaaTotal]);
            }
            custom.setSpecialEffects(SpecialEffects.values()[specialEffects]);
            custom.setShadow(Shadow.values()[shadow]);
            // Repair applies only when device is 1, and, as with resolution, index 0 means unset,
            // so index 1 selects Repair.values()[0].
            if (device == 1) {
                if (repair != 0) {
                    custom.setRepair(Repair.values()[repair - 1]);
                }
            }
            String init = custom.init();
            String settings = null;
            boolean ultimateSave = false;
            // Mode 0 (UC) writes the encrypted profile into UserCustom.ini ahead of the existing
            // backup section, then, once that is written, deletes the EC file.
            if (mode == 0) {
                // UC
                UltraFile ultraFile = UltraFile.file(String.format(Path.USER_CUSTOM_INI.get(), App.getGamePackageName()));
                String encrypted = CodeEncryption.encryption(init);
                String ucContent = null;
                try {
                    ucContent = ultraFile.readString();
                } catch (Exception e) {
                    //ignore
                }
                // An unreadable or empty UserCustom file ends the save with an error before
                // anything is written, so Active.sav and UserSettings.ini are not touched either.
                if (TextUtils.isEmpty(ucContent)) {
                    runOnUiThread(() -> {
                        showError("读取UC失败");
                        bottomSheetDialog.dismiss();
                    });
                    return;
                }
                String backUp = StringUtils.cutText(ucContent, "[BackUp DeviceProfile]", null);
                if (TextUtils.isEmpty(backUp)) {
                    runOnUiThread(() -> {
                        showError("BackUp DeviceProfile 读取失败");
                        bottomSheetDialog.dismiss();
                    });
                    return;
                }
                ultimateSave = ultraFile.writeString(encrypted + "\n[BackUp DeviceProfile]" + backUp);
                // 丢弃EC数据
                if (ultimateSave) {
                    ultraFile = UltraFile.file(String.format(Path.ENJOY_CJZC_INI.get(), App.getGamePackageName()));
                    ultraFile.delete();
                }
            } else {
                // EC
                UltraFile ultraFile = UltraFile.file(String.format(Path.ENJOY_CJZC_INI.get(), App.getGamePackageName()));
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("[FansSwitcher]");
                stringBuilder.append("\n").append("+CVars=r.PUBGMaxSupportQualityLevel=4");
                stringBuilder.append("\n").append("+CVars=r.PUBGDeviceFPSDef=8");
                stringBuilder.append("\n").append("+CVars=r.PUBGDeviceFPSLow=8");
                stringBuilder.append("\n").append("+CVars=r.PUBGDeviceFPSMid=8");
                stringBuilder.append("\n").append("+CVars=r.PUBGDeviceFPSHigh=8");
                stringBuilder.append("\n").append("+CVars=r.PUBGDeviceFPSHDR=8");
                stringBuilder.append("\n").append("+CVars=r.PUBGDeviceFPSUltralHigh=8");
                stringBuilder.append("\n").append("+CVars=r.PUBGDeviceFPSUltimateHigh=8");
                stringBuilder.append("\n").append("+CVars=r.PUBGMSAASupport=4");
                stringBuilder.append("\n").append("+CVars=r.PUBGLDR=1");
                stringBuilder.append("\n");
                // The profile's section header is renamed before encryption, so in EC mode it is
                // stored under [FansCustom]; the header lines above it are written as they stand.
                stringBuilder.append("\n").append(CodeEncryption.encryption(init.replace("[UserCustom DeviceProfile]", "[FansCustom]")));
                ultimateSave = ultraFile.writeString(stringBuilder.toString());
            }

            Map<String, Object> objectMap = new ArrayMap<>();

            // Active.sav receives the frame-rate index plus 2; for example, index 4 is stored as
            // FPSLevel 6.
            fps += 2;
            objectMap.put("FPSLevel", fps);

            // The result is kept only for the final toast; the save goes on to UserSettings.ini
            // even when this write fails.
            boolean activeSavSaved = SavUtils.sav(
                    String.format(Path.ACTIVE_SAV.get(), App.getGamePackageName()),
                    "SettingConfig_C",
                    objectMap,
                    false
            );

            UltraFile ultraFile = UltraFile.file(String.format(Path.USER_SETTINGS_INI.get(), App.getGamePackageName()));
            try {
                settings = ultraFile.readString();
            } catch (Exception e) {
                //ignore
            }
            boolean settingsSave = false;
            // An empty or unreadable settings file is not written, and settingsSave stays false,
            // so the toast reports it.
            if (!TextUtils.isEmpty(settings)) {
                // 修改
                String oldSoundQuality = StringUtils.cutText(settings, "+CVars=SoundQualityType=", "\n");
                settings = settings.replace("+CVars=SoundQualityType=" + oldSoundQuality, "+CVars=SoundQualityType=" + tune);
                settingsSave = ultraFile.writeString(settings);
            }
            // Effectively final copies are needed so the UI-thread lambda can read these results.
            boolean finalUltimateSave = ultimateSave;
            boolean finalSettingsSave = settingsSave;
            runOnUiThread(() -> {
                // The checks are nested so that only the first failure in write order is shown;
                // the profile-failure text is the same in both modes.
                if (finalUltimateSave) {
                    if (activeSavSaved) {
                        if (finalSettingsSave) {
                            showInfo("保存成功");
                        } else {
                            showError("“UserSettings.ini” 保存失败");
                        }
                    } else {
                        showError("“Active.sav” 保存失败");
                    }
                } else {
                    showError("“UserCustom.sav” 保存失败");
                }
                bottomSheetDialog.dismiss();
            });
        }).start();
    }

    /**
     * Lists every option; a choice stores its index under key and updates text and tag together
     * so save() sees it.
     */
    private void load(String key, View v, String[] array) {
        TextView textView = (TextView) v;
        PopupMenu popupMenu = new PopupMenu(this, v);
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < array.length; i++) {
            int finalI = i;
            menu.add(array[i]).setOnMenuItemClickListener(item -> {
                mmkv.encode(key, finalI);
                textView.setText(array[finalI]);
                textView.setTag(finalI);
                return true;
            });
        }
        popupMenu.show();
    }

}
