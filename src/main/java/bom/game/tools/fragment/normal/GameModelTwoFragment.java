/*
 * Drives a settings screen for one game package, whose save file path is built by formatting
 * Path.ACTIVE_SAV with that package name. Quality and frame-rate tags are picked in two wrapping
 * lists. The define button turns the single chosen position of each list into numeric codes and
 * writes them under SettingConfig_C through SavUtils.sav on a background thread. The brightness
 * action first calls SavUtils.sav with true, then opens a sheet whose seek bar edits
 * ScreenLightness as a percentage and writes it back as a float. Most actions pass Utils.fileCheck
 * and then IsMember.checkAll before running, and each save reports its result on the UI thread.
 */
package bom.game.tools.fragment.normal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import bom.game.tools.Path;
import bom.game.tools.R;
import bom.game.tools.activity.function.SavEditActivity;
import bom.game.tools.activity.function.SensitivityActivity;
import bom.game.tools.adapter.normal.TagSingleMultiAdapter;
import bom.game.tools.databinding.FragmentGameModelTwoBinding;
import bom.game.tools.databinding.SheetBrightnessImprovementBinding;
import bom.game.tools.fragment.BaseFragment;
import bom.game.tools.util.IsMember;
import bom.game.tools.util.SavUtils;
import bom.game.tools.util.Utils;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Map;
import java.util.Set;

public class GameModelTwoFragment extends BaseFragment<FragmentGameModelTwoBinding> {
    /**
     * Set from the packageName argument in onCreateViewBinding. Every save path and the intent
     * extras for SavEditActivity are built from it.
     */
    private String mPackageName;
    /**
     * Kept as fields because defineQuality reads their positionSet later, after the user has
     * tapped tags.
     */
    private TagSingleMultiAdapter qualityAdapter;
    private TagSingleMultiAdapter fpsAdapter;

    /**
     * All setup happens while the binding is created, so the lazy hook has nothing left to do.
     */
    @Override
    public void InitLazy() {}

