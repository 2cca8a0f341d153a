/*
 * Provides the screen that edits one game package's graphics configuration files: UserCustom.ini,
 * EnjoyCJZC.ini, Active.sav and Cached.sav, all located by formatting the package name into path
 * templates. onCreateViewBinding reads the package name from the arguments, builds three tag
 * pickers (mode, quality, frame rate) and wires each menu entry. Most entries first check the
 * files they need with Utils.fileCheck and only then run their action through an IsMember gate.
 * defineQuality turns the picked tags into an encrypted quality code plus a frame level and writes
 * them on a worker thread. checkUltraWideAngle chooses an enable or remove dialog from
 * Cached.sav's current state.
 */
package bom.game.tools.fragment.normal;

import static bom.game.tools.Path.ACTIVE_SAV;
import static bom.game.tools.Path.CACHED_SAV;
import static bom.game.tools.Path.ENJOY_CJZC_INI;
import static bom.game.tools.Path.INI_DIRECTORY;
import static bom.game.tools.Path.SAV_DIRECTORY;
import static bom.game.tools.Path.USER_CUSTOM_INI;
import static bom.game.tools.util.CodeEncryption.encryption;
import static bom.game.tools.util.IniCode.qualityCode;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import bom.game.tools.R;
import bom.game.tools.activity.function.CodeEditActivity;
import bom.game.tools.activity.function.CustomActivity;
import bom.game.tools.activity.function.LineByLineParsingActivity;
import bom.game.tools.activity.function.SavEditActivity;
import bom.game.tools.activity.function.SensitivityActivity;
import bom.game.tools.adapter.normal.TagSingleMultiAdapter;
import bom.game.tools.databinding.FragmentGameModelOneBinding;
import bom.game.tools.fragment.BaseFragment;
import bom.game.tools.util.IniCode.Quality;
import bom.game.tools.util.IsMember;
import bom.game.tools.util.SavUtils;
import bom.game.tools.util.ShowDialogAlert;
import bom.game.tools.util.StringUtils;
import bom.game.tools.util.Utils;

import com.exclusive.order.ultra.file.UltraFile;
import com.exclusive.order.ultra.file.utils.ShizukuUtil;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers such as showInfo, showWarn, showError, loadDialog, toActivity and runOnUiThread are not
 * defined here and are inherited from BaseFragment, which receives the binding built in
 * onCreateViewBinding.
 */
public class GameModelOneFragment extends BaseFragment<FragmentGameModelOneBinding> {
    
    /**
     * Formatted into every path template, so every file this screen touches belongs to this
     * package; it is set only from the arguments bundle that newInstance fills.
     */
    private String mPackageName;
    /**
     * Kept as fields because defineQuality reads each adapter's positionSet, the selected tag
     * positions, long after the view is built.
     */
    private TagSingleMultiAdapter modeAdapter, qualityAdapter, fpsAdapter;
    
    @Override
    protected FragmentGameModelOneBinding onCreateViewBinding(LayoutInflater inflater, ViewGroup viewGroup) {
        FragmentGameModelOneBinding oneBinding = FragmentGameModelOneBinding.inflate(inflater);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Leaves mPackageName null when the key is absent, since the default passed is null.
            mPackageName = bundle.getString("packageName", null);
        }
        
        // Tag order is significant: defineQuality treats mode position 0 as the UC branch, uses
        // the quality position as an index into Quality.values(), and adds 6 to the fps position.
        String[] mode_tags = {"UC模式", "EC模式"};
        String[] quality_tags = {"流畅", "均衡", "高清", "HDR高清", "超高清", "极清"};
        String[] fps_tags = {"60帧", "90帧", "120帧"};
        
