/*
 * Walks the user through three steps on a game's user-defined config file for the package passed
 * in the arguments, then writes the result back. Step one reads the file into a hex string
 * snapshot. Steps two and three each re-read the file after a setting was changed in the game,
 * diff it against that snapshot, and record one 16-byte changed block with its hex offset. Saving
 * splices both blocks into the snapshot and writes it over the file. Each button's selected state
 * enforces the order, and file work runs on worker threads behind a loading sheet.
 */
package bom.game.tools.fragment.normal;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import bom.game.tools.Path;
import bom.game.tools.R;
import bom.game.tools.databinding.FragmentGameModelThreeBinding;
import bom.game.tools.fragment.BaseFragment;
import bom.game.tools.util.ByteArr;
import bom.game.tools.util.IsMember;
import bom.game.tools.util.ShowDialogAlert;
import bom.game.tools.util.StringUtils;
import bom.game.tools.util.Utils;

import com.exclusive.order.ultra.file.UltraFile;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Random;

/**
 * Step results live in plain instance fields that the worker threads set and defineQuality later
 * reads, while each button's selected state alone decides whether a step may run or repeat.
 */
public class GameModelThreeFragment extends BaseFragment<FragmentGameModelThreeBinding> {
    /**
     * Whole config file as a hex string from step one, two characters per byte, so every hex
     * offset here is twice the byte offset. It is the baseline for both diffs and the buffer that
     * saving splices into.
     */
    private String startCode;
    /**
     * Read from the arguments and formatted into every path; it stays null when no argument bundle
     * was set.
     */
    private String mPackageName;
    /**
     * The 32 hex characters of the changed block as the file held them after step two; saving
     * writes this back.
     */
    private String newQuality;
    /**
     * The same span taken from the step one snapshot; saving only checks that it is non-empty.
     */
    private String oldQuality;
    /**
     * The 32 hex characters of the fps block as found in step three, written back by saving.
     */
    private String newFps;
    /**
     * Snapshot bytes at the fps offset; like oldQuality, only checked for non-empty before saving.
     */
    private String oldFps;
    // Hex offsets of the blocks steps two and three recorded; saving swaps them in there alone.
    private int qualityStart;
    /**
     * Both offsets start at zero, which is also a valid offset, so their values alone do not show
     * whether a step ran; they are always even because the diff loops step by two.
     */
    private int fpsStart;