    @Override
    protected FragmentGameModelTwoBinding onCreateViewBinding(LayoutInflater inflater, ViewGroup container) {
        FragmentGameModelTwoBinding binding = FragmentGameModelTwoBinding.inflate(inflater);
        // Arguments come from newInstance; without them mPackageName stays null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mPackageName = bundle.getString("packageName", null);
        }
        // Order matters here: defineQuality maps a tag's position to a code by index, so these
        // labels line up with its quality and fps arrays.
        String[] qualityList = new String[]{"流畅", "均衡", "高清", "HDR高清", "HDR超清"};
        String[] fpsList = new String[]{"60帧", "90帧", "120帧"};
        binding.rvFps.setVisibility(View.VISIBLE);
        binding.rvQuality.setVisibility(View.VISIBLE);
        // Tags flow left to right and wrap into new rows. Vertical scrolling is turned off so the
        // list does not scroll on its own.
        binding.rvQuality.setLayoutManager(new FlexboxLayoutManager(requireContext(), FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        binding.rvFps.setLayoutManager(new FlexboxLayoutManager(requireContext(), FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Each adapter owns its own positionSet, which defineQuality reads when the define button
        // is pressed.
        qualityAdapter = new TagSingleMultiAdapter(requireContext(), qualityList, false, 0);
        binding.rvQuality.setAdapter(qualityAdapter);
        fpsAdapter = new TagSingleMultiAdapter(requireContext(), fpsList, false, 0);
        binding.rvFps.setAdapter(fpsAdapter);
        binding.linSavEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save file is checked first. Only when fileCheck returns true does
                // IsMember.checkAll receive the callback that opens the editor with both the
                // package name and the formatted save path.
                if (Utils.fileCheck(requireContext(), String.format(Path.ACTIVE_SAV.get(), mPackageName))) {
                    IsMember.checkAll(requireContext(), new IsMember.toClick() {
                        @Override
                        public void OnClick() {
                            Intent intent = new Intent(requireContext(), SavEditActivity.class);
                            intent.putExtra("packageName", mPackageName);
                            intent.putExtra("fileSav", String.format(Path.ACTIVE_SAV.get(), mPackageName));
                            startActivity(intent);
                        }
                    });
                }
            }
        });
        binding.btDefine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the editor: fileCheck first, then IsMember.checkAll, whose callback
                // runs defineQuality with whatever tags are selected at that moment.
                if (Utils.fileCheck(requireContext(), String.format(Path.ACTIVE_SAV.get(), mPackageName))) {
                    IsMember.checkAll(requireContext(), new IsMember.toClick() {
                        @Override
                        public void OnClick() {
                            defineQuality();
                        }
                    });
                }
            }
        });
        // Unlike the other actions, repair runs without fileCheck or IsMember.checkAll.
        binding.linFileRepair.setOnClickListener(new View.OnClickListener() {
            // Holds the dialog choice until the positive button reads it. It lives on this
            // listener, so it outlasts a single dialog.
            private int selectFile;

            @Override
            public void onClick(View v) {
                // Reset to -1 so that a choice from an earlier opening cannot trigger a repair
                // when nothing was chosen this time.
                selectFile = -1;
                String[] itemList = new String[]{"Active.sav"};
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.Theme_AlertDialog_Base);
                builder.setTitle("文件修复")
                        .setSingleChoiceItems(itemList, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectFile = which;
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only index 0 exists, the Active.sav entry; -1 means the dialog
                                // was confirmed with no choice made.
                                if (selectFile == 0) {
                                    Utils.repairFile(requireActivity(), String.format(Path.ACTIVE_SAV.get(), mPackageName));
                                } else {
                                    showWarn("未选择修复的文件");
                                }
                            }
                        }).setNegativeButton("取消", null);
                builder.create().show();
            }
        });
        binding.linLdts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.fileCheck(requireContext(), String.format(Path.ACTIVE_SAV.get(), mPackageName))) {
                    IsMember.checkAll(requireContext(), new IsMember.toClick() {
                        @Override
                        public void OnClick() {
                            loadBrightnessImprovement();
                        }
                    });
                }
            }
        });
        binding.linSensitivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.fileCheck(requireContext(), String.format(Path.ACTIVE_SAV.get(), mPackageName))) {
                    IsMember.checkAll(requireContext(), new IsMember.toClick() {
                        @Override
                        public void OnClick() {
                            toActivity(SensitivityActivity.class);
                        }
                    });
                }
            }
        });
        return binding;
    }

    // 画质修改-亮度提升
    protected void loadBrightnessImprovement() {
        // Loading sheet shown while the first SavUtils call runs; it is dismissed on the UI thread
        // whatever the outcome.
        BottomSheetDialog sheetDialog = loadDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new ArrayMap<>();
                // Seeded with 1.0f. If the entry is still that Float when the sheet opens,
                // getFloat2Int shows it as 100.
                map.put("ScreenLightness", 1.0f);
                String path = String.format(Path.ACTIVE_SAV.get(), mPackageName);
                // Runs with the true flag off the UI thread. Its result decides whether the sheet
                // opens or SavUtils.msgError is shown.
                boolean readOk = SavUtils.sav(path, "SettingConfig_C", map, true);
                // Views may only be touched on the UI thread, so the dismissal and the sheet are
                // posted back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sheetDialog.dismiss();
                        if (readOk) {
                            BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
                            SheetBrightnessImprovementBinding sheetBinding = SheetBrightnessImprovementBinding.inflate(LayoutInflater.from(requireContext()));
                            dialog.setContentView(sheetBinding.getRoot());
                            dialog.show();
                            // size and views are parallel arrays: tapping the view at index i sets
                            // the seek bar to size[i], so tvSize666 sets 666.
                            int[] size = {170, 200, 300, 400, 666, 1888};
                            View[] views = {sheetBinding.tvSize170, sheetBinding.tvSize200, sheetBinding.tvSize300, sheetBinding.tvSize400, sheetBinding.tvSize666, sheetBinding.tvSize1888};
                            for (int i = 0; i < views.length; i++) {
                                // Copied into an effectively final local so that the inner
                                // listener can capture the loop index.
                                int finalI = i;
                                views[i].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        sheetBinding.sbWideAngle.setProgress(size[finalI]);
                                    }
                                });
                            }
                            sheetBinding.edValue.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    // Empty text is ignored, so clearing the field leaves the seek
                                    // bar where it is.
                                    if (!editable.toString().isEmpty()) {
                                        int num = Integer.parseInt(editable.toString());

                                        // Typed values are clamped to 10..2000. For example, 5
                                        // becomes 10, 2500 becomes 2000 and 300 stays 300.
                                        if (num >= 10) {
                                            if (num > 2000) {
                                                num = 2000;
                                            }
                                        } else {
                                            num = 10;
                                        }
                                        sheetBinding.sbWideAngle.setProgress(num);
                                    }
                                }
                            });
                            sheetBinding.tvAd1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // One step up, capped at 2000: at 2000 a tap leaves the value
                                    // there.
                                    int num = sheetBinding.sbWideAngle.getProgress() + 1;
                                    if (num > 2000) {
                                        num = 2000;
                                    }
                                    sheetBinding.sbWideAngle.setProgress(num);
                                }
                            });
                            sheetBinding.tvRe1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // One step down, floored at 10: at 10 a tap leaves the value
                                    // there.
                                    int num = sheetBinding.sbWideAngle.getProgress() - 1;
                                    if (num < 10) {
                                        num = 10;
                                    }
                                    sheetBinding.sbWideAngle.setProgress(num);
                                }
                            });
                            sheetBinding.tvad10.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Ten steps up, capped: 1995 becomes 2005 and is cut to 2000.
                                    int num = sheetBinding.sbWideAngle.getProgress() + 10;
                                    if (num > 2000) {
                                        num = 2000;
                                    }
                                    sheetBinding.sbWideAngle.setProgress(num);
                                }
                            });
                            sheetBinding.tvRe10.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Ten steps down, floored: 15 becomes 5 and is raised to 10.
                                    int num = sheetBinding.sbWideAngle.getProgress() - 10;
                                    if (num < 10) {
                                        num = 10;
                                    }
                                    sheetBinding.sbWideAngle.setProgress(num);
                                }
                            });
                            // The label is set directly here because the listener that keeps it in
                            // step with the seek bar is attached only afterwards.
                            sheetBinding.tvWideAngle.setText(String.valueOf(getFloat2Int(map.get("ScreenLightness"))));
                            sheetBinding.sbWideAngle.setProgress(getFloat2Int(map.get("ScreenLightness")));
                            sheetBinding.cvCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            // From here on, every progress change is mirrored into tvWideAngle,
                            // whether it comes from dragging, a preset, a step button or a typed
                            // value.
                            sheetBinding.sbWideAngle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    sheetBinding.tvWideAngle.setText(String.valueOf(progress));
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                }
                            });
                            sheetBinding.cvStart.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The sheet closes before the write starts and a new loading
                                    // dialog covers it. This local shadows the outer sheetDialog,
                                    // which is already dismissed.
                                    dialog.dismiss();
                                    BottomSheetDialog sheetDialog = loadDialog();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Progress is stored as a float fraction, undoing
                                            // getFloat2Int's factor of 100: 666 becomes 6.66f. The
                                            // same map from the first call is reused, so any other
                                            // entries it holds are passed back too.
                                            map.put("ScreenLightness", (float) sheetBinding.sbWideAngle.getProgress() / 100);
                                            // This time the false flag is used; the outcome is
                                            // shown as info or error on the UI thread.
                                            boolean saved = SavUtils.sav(path, "SettingConfig_C", map, false);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sheetDialog.dismiss();
                                                    if (saved) {
                                                        showInfo("配置成功，启动游戏即可");
                                                    } else {
                                                        showError("配置失败");
                                                    }
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            });
                        } else {
                            showError("配置失败：" + SavUtils.msgError);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Scales a stored lightness value by 100 for the seek bar. A Float of 1.5f gives 150, with any
     * further fraction truncated; an Integer of 2 gives 200; null or any other type gives 0.
     */
    private int getFloat2Int(Object value) {
        int fl = 0;
        if (value instanceof Float) {
            fl = (int) ((Float) value * 100.0f);
        } else if (value instanceof Integer) {
            fl = (Integer) value * 100;
        }
        return fl;
    }

    // 快捷操作——定义画质
    private void defineQuality() {
        // positionSet holds the selected positions. Each set must hold exactly one; otherwise an
        // error names the wrong list, with quality checked first.
        Set<Integer> qualitySet = qualityAdapter.positionSet;
        Set<Integer> fpsSet = fpsAdapter.positionSet;
        if (qualitySet.size() == 1) {
            if (fpsSet.size() == 1) {
                // Positions map to codes by index: quality position 2 (高清) gives 3 and fps
                // position 1 (90帧) gives 7. toArray(...)[0] picks the sole element of each
                // one-element set.
                int[] quality = new int[]{1, 2, 3, 4, 5};
                int[] fps = new int[]{6, 7, 8};
                initPubg(quality[qualitySet.toArray(new Integer[qualitySet.size()])[0]], fps[fpsSet.toArray(new Integer[fpsSet.size()])[0]]);
            } else {
                showError("帧率选择错误");
            }
        } else {
            showError("画质选择错误");
        }
    }

    // 快捷操作-定义画质
    private void initPubg(int quality, int fps) {
        // The quality code goes into two keys and the fps code into three, all under
        // SettingConfig_C with the false flag, written off the UI thread.
        BottomSheetDialog dialog = loadDialog();
        new Thread(() -> {
            Map<String, Object> map = new ArrayMap<>();
            map.put("ArtQuality", quality);
            map.put("BattleRenderQuality", quality);
            map.put("FPSLevel", fps);
            map.put("BattleFPS", fps);
            map.put("LobbyFPS", fps);
            boolean sav = SavUtils.sav(String.format(Path.ACTIVE_SAV.get(), mPackageName), "SettingConfig_C", map, false);
            runOnUiThread(() -> {
                // The loading dialog is removed before the result is reported, so the message is
                // not hidden behind it.
                dialog.cancel();
                if (sav) {
                    showInfo("配置成功");
                } else {
                    showError("配置失败，" + SavUtils.msgError);
                }
            });
        }).start();
    }

    /**
     * Use this factory so that mPackageName gets filled in; the key must match the one read in
     * onCreateViewBinding.
     */
    public static GameModelTwoFragment newInstance(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString("packageName", packageName);
        GameModelTwoFragment fragment = new GameModelTwoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
