/*
 * Lets the user choose a sensitivity group, loads the values of that group's keys from the
 * "SettingConfig_C" section of the active save file, and writes changed values back. Every read
 * and write goes through SavUtils.sav with a key map. The calls passing true fill the map with
 * placeholders and then use the map's entries as the stored values. The call passing false sends
 * the changed values. Each row keeps the value it was loaded with, so setValue writes only rows
 * whose value changed and is non-zero. Values are shown as whole numbers, 100 times the stored
 * number.
 */
package bom.game.tools.activity.function;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import bom.game.tools.App;
import bom.game.tools.Path;
import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.adapter.normal.SensitivityAdapter;
import bom.game.tools.adapter.normal.SensitivitySelectAdapter;
import bom.game.tools.databinding.ActivitySensitivityBinding;
import bom.game.tools.databinding.SheetSensitivitySelectBinding;
import bom.game.tools.item.SensitivityItem;
import bom.game.tools.util.SavUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SensitivityActivity extends BaseAppCompatActivity {

    private ActivitySensitivityBinding mBinding;
    /**
     * Created on the first group load and reused after that; setValue refuses to run until it
     * exists.
     */
    private SensitivityAdapter mSensitivityAdapter;
    /**
     * Titles offered in the selection sheet; onCreate may remove some of them once the flags are
     * read.
     */
    private List<String> mItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivitySensitivityBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mBinding.ivBack.setOnClickListener(v -> finish());
        mBinding.fabOperate.setOnClickListener(v -> setValue());
        mItems = new ArrayList<>();
        mItems.add("自由镜头灵敏度");
        mItems.add("镜头灵敏度");
        mItems.add("开火镜头灵敏度");
        mItems.add("陀螺仪灵敏度");
        mItems.add("开火陀螺仪灵敏度");
        // For every package except this one, three flags are read, and titles are dropped
        // according to them; this package keeps all five titles.
        if (!App.getGamePackageName().equals("com.tencent.tmgp.pubgmhd")) {
            mBinding.tvPubgPs.setVisibility(View.VISIBLE);
            BottomSheetDialog dialog = loadDialog();
            new Thread(() -> {
                // The values put here are placeholders; each check below sees whatever value the
                // map holds after the call.
                Map<String, Object> map = new ArrayMap<>();
                map.put("bFireGyroSenUseGryo", true);
                map.put("bFireCamSenUseCam", true);
                map.put("Gyroscope", 0);
                boolean sav = SavUtils.sav(String.format(Path.ACTIVE_SAV.get(), App.getGamePackageName()), "SettingConfig_C", map, true);
                runOnUiThread(() -> {
                    if (!sav) {
                        showWarn("数据适配异常");
                    } else {
                        // A true flag removes the fire gyroscope title, a true second flag removes
                        // the fire camera title, and a Gyroscope value of 0 removes the gyroscope
                        // title.
                        if ((Boolean) map.get("bFireGyroSenUseGryo")) {
                            mItems.remove("开火陀螺仪灵敏度");
                        }
                        if ((Boolean) map.get("bFireCamSenUseCam")) {
                            mItems.remove("开火镜头灵敏度");
                        }
                        if ((int) map.get("Gyroscope") == 0) {
                            mItems.remove("陀螺仪灵敏度");
                        }
                    }
                    dialog.dismiss();
                });
            }).start();
        } else {
            mBinding.tvPubgPs.setVisibility(View.GONE);
        }
        mBinding.rvSensitivity.setLayoutManager(new LinearLayoutManager(this));

        mBinding.linThisSensitivity.setOnClickListener(v -> {
            // The titles are copied when the sheet opens, so the sheet shows mItems as it is at
            // that moment.
            String[] items = mItems.toArray(new String[0]);
            BottomSheetDialog sheetDialog = new BottomSheetDialog(this);
            SheetSensitivitySelectBinding binding = SheetSensitivitySelectBinding.inflate(getLayoutInflater());
            sheetDialog.setContentView(binding.getRoot());
            sheetDialog.show();
            binding.rvSelectSensitivity.setLayoutManager(new LinearLayoutManager(this));
            binding.rvSelectSensitivity.setAdapter(new SensitivitySelectAdapter(this, items, new SensitivitySelectAdapter.OnClick() {
                @Override
                public void onClick(String title) {
                    // Only the two package names checked below give keys; any other package keeps
                    // this empty array, so no rows are built.
                    String[] keys = new String[]{};
                    if (App.getGamePackageName().equals("com.tencent.tmgp.pubgmhd")) {
                        keys = getKeys(title);
                    } else if (App.getGamePackageName().equals("com.tencent.ig")) {
                        keys = getIgKeys(title);
                    }
                    loadLowValue(keys);
                    mBinding.tvThisSensitivity.setText(title);
                    sheetDialog.dismiss();
                }
            }));
            binding.tvCancel.setOnClickListener(vs -> sheetDialog.dismiss());
        });
    }

    /**
     * The free-look title maps to three fixed keys. Any other title gets a getStart prefix on
     * eight base names. The second name is changed to end in "FP", except for "开火陀螺仪灵敏度". For
     * example, "镜头灵敏度" gives "CamLensSenNoneSniper", "CamLensSenNoneSniperFP",
     * "CamLensSenRedDotSniper" and so on. "开火陀螺仪灵敏度" keeps "FireGyroscopeSenNoneSniperFp".
     */
    private String[] getIgKeys(String title) {
        String[] keys;
        if (title.equals("自由镜头灵敏度")) {
            keys = new String[]{
                    "VehicleEye",
                    "ParachuteEye",
                    "CamFpFreeEye",
            };
        } else {
            keys = new String[]{
                    "SenNoneSniper",
                    "SenNoneSniperFp",
                    "SenRedDotSniper",// 红点、全息、机瞄、侧面瞄准镜
                    "Sen2XSniper",// 2倍镜、Win94、P90
                    "Sen3XSniper",//3倍镜
                    "Sen4XSniper",//4倍镜、VSS
                    "Sen6XSniper",//6倍镜
                    "Sen8XSniper",// 8倍镜、战术瞄准镜
            };
            String key = getStart(title);
            for (int k = 0; k < keys.length; k++) {
                keys[k] = key + keys[k];
                if (k == 1 && !title.equals("开火陀螺仪灵敏度")) {
                    keys[k] = keys[k].replace("SenNoneSniperFp", "SenNoneSniperFP");
                }
            }
        }
        return keys;
    }

    /**
     * Builds keys exactly as getIgKeys does; only the package checked in the selection callback
     * decides which one is called.
     */
    private String[] getKeys(String title) {
        String[] keys;
        if (title.equals("自由镜头灵敏度")) {
            keys = new String[]{
                    "VehicleEye",
                    "ParachuteEye",
                    "CamFpFreeEye",
            };
        } else {
            keys = new String[]{
                    "SenNoneSniper",
                    "SenNoneSniperFp",
                    "SenRedDotSniper",// 红点、全息、机瞄、侧面瞄准镜
                    "Sen2XSniper",// 2倍镜、Win94、P90
                    "Sen3XSniper",//3倍镜
                    "Sen4XSniper",//4倍镜、VSS
                    "Sen6XSniper",//6倍镜
                    "Sen8XSniper",// 8倍镜、战术瞄准镜
            };
            String key = getStart(title);
            for (int k = 0; k < keys.length; k++) {
                keys[k] = key + keys[k];
                if (k == 1 && !title.equals("开火陀螺仪灵敏度")) {
                    keys[k] = keys[k].replace("SenNoneSniperFp", "SenNoneSniperFP");
                }
            }
        }
        return keys;
    }

    /**
     * Maps a title to its key prefix; any title not listed, including "开火陀螺仪灵敏度", falls to the
     * "FireGyroscope" default.
     */
    private String getStart(String title) {
        String key;
        switch (title) {
            case "陀螺仪灵敏度":
                // 陀螺仪
                key = "Gyroscope";
                break;
            case "镜头灵敏度":
                // 镜头
                key = "CamLens";
                break;
            case "开火镜头灵敏度":
                // 开火镜头
                key = "FireCamLens";
                break;
            default:
                // 开火陀螺仪
                key = "FireGyroscope";
                break;
        }
        return key;
    }

    /**
     * Builds one row per key, titled by getTitle, and puts a placeholder 0 into the map for that
     * key.
     */
    private void loadLowValue(String[] keys) {
        BottomSheetDialog dialog = loadDialog();
        new Thread(() -> {
            List<SensitivityItem> items = new ArrayList<>();
            Map<String, Object> map = new ArrayMap<>();
            for (String key : keys) {
                items.add(new SensitivityItem(getTitle(key), key));
                map.put(key, 0);
            }
            // If the call fails, the method stops before building rows, and the earlier list stays
            // in the adapter.
            if (!SavUtils.sav(String.format(Path.ACTIVE_SAV.get(), App.getGamePackageName()), "SettingConfig_C", map, true)) {
                runOnUiThread(() -> {
                    showWarn("数据适配异常");
                    dialog.dismiss();
                });
                return;
            }
            // Each map entry is matched to its row by key, and the stored number is scaled by 100.
            // A Float of 1.25 rounds to 125, an Integer 2 gives 200, and any other type gives 0.
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                for (int i = 0; i < items.size(); i++) {
                    SensitivityItem item = items.get(i);
                    String key = item.getKey();
                    if (key.equals(entry.getKey())) {
                        int userInt;
                        if (entry.getValue() instanceof Float) {
                            userInt = Math.round((float) entry.getValue() * 100);
                        } else if (entry.getValue() instanceof Integer) {
                            userInt = (int) entry.getValue() * 100;
                        } else {
                            userInt = 0;
                        }
                        // Value and low value are set to the same number, so the row counts as
                        // unchanged until the user edits it.
                        item.setValue(userInt);
                        item.setLowValue(userInt);
                        break;
                    }
                }
            }
            runOnUiThread(() -> {
                // The first group load creates and attaches the adapter; later loads swap its
                // items.
                if (mSensitivityAdapter == null) {
                    mSensitivityAdapter = new SensitivityAdapter(this, items);
                    mBinding.rvSensitivity.setAdapter(mSensitivityAdapter);
                } else {
                    mSensitivityAdapter.setItems(items);
                }
                dialog.dismiss();
            });
        }).start();
    }

    /**
     * Writes edited rows back; it needs a loaded group, so it returns early when the adapter is
     * null.
     */
    private void setValue() {
        if (mSensitivityAdapter == null) {
            showWarn("未选择灵敏度");
            return;
        }
        BottomSheetDialog sheetDialog = loadDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<SensitivityItem> items = mSensitivityAdapter.getItems();
                Map<String, Object> map = new ArrayMap<>();

                if (App.getGamePackageName().equals("com.tencent.ig")) {
                    // A fixed extra entry added only for this package; the size count below leaves
                    // it out.
                    map.put("CameraLensSensibility", 4);
                }

                for (int i = 0; i < items.size(); i++) {
                    SensitivityItem item = items.get(i);
                    int value = item.getValue();
                    int lowValue = item.getLowValue();
                    // Rows still at their loaded value are skipped, and so are rows set to 0, so a
                    // value can never be written as zero.
                    if (value == lowValue) {
                        continue;
                    }
                    if (value == 0) {
                        continue;
                    }
                    // The row value is scaled back down by 100, so 150 is written as 1.5.
                    float v = (float) value / 100;
                    map.put(item.getKey(), v);
                    if (App.getGamePackageName().equals("com.tencent.ig")) {
                        // This package also gets a copy of each value under the key with "_0"
                        // added.
                        map.put(item.getKey() + "_0", v);
                    }
                }
                int size;
                // The fixed extra entry is left out of the count, so size of 0 means no row changed.
                // For "com.tencent.ig" each changed row adds two entries: two rows give a map of 5
                // and size of 4.
                if (App.getGamePackageName().equals("com.tencent.ig")) {
                    size = map.size() - 1;
                } else {
                    size = map.size();
                }
                if (size != 0) {
                    boolean sav = SavUtils.sav(String.format(Path.ACTIVE_SAV.get(), App.getGamePackageName()), "SettingConfig_C", map, false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sheetDialog.dismiss();
                            if (sav) {
                                // The counts are computed from size and the entries still in the
                                // map after the call.
                                showInfo("成功->配置灵敏度 " + (size - map.size()) + "/" + size + " 个！");
                            } else {
                                showError("失败->配置灵敏度 " + (size - map.size()) + "/" + size + " 个！");
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sheetDialog.dismiss();
                            showInfo("未更改任何灵敏度");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Maps a key to its display label; the named cases cover the three free-look keys, with or
     * without "_0". Other keys are matched by substring, so prefixed and "_0" keys match too, and
     * a key that matches nothing gets "". "SenNoneSniperF" is checked before "SenNoneSniper"
     * because the shorter name is contained in both FP and Fp keys. For example,
     * "CamLensSenNoneSniperFP" gets the first-person label.
     */
    private String getTitle(String key) {
        String title = "";
        switch (key) {
            case "VehicleEye_0":
            case "VehicleEye":
                title = "第三人称人物、载具状态自由镜头（小眼睛）";
                break;
            case "ParachuteEye_0":
            case "ParachuteEye":
                title = "跳伞状态自由镜头（小眼睛）";
                break;
            case "CamFpFreeEye":
            case "CamFpFreeEye_0":
                title = "第一人称人物自由镜头（小眼睛）";
                break;
            default:
                if (key.contains("SenNoneSniperF")) {
                    title = "第一人称不开镜";
                } else if (key.contains("SenNoneSniper")) {
                    title = "第三人称不开镜";
                } else if (key.contains("SenRedDotSniper")) {
                    title = "红点、全息、机瞄、侧面瞄准镜";
                } else if (key.contains("Sen2XSniper")) {
                    title = "2倍镜、Win94、P90";
                } else if (key.contains("Sen3XSniper")) {
                    title = "3倍镜";
                } else if (key.contains("Sen4XSniper")) {
                    title = "4倍镜、VSS";
                } else if (key.contains("Sen6XSniper")) {
                    title = "6倍镜";
                } else if (key.contains("Sen8XSniper")) {
                    title = "8倍镜、战术瞄准镜";
                }
                break;
        }
        return title;
    }
}