        // Vertical scrolling is disabled so the tags wrap into rows and the list never scrolls on
        // its own inside the page; the same setup repeats for quality and fps.
        oneBinding.rvMode.setLayoutManager(new FlexboxLayoutManager(requireContext(), FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        
        oneBinding.rvQuality.setLayoutManager(new FlexboxLayoutManager(requireContext(), FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        
        oneBinding.rvFps.setLayoutManager(new FlexboxLayoutManager(requireContext(), FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        
        oneBinding.linFileRepair.setOnClickListener(new View.OnClickListener() {
            // Lives on the listener, not the dialog, so the positive button can read the choice
            // made in the single-choice list.
            private int selectFile;
            
            @Override
            public void onClick(View v) {
                // Reset on every open so a choice from an earlier dialog never carries over;
                // together with the -1 checked item, the dialog starts with nothing selected.
                selectFile = -1;
                String[] strings = new String[]{"UserCustom.ini", "Active.sav"};
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.Theme_AlertDialog_Base);
                builder.setTitle("文件修复")
                  .setSingleChoiceItems(strings, -1, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          selectFile = which;
                      }
                  })
                  .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          // Index 0 and 1 follow the order of the strings array; confirming
                          // without a pick leaves -1 and only shows a warning.
                          if (selectFile == 0) {
                              Utils.repairFile(requireActivity(), String.format(USER_CUSTOM_INI.get(), mPackageName));
                          } else if (selectFile == 1) {
                              Utils.repairFile(requireActivity(), String.format(ACTIVE_SAV.get(), mPackageName));
                          } else {
                              showWarn("未选择修复的文件");
                          }
                      }
                  }).setNegativeButton("取消", null);
                builder.create().show();
            }
        });
        
        // The three lists are forced visible here and each gets an adapter built from its own tag
        // array.
        oneBinding.rvMode.setVisibility(View.VISIBLE);
        oneBinding.rvQuality.setVisibility(View.VISIBLE);
        oneBinding.rvFps.setVisibility(View.VISIBLE);
        modeAdapter = new TagSingleMultiAdapter(requireContext(), mode_tags, false, 0);
        oneBinding.rvMode.setAdapter(modeAdapter);
        qualityAdapter = new TagSingleMultiAdapter(requireContext(), quality_tags, false, 0);
        oneBinding.rvQuality.setAdapter(qualityAdapter);
        fpsAdapter = new TagSingleMultiAdapter(requireContext(), fps_tags, false, 0);
        oneBinding.rvFps.setAdapter(fpsAdapter);
        
