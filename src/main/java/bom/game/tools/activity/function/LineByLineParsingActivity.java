/*
 * Shows the decrypted lines of the current game's custom ini file as a list, and writes them back
 * encrypted. initFileText reads the file on a background thread, decrypts it, splits it on "\n"
 * and stops at the first line containing the "[BackUp DeviceProfile]" marker. The resulting list
 * goes into the shared adapter field, which is created on the first load and refilled after that.
 * Save joins the adapter's values with "\n", encrypts them, rereads the file to keep what follows
 * the marker, and writes both back. Copy joins the values the same way and puts them on the
 * clipboard.
 */
package bom.game.tools.activity.function;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import bom.game.tools.App;
import bom.game.tools.Path;
import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.adapter.normal.LineByLineParsingAdapter;
import bom.game.tools.databinding.ActivityLineByLineParsingBinding;
import bom.game.tools.item.LineByLineParsingItem;
import bom.game.tools.util.CodeEncryption;
import bom.game.tools.util.StringUtils;

import com.exclusive.order.ultra.file.UltraFile;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class LineByLineParsingActivity extends BaseAppCompatActivity {

    private ActivityLineByLineParsingBinding mBinding;
    /**
     * Stays null until a read succeeds, so save and copy report an error instead of running when
     * the first load failed.
     */
    private LineByLineParsingAdapter mLineByLineParsingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityLineByLineParsingBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mBinding.ivBack.setOnClickListener(v -> finish());
        // The layout manager is set before initFileText so the adapter can be attached later from
        // its UI callback.
        mBinding.rvList.setLayoutManager(new LinearLayoutManager(this));
        initFileText();
        mBinding.ivSave.setOnClickListener(v -> {
            if (mLineByLineParsingAdapter == null) {
                showError("异常错误");
                return;
            }
            // Every exit path of the thread below dismisses this dialog through runOnUiThread.
            BottomSheetDialog dialog = loadDialog();
            new Thread(() -> {
                StringBuilder builder = new StringBuilder();
                List<LineByLineParsingItem> lists = mLineByLineParsingAdapter.getLists();
                // The separator goes only between entries, so values "a", "b", "c" give "a\nb\nc"
                // with no trailing newline, matching the split in initFileText.
                for (int i = 0; i < lists.size(); i++) {
                    if (i != 0) {
                        builder.append("\n");
                    }
                    builder.append(lists.get(i).getValue());
                }
                // The path comes from formatting the template with the game package name, the same
                // way initFileText builds it.
                UltraFile file = UltraFile.file(String.format(Path.USER_CUSTOM_INI.get(), App.getGamePackageName()));
                String encrypted = CodeEncryption.encryption(builder.toString());
                String text = null;
                // A read failure is swallowed and leaves text null, which the isEmpty check below
                // turns into an error.
                try {
                    text = file.readString();
                } catch (Exception ignored) {

                }
                // An empty or unreadable file stops the save before any write, so the file is not
                // replaced by content lacking its tail section.
                if (TextUtils.isEmpty(text)) {
                    runOnUiThread(() -> {
                        showError("文件不存在/权限异常，请前往修复文件");
                        dialog.dismiss();
                    });
                    return;
                }
                // With a null end marker, the piece returned here is what gets written back right
                // after the marker.
                String backUp = StringUtils.cutText(text, "[BackUp DeviceProfile]", null);
                if (TextUtils.isEmpty(backUp)) {
                    runOnUiThread(() -> {
                        showError("BackUp DeviceProfile 读取失败");
                        dialog.dismiss();
                    });
                    return;
                }
                // The new content is the encrypted list, a newline, the marker, then the tail as
                // it was read from the file, without encrypting it again.
                boolean saved = file.writeString(encrypted + "\n[BackUp DeviceProfile]" + backUp);
                runOnUiThread(() -> {
                    if (saved) {
                        showInfo("保存成功");
                    } else {
                        showError("保存失败");
                    }
                    dialog.dismiss();
                });
            }).start();
        });
        // Reloading replaces the shown rows, so edits not yet saved are dropped.
        mBinding.ivRefresh.setOnClickListener(v -> initFileText());
        mBinding.ivCopy.setOnClickListener(v -> {
            if (mLineByLineParsingAdapter == null) {
                showError("异常错误");
                return;
            }
            // The join matches the one in save, but the text is not encrypted.
            StringBuilder builder = new StringBuilder();
            List<LineByLineParsingItem> lists = mLineByLineParsingAdapter.getLists();
            for (int i = 0; i < lists.size(); i++) {
                if (i != 0) {
                    builder.append("\n");
                }
                builder.append(lists.get(i).getValue());
            }
            String text = builder.toString();
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("label", text);
            cm.setPrimaryClip(clipData);
            showInfo("复制成功");
        });
    }


    /**
     * Loads the list from the file; it may run again from refresh, reusing the existing adapter.
     */
    private void initFileText() {
        BottomSheetDialog dialog = loadDialog();
        // Clears the shown rows straight away, so if the read fails the list stays empty rather
        // than showing stale data.
        if (mLineByLineParsingAdapter != null) {
            mLineByLineParsingAdapter.setLists(new ArrayList<>());
        }
        new Thread(() -> {
            List<LineByLineParsingItem> lists = new ArrayList<>();
            UltraFile file = UltraFile.file(String.format(Path.USER_CUSTOM_INI.get(), App.getGamePackageName()));
            String text = null;
            try {
                text = file.readString();
            } catch (Exception ignored) {

            }
            // Covers both a failed read (null) and an empty file; on this path no adapter is
            // created, so save and copy keep refusing.
            if (TextUtils.isEmpty(text)) {
                runOnUiThread(() -> {
                    dialog.dismiss();
                    showError("数据异常");
                });
                return;
            }
            // The whole file is decrypted, but lines from the marker onward are dropped, so
            // "a\nb\n[BackUp DeviceProfile]x" yields rows "a" and "b".
            String decrypted = CodeEncryption.decrypt(text);
            for (String s : decrypted.split("\n")) {
                if (s.contains("[BackUp DeviceProfile]")) {
                    break;
                }
                lists.add(new LineByLineParsingItem(s));
            }
            runOnUiThread(() -> {
                // The first successful load creates and attaches the adapter; later loads only
                // swap its list.
                if (mLineByLineParsingAdapter == null) {
                    mLineByLineParsingAdapter = new LineByLineParsingAdapter(this, lists);
                    mBinding.rvList.setAdapter(mLineByLineParsingAdapter);
                } else {
                    mLineByLineParsingAdapter.setLists(lists);
                }
                dialog.dismiss();
            });
        }).start();
    }
}