    /**
     * Stores the package name under the key that onCreateViewBinding reads back.
     */
    public static GameModelThreeFragment newInstance(String packageName) {
        Bundle args = new Bundle();
        args.putString("packageName", packageName);
        GameModelThreeFragment fragment = new GameModelThreeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected FragmentGameModelThreeBinding onCreateViewBinding(LayoutInflater inflater, ViewGroup container) {
        FragmentGameModelThreeBinding binding = FragmentGameModelThreeBinding.inflate(inflater);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPackageName = bundle.getString("packageName", null);
        }

        binding.btStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The snapshot step runs only inside the callback handed to IsMember.checkAll.
                IsMember.checkAll(requireContext(), new IsMember.toClick() {
                    @Override
                    public void OnClick() {
                        // A selected button marks the step as done, so a second click only warns
                        // and keeps the first snapshot.
                        if (!binding.btStart.isSelected()) {
                            String path = String.format(Path.USER_DEFINE_CONFIG.get(), mPackageName);
                            // Work starts only when Utils.fileCheck returns true; otherwise the
                            // click does nothing more.
                            if (Utils.fileCheck(requireContext(), path)) {
                                BottomSheetDialog dialog = loadDialog();
                                new Thread(() -> {
                                    UltraFile ultraFile = UltraFile.file(path);
                                    byte[] bytes;
                                    try {
                                        bytes = ultraFile.readBytes();
                                    } catch (Exception e) {
                                        // A read failure is rethrown unchecked on the worker
                                        // thread, so none of the UI updates below run for that
                                        // click.
                                        throw new RuntimeException(e);
                                    }
                                    // Null bytes leave startCode at its earlier value, which on a
                                    // first click is null and leads to the error branch below.
                                    if (bytes != null) {
                                        startCode = StringUtils.byteToHex(bytes);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The loading sheet is dismissed after either branch,
                                            // success or error.
                                            if (!TextUtils.isEmpty(startCode)) {
                                                binding.btStart.setSelected(true);
                                                binding.btStart.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorPrimary)));
                                                binding.btStart.setText("已完成");
                                            } else {
                                                showError("读取初始代码失败");
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                }).start();
                            }
                        } else {
                            showWarn("当前步骤已完成，请完成下一步");
                        }
                    }
                });
            }
        });

        binding.btQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Quality capture needs the step one snapshot; without it startCode would be null
                // in the comparison below.
                if (!binding.btStart.isSelected()) {
                    showWarn("请完成上一个步骤");
                    return;
                }
                if (!binding.btQuality.isSelected()) {
                    String path = String.format(Path.USER_DEFINE_CONFIG.get(), mPackageName);
                    if (Utils.fileCheck(requireContext(), path)) {
                        BottomSheetDialog dialog = loadDialog();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                UltraFile ultraFile = UltraFile.file(path);
                                byte[] bytes;
                                try {
                                    bytes = ultraFile.readBytes();
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                                String newHex = StringUtils.byteToHex(bytes);
                                // A file that grew or shrank would shift every later offset,
                                // making a byte-by-byte diff meaningless, so only equal lengths
                                // are compared.
                                if (newHex.length() == startCode.length()) {
                                    // start and end are hex offsets of the first and last
                                    // differing byte; -1 marks "not yet found".
                                    int start = -1, end = -1;
                                    // Compares one byte at a time as a two-character hex pair.
                                    for (int i = 0; i < newHex.length(); i += 2) {
                                        if (!newHex.substring(i, i + 2).equals(startCode.substring(i, i + 2))) {
                                            if (start == -1) {
                                                start = i;
                                            }
                                            end = i;
                                        }
                                    }
                                    // No differing byte means the file matches the snapshot, so
                                    // the setting was likely not changed in the game yet.
                                    if (start == -1) {
                                        runOnUiThread(() -> {
                                            showWarn("数据没有变动，是否更改了设置");
                                        });
                                    } else if ((end - start) == 30) {
                                        qualityStart = start;
                                        // end + 2 takes in both characters of the last differing
                                        // byte.
                                        newQuality = newHex.substring(start, end + 2);
                                        oldQuality = startCode.substring(start, end + 2);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                binding.btQuality.setSelected(true);
                                                binding.btQuality.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorPrimary)));
                                                binding.btQuality.setText("已完成");
                                            }
                                        });
                                    } else {
                                        runOnUiThread(() -> {
                                            showWarn("数据变动异常，请重新开始");
                                        });
                                    }
                                } else {
                                    runOnUiThread(() -> {
                                        showWarn("数据变动过大，请重新进入开始");
                                    });
                                }
                                // Posted after whichever result message was queued, so the sheet
                                // closes in every branch that reaches here.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }).start();
                    }
                } else {
                    showWarn("当前步骤已完成，请完成下一步");
                }
            }
        });

        binding.btFps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fps capture needs step two, since its loop uses qualityStart and
                // newQuality.length().
                if (!binding.btQuality.isSelected()) {
                    showWarn("请完成上一个步骤");
                    return;
                }
                if (!binding.btFps.isSelected()) {
                    String path = String.format(Path.USER_DEFINE_CONFIG.get(), mPackageName);
                    if (Utils.fileCheck(requireContext(), path)) {
                        BottomSheetDialog dialog = loadDialog();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                UltraFile ultraFile = UltraFile.file(path);
                                byte[] bytes;
                                try {
                                    bytes = ultraFile.readBytes();
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                                String newHex = StringUtils.byteToHex(bytes);
                                // Diffs against the step one snapshot, not the file as it stood
                                // after step two, leaving out the quality block, which the game
                                // may keep or reset when the fps changes.
                                if (newHex.length() == startCode.length()) {
                                    int start = -1, end = -1;
                                    for (int i = 0; i < newHex.length(); i += 2) {
                                        // Skips the recorded quality span. Example: qualityStart
                                        // 100 with 32 characters skips hex offsets 100 through 130
                                        // and compares only the bytes around them.
                                        if ((i < qualityStart || i >= qualityStart + newQuality.length())
                                                && !newHex.substring(i, i + 2).equals(startCode.substring(i, i + 2))) {
                                            if (start == -1) {
                                                start = i;
                                            }
                                            end = i;
                                        }
                                    }
                                    if (start == -1) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showWarn("数据没有变动，是否更改了设置");
                                            }
                                        });
                                    } else if ((end - start) == 30) {
                                        fpsStart = start;
                                        newFps = newHex.substring(start, end + 2);
                                        oldFps = startCode.substring(start, end + 2);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                binding.btFps.setSelected(true);
                                                binding.btFps.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorPrimary)));
                                                binding.btFps.setText("已完成");
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showWarn("数据变动异常，请重新开始");
                                            }
                                        });
                                    }
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showWarn("数据变动过大，请重新进入开始");
                                        }
                                    });
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }).start();
                    }
                } else {
                    showWarn("当前步骤已完成，请点划掉游戏后台，再点击保存");
                }
            }
        });
        // Saving also goes through IsMember.checkAll before defineQuality runs.
        binding.btDefine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IsMember.checkAll(requireContext(), new IsMember.toClick() {
                    @Override
                    public void OnClick() {
                        defineQuality();
                    }
                });
            }
        });
        // Repair asks for confirmation first; only the confirm button starts the file work.
        binding.linFileRepair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDialogAlert alert = new ShowDialogAlert(requireContext());
                alert.setTitle("温馨提示");
                alert.setMessage("确定修复文件？修复后所有设置会重置");
                alert.setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                });
                alert.setDefineButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BottomSheetDialog dialog = loadDialog();
                        new Thread(() -> {
                            UltraFile udcFile = UltraFile.file(String.format(Path.UAM_REPAIR_UDC.get(), mPackageName));
                            // nextInt(900000) + 100000 yields 100000 to 999999, so the new name is
                            // always Config plus six digits.
                            String newName = "Config" + (new Random().nextInt(900000) + 100000);
                            // The entry at the repair path is moved to the random name in the same
                            // parent folder, and only a successful rename leads to the files being
                            // recreated.
                            if (udcFile.renameTo(udcFile.getParent() + "/" + newName)) {
                                // Seven ini names, each recreated below.
                                String[] fileName = {"UserDefineConfig.ini", "MemoryScalability.ini", "GameUserSettings.ini", "FrontEnd.ini", "Engine.ini", "DeviceQualityScalability.ini", "DeviceConsoleConfig.ini"};
                                for (String s : fileName) {
                                    // Each file goes under the original repair path plus
                                    // /Android/, the location just renamed away, so the game finds
                                    // fresh files there.
                                    UltraFile.file(String.format(Path.UAM_REPAIR_UDC.get(), mPackageName) + "/Android/" + s).createNewFileAnd();
                                }
                                runOnUiThread(() -> {
                                    dialog.dismiss();
                                    showInfo("修复成功，请重新启动一次暗区突围");
                                });
                            } else {
                                runOnUiThread(() -> {
                                    dialog.dismiss();
                                    showError("修复失败");
                                });
                            }
                        }).start();
                    }
                });
                alert.show();
            }
        });
        return binding;
    }

    /**
     * Nothing is loaded lazily; all setup happens when the binding is created.
     */
    @Override
    public void InitLazy() {
    }

    /**
     * Checks the three steps in order through the stored strings, not the button states, and warns
     * about the first one missing.
     */
    private void defineQuality() {
        if (!TextUtils.isEmpty(startCode)) {
            if (!TextUtils.isEmpty(newQuality) && !TextUtils.isEmpty(oldQuality)) {
                if (!TextUtils.isEmpty(newFps) && !TextUtils.isEmpty(oldFps)) {
                    BottomSheetDialog dialog = loadDialog();
                    // Replacing spans with strings of the same length keeps both offsets valid for
                    // the second replace, so the result is the snapshot with exactly the two
                    // recorded blocks swapped in.
                    new Thread(() -> {
                        // Each block goes back at the offset where its step found it, so a run of
                        // the same bytes elsewhere stays as it is.
                        byte[] newByte = ByteArr.hexStrToBytes(new StringBuilder(startCode)
                                .replace(qualityStart, qualityStart + newQuality.length(), newQuality)
                                .replace(fpsStart, fpsStart + newFps.length(), newFps).toString());
                        // The file is overwritten from the step one snapshot, so any other byte
                        // the game changed after that snapshot goes back to its snapshot value;
                        // the boolean from writeBytes picks the message.
                        boolean isSaveOK = UltraFile.file(String.format(Path.USER_DEFINE_CONFIG.get(), mPackageName)).writeBytes(newByte);
                        runOnUiThread(() -> {
                            dialog.dismiss();
                            if (isSaveOK) {
                                showInfo("保存成功");
                            } else {
                                showError("保存失败");
                            }
                        });
                    }).start();
                } else {
                    showWarn("步骤③ 未完成");
                }
            } else {
                showWarn("步骤② 未完成");
            }
        } else {
            showWarn("步骤① 未完成");
        }
    }
}