        oneBinding.btDefine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both files must pass the check because defineQuality writes to UserCustom.ini or
                // EnjoyCJZC.ini and always to Active.sav; the membership gate runs only after both
                // pass.
                if (Utils.fileCheck(requireContext(), String.format(USER_CUSTOM_INI.get(), mPackageName))
                  && Utils.fileCheck(requireContext(), String.format(ACTIVE_SAV.get(), mPackageName))) {
                    IsMember.checkAll(requireContext(), new IsMember.toClick() {
                        @Override
                        public void OnClick() {
                            defineQuality();
                        }
                    });
                }
            }
        });
        
        oneBinding.linCodeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only UserCustom.ini is checked, although the editor also receives EnjoyCJZC.ini
                // and UserSettings.ini paths.
                if (Utils.fileCheck(requireContext(), String.format(USER_CUSTOM_INI.get(), mPackageName))) {
                    IsMember.checkAll(requireContext(), new IsMember.toClick() {
                        @Override
                        public void OnClick() {
                            Intent intent = new Intent(requireContext(), CodeEditActivity.class);
                            intent.putExtra("packageName", mPackageName);
                            String iniDirectory = String.format(INI_DIRECTORY.get(), mPackageName);
                            List<String> list = new ArrayList<>();
                            list.add(iniDirectory + "UserCustom.ini");
                            list.add(iniDirectory + "EnjoyCJZC.ini");
                            list.add(iniDirectory + "UserSettings.ini");
                            // Each path is prefixed with a comma and the first character is
                            // dropped afterwards, so for paths a, b, c the builder holds ",a,b,c"
                            // and the extra is "a,b,c".
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < list.size(); i++) {
                                String s = list.get(i);
                                stringBuilder.append(",").append(s);
                            }
                            intent.putExtra("fileList", stringBuilder.toString().substring(1));
                            startActivity(intent);
                        }
                    });
                }
            }
        });
        
        oneBinding.linSavEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Active.sav is required, and its formatted path is passed on as the
                // "fileSav" extra.
                if (Utils.fileCheck(requireContext(), String.format(ACTIVE_SAV.get(), mPackageName))) {
                    IsMember.checkAll(requireContext(), new IsMember.toClick() {
                        @Override
                        public void OnClick() {
                            Intent intent = new Intent(requireContext(), SavEditActivity.class);
                            intent.putExtra("packageName", mPackageName);
                            intent.putExtra("fileSav", String.format(ACTIVE_SAV.get(), mPackageName));
                            startActivity(intent);
                        }
                    });
                }
            }
        });
        
        oneBinding.linSensitivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sensitivity screen is gated on Active.sav existing; the package name is not
                // put into an extra here.
                if (Utils.fileCheck(requireContext(), String.format(ACTIVE_SAV.get(), mPackageName))) {
                    IsMember.checkAll(requireContext(), new IsMember.toClick() {
                        @Override
                        public void OnClick() {
                            toActivity(SensitivityActivity.class);
                        }
                    });
                }
            }
        });
        
        oneBinding.linLineByLineParsing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Line-by-line parsing needs only UserCustom.ini.
                if (Utils.fileCheck(requireContext(), String.format(USER_CUSTOM_INI.get(), mPackageName))) {
                    IsMember.checkAll(requireContext(), new IsMember.toClick() {
                        @Override
                        public void OnClick() {
                            toActivity(LineByLineParsingActivity.class);
                        }
                    });
                }
                
            }
        });
        
        oneBinding.linCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom screen requires both files, the same pair the define button checks.
                if (Utils.fileCheck(requireContext(), String.format(USER_CUSTOM_INI.get(), mPackageName))
                  && Utils.fileCheck(requireContext(), String.format(ACTIVE_SAV.get(), mPackageName))) {
                    IsMember.checkAll(requireContext(), new IsMember.toClick() {
                        @Override
                        public void OnClick() {
                            toActivity(CustomActivity.class);
                        }
                    });
                }
            }
        });
        
        oneBinding.linUltraWideAngle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects non-tablets before any file check; see isTablet for the size rule.
                if (!isTablet()) {
                    showWarn("这不是一个平板设备");
                    return;
                }
                if (Utils.fileCheck(requireContext(), String.format(ACTIVE_SAV.get(), mPackageName))) {
                    // checkUltraWideAngle is evaluated now, before the payment gate, so the dialog
                    // that appears depends on Cached.sav's state at the moment of this click.
                    IsMember.checkPay(requireContext(), checkUltraWideAngle());
                }
            }
        });
        
        // The presence of EnjoyCJZC.ini decides which mode is shown
        new Thread(() -> {
            UltraFile ecIni = UltraFile.file(String.format(ENJOY_CJZC_INI.get(), mPackageName));
            boolean isEC = ecIni.exists();
            // The existence check runs on a worker thread and only the label update is posted back
            // to the UI thread.
            runOnUiThread(() -> oneBinding.tvMode.setText(isEC ? "EC模式" : "UC模式"));
        }).start();
        return oneBinding;
    }
    
    /**
     * Picks one of three click actions from Cached.sav's state: a directory means method 1 is
     * active, readable but not writable means method 2 is active, anything else offers to enable a
     * method. isDirectory is tested first so a directory that also reports not writable is still
     * treated as method 1.
     */
    private IsMember.toClick checkUltraWideAngle() {
        UltraFile file = UltraFile.file(String.format(CACHED_SAV.get(), mPackageName));
        if (file.isDirectory()) {
            return new IsMember.toClick() {
                @Override
                public void OnClick() {
                    ShowDialogAlert showDialogAlert = new ShowDialogAlert(requireContext());
                    showDialogAlert.setTitle("移除平板超广角方式①");
                    showDialogAlert.setMessage("检测到你已经开启平板超广角方式①,是否需要移除，移除会重置基础设置、灵敏度等");
                    showDialogAlert.setDefineButton("移除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A directory cannot be removed with a plain delete, so rm -r runs
                            // through ShizukuUtil before Cached.sav is recreated as an ordinary
                            // file.
                            ShizukuUtil.ShizukuExecCode("rm -r " + String.format(CACHED_SAV.get(), mPackageName));
                            UltraFile file = UltraFile.file(String.format(CACHED_SAV.get(), mPackageName));
                            // Active.sav is then deleted and recreated empty, which is the reset
                            // of basic settings and sensitivity that the dialog warns about.
                            file.createNewFileAnd();
                            file = UltraFile.file(String.format(ACTIVE_SAV.get(), mPackageName));
                            file.delete();
                            file.createNewFile();
                            
                            showDialogAlert.dismiss();
                            
                            showInfo("移除成功");
                        }
                    });
                    showDialogAlert.setCancelButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialogAlert.dismiss();
                        }
                    });
                    showDialogAlert.show();
                }
            };
        } else if (!file.canWrite() && file.canRead()) {
            // Reached when Cached.sav is readable but not writable, the state that method 2's
            // chmod 444 leaves behind.
            return new IsMember.toClick() {
                @Override
                public void OnClick() {
                    ShowDialogAlert showDialogAlert = new ShowDialogAlert(requireContext());
                    showDialogAlert.setTitle("移除平板超广角方式②");
                    showDialogAlert.setMessage("检测到你已经开启平板超广角方式②,是否需要移除，移除会重置基础设置、灵敏度等");
                    showDialogAlert.setDefineButton("移除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removal recreates both Cached.sav and Active.sav as new files, the
                            // same end state as removing method 1 but without a shell command.
                            UltraFile file = UltraFile.file(String.format(CACHED_SAV.get(), mPackageName));
                            file.delete();
                            file.createNewFile();
                            
                            file = UltraFile.file(String.format(ACTIVE_SAV.get(), mPackageName));
                            file.delete();
                            file.createNewFile();
                            
                            showDialogAlert.dismiss();
                            
                            showInfo("移除成功");
                        }
                    });
                    showDialogAlert.setCancelButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialogAlert.dismiss();
                        }
                    });
                    showDialogAlert.show();
                }
            };
        } else {
            return new IsMember.toClick() {
                // Holds the checked list index for the positive button; reset to -1 each time the
                // dialog opens.
                private int selectMethod;
                
                @Override
                public void OnClick() {
                    selectMethod = -1;
                    String[] strings = new String[]{"平板超广角方式①", "平板超广角方式②"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.Theme_AlertDialog_Base);
                    builder.setTitle("平板超广角")
                      .setSingleChoiceItems(strings, -1, new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              selectMethod = which;
                          }
                      })
                      .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                          
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              if (selectMethod == 0) {
                                  // Method 1: replace Cached.sav with a directory
                                  UltraFile.file(String.format(CACHED_SAV.get(), mPackageName)).delete();
                                  // Creating a child file under Cached.sav/ after deleting the
                                  // file makes Cached.sav a directory, the state the isDirectory
                                  // branch later detects.
                                  UltraFile.file(String.format(SAV_DIRECTORY.get(), mPackageName) + "Cached.sav/test.sav").createNewFileAnd();
                                  Map<String, Object> map = new ArrayMap<>();
                                  // Both methods write the same TpViewValue of 90 into the
                                  // SettingConfig_C section of Active.sav through SavUtils.sav.
                                  map.put("TpViewValue", 90);
                                  SavUtils.sav(String.format(ACTIVE_SAV.get(), mPackageName), "SettingConfig_C", map, false);
                                  showInfo("开启成功");
                              } else if (selectMethod == 1) {
                                  // Method 2: make Cached.sav read-only
                                  String path = String.format(CACHED_SAV.get(), mPackageName);
                                  UltraFile file = UltraFile.file(path);
                                  file.delete();
                                  file.createNewFile();
                                  // The file gets a single newline before its mode changes; chmod
                                  // 444 makes it read-only for owner, group and others, which is
                                  // what the canWrite test detects next time.
                                  file.writeString("\n");
                                  ShizukuUtil.ShizukuExecCode("chmod 444 " + path);
                                  Map<String, Object> map = new ArrayMap<>();
                                  map.put("TpViewValue", 90);
                                  SavUtils.sav(String.format(ACTIVE_SAV.get(), mPackageName), "SettingConfig_C", map, false);
                                  showInfo("开启成功");
                              } else {
                                  showWarn("未选择");
                              }
                          }
                      }).setNegativeButton("取消", null);
                    builder.create().show();
                }
            };
        }
    }
    
    /**
     * screenLayout is masked to its size bits, so only LARGE and XLARGE layouts count as a tablet;
     * NORMAL and SMALL fall below the threshold.
     */
    private boolean isTablet() {
        int screenSize = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }
    
    /**
     * Requires exactly one selected tag in each picker, tested in mode, quality, fps order, so
     * only the first wrong one is reported. File reads and writes run on a new thread behind the
     * loading sheet, and every exit from that thread dismisses the sheet on the UI thread.
     */
    private void defineQuality() {
        Set<Integer> modeSet = modeAdapter.positionSet;
        Set<Integer> qualitySet = qualityAdapter.positionSet;
        Set<Integer> fpsSet = fpsAdapter.positionSet;
        if (modeSet.size() == 1) {
            if (qualitySet.size() == 1) {
                if (fpsSet.size() == 1) {
                    BottomSheetDialog sheetDialog = loadDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The single quality position indexes Quality.values() directly; for
                            // example, picking the third tag, "高清", at position 2 selects the
                            // constant at ordinal 2.
                            String code = qualityCode(Quality.values()[(int) qualitySet.toArray()[0]]);
                            boolean iniState;
                            // Mode position 0 is the UC branch and writes UserCustom.ini; any
                            // other position writes EnjoyCJZC.ini.
                            if ((int) modeSet.toArray()[0] == 0) {
                                UltraFile file = UltraFile.file(String.format(USER_CUSTOM_INI.get(), mPackageName));
                                // In the UC branch the whole quality code is encrypted as is, with
                                // no section renaming.
                                code = encryption(code);
                                String readString = null;
                                // A read exception is swallowed and leaves readString null, so it
                                // is reported by the same empty check as an empty file.
                                try {
                                    readString = file.readString();
                                } catch (Exception ignored) {}
                                if (TextUtils.isEmpty(readString)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showError("读取UC失败");
                                            sheetDialog.dismiss();
                                        }
                                    });
                                    return;
                                }
                                
                                // The existing backup profile must be kept; without it the method
                                // stops before writing anything, including Active.sav.
                                String datumCode = StringUtils.cutText(readString, "[BackUp DeviceProfile]", null);
                                if (TextUtils.isEmpty(datumCode)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showError("BackUp DeviceProfile 读取失败");
                                            sheetDialog.dismiss();
                                        }
                                    });
                                    return;
                                }
                                
                                // Rewrites the file as the new encrypted code, the "[BackUp
                                // DeviceProfile]" marker and the extracted backup text, so
                                // everything that preceded the backup section is replaced.
                                iniState = file.writeString(code + "\n[BackUp DeviceProfile]" + datumCode);
                                // Deleting EnjoyCJZC.ini switches the game back to UC mode, since
                                // that file's presence is what the mode label reflects.
                                UltraFile.file(String.format(ENJOY_CJZC_INI.get(), mPackageName)).delete();
                            } else {
                                // The EC file is a fixed FansSwitcher header followed by the
                                // quality code, whose section header is renamed to [FansCustom]
                                // before encryption, so the renamed header is encrypted too.
                                code = "[FansSwitcher]\n"
                                  + "+CVars=r.PUBGMaxSupportQualityLevel=4\n"
                                  + "+CVars=r.PUBGDeviceFPSDef=8\n"
                                  + "+CVars=r.PUBGDeviceFPSLow=8\n"
                                  + "+CVars=r.PUBGDeviceFPSMid=8\n"
                                  + "+CVars=r.PUBGDeviceFPSHigh=8\n"
                                  + "+CVars=r.PUBGDeviceFPSHDR=8\n"
                                  + "+CVars=r.PUBGDeviceFPSUltralHigh=8\n"
                                  + "+CVars=r.PUBGDeviceFPSUltimateHigh=8\n"
                                  + "+CVars=r.PUBGMSAASupport=4\n"
                                  + "+CVars=r.PUBGLDR=1\n\n"
                                  + encryption(code.replace("[UserCustom DeviceProfile]", "[FansCustom]"));
                                UltraFile ecIni = UltraFile.file(String.format(ENJOY_CJZC_INI.get(), mPackageName));
                                iniState = ecIni.writeString(code);
                            }
                            Map<String, Object> map = new ArrayMap<>();
                            // The frame level is the fps tag position plus 6: "60帧" gives 6, "90帧"
                            // gives 7 and "120帧" gives 8.
                            map.put("FPSLevel", (int) fpsSet.toArray()[0] + 6);
                            // Active.sav is written even when the ini write failed; both results
                            // are only compared afterwards.
                            boolean savState = SavUtils.sav(String.format(ACTIVE_SAV.get(), mPackageName), "SettingConfig_C", map, false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An ini failure is reported ahead of a sav failure, so only
                                    // one message shows even if both writes failed.
                                    if (iniState) {
                                        if (savState) {
                                            showInfo("保存成功");
                                        } else {
                                            showError("“Active.sav” 保存失败");
                                        }
                                    } else {
                                        showError("“UserCustom.sav” 保存失败");
                                    }
                                    sheetDialog.dismiss();
                                }
                            });
                        }
                    }).start();
                } else {
                    showError("帧率选择错误");
                }
            } else {
                showError("画质选择错误");
            }
        } else {
            showError("模式选择错误");
        }
    }
    
    /**
     * Passes the package name through arguments rather than a constructor, so Android can restore
     * it when the fragment is recreated.
     */
    public static GameModelOneFragment newInstance(String packageName) {
        Bundle args = new Bundle();
        args.putString("packageName", packageName);
        GameModelOneFragment fragment = new GameModelOneFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Left empty: all setup happens in onCreateViewBinding, so nothing is deferred to the
     * lazy-load hook.
     */
    @Override
    public void InitLazy() {
        
    }
}
