/*
 * Text editor for one or more files passed as a comma-separated "fileList" intent extra. Loading
 * and saving run on worker threads through UltraFile and post their results back with
 * runOnUiThread. mPath is the shared state and names the file that is both shown and saved.
 * UserCustom.ini is handled specially: on load it is decrypted with CodeEncryption and cut before
 * its backup section, and on save it is re-encrypted with that section appended again. A
 * line-number gutter is recomputed on each edit, and a label menu switches between the given
 * files.
 */
package bom.game.tools.activity.function;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.widget.PopupMenu;

import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.databinding.ActivityCodeEditBinding;
import bom.game.tools.util.CodeEncryption;
import bom.game.tools.util.StringUtils;

import com.exclusive.order.ultra.file.UltraFile;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeEditActivity extends BaseAppCompatActivity {

    private ActivityCodeEditBinding mBinding;
    /**
     * Path of the file being edited; the label menu writes it on the UI thread, and it is read by
     * save, by loadString and by the guard in setEditorText.
     */
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityCodeEditBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mBinding.ivBack.setOnClickListener(v -> finish());
        String fileList = getIntent().getStringExtra("fileList");
        // A missing or empty list leaves nothing to edit, so the activity closes before any
        // listener is set.
        if (fileList == null) {
            finish();
            return;
        }
        if (fileList.isEmpty()) {
            finish();
            return;
        }
        // The first path opens first; for example, "a/x.ini,b/y.ini" starts on a/x.ini.
        String[] paths = fileList.split(",");
        mPath = paths[0];
        loadString();
        // Entries are keyed by bare file name, so two paths with the same name keep only the last
        // one, and HashMap order means the label menu need not follow the list order.
        Map<String, String> pathsByName = new HashMap<>();
        for (String s : paths) {
            File file = new File(s);
            pathsByName.put(file.getName(), s);
        }
        mBinding.ivMore.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(this, v);
            Menu menu = popupMenu.getMenu();
            menu.add("保存").setOnMenuItemClickListener(item -> {
                BottomSheetDialog bottomSheetDialog = loadDialog();
                // The read and write run off the UI thread; the loading sheet stays up until a
                // posted result dismisses it.
                new Thread(() -> {
                    String content = mBinding.edText.getText().toString();
                    UltraFile ultraFile = UltraFile.file(mPath);
                    // For UserCustom.ini the editor holds only the decrypted part before "[BackUp
                    // DeviceProfile]". Saving re-encrypts it and appends the backup section read
                    // from disk. A missing file or backup section stops the save before anything
                    // is written. The file is told by its name, as on loading.
                    if (new File(mPath).getName().equals("UserCustom.ini")) {
                        String encrypted = CodeEncryption.encryption(content);
                        String s = null;
                        try {
                            s = ultraFile.readString();
                        } catch (Exception e) {
                            //ignore
                        }
                        if (TextUtils.isEmpty(s)) {
                            runOnUiThread(() -> {
                                showError("文件不存在/权限异常");
                                bottomSheetDialog.dismiss();
                            });
                            return;
                        }
                        String backUp = StringUtils.cutText(s, "[BackUp DeviceProfile]", null);
                        if (TextUtils.isEmpty(backUp)) {
                            runOnUiThread(() -> {
                                showError("BackUp DeviceProfile 读取失败");
                                bottomSheetDialog.dismiss();
                            });
                            return;
                        }
                        // The marker goes once between the encrypted profile and backUp, which
                        // keeps the layout that loading cuts on.
                        content = encrypted + "\n[BackUp DeviceProfile]" + backUp;
                    }
                    // The boolean from writeString alone decides between the success toast and the
                    // failure toast.
                    boolean saved = ultraFile.writeString(content);
                    runOnUiThread(() -> {
                        if (saved) {
                            showInfo("保存成功");
                        } else {
                            showError("保存失败");
                        }
                        bottomSheetDialog.dismiss();
                    });
                }).start();
                return true;
            });
            // Refresh rereads mPath from disk, so unsaved edits in the editor are replaced.
            menu.add("刷新").setOnMenuItemClickListener(item -> {
                loadString();
                return true;
            });
            menu.add("复制").setOnMenuItemClickListener(item -> {
                String content = mBinding.edText.getText().toString();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", content);
                clipboard.setPrimaryClip(clip);
                showInfo("复制成功");
                return true;
            });
            popupMenu.show();
        });
        mBinding.tvLabel.setOnClickListener(v -> {
            Set<String> keySet = pathsByName.keySet();
            PopupMenu popupMenu = new PopupMenu(this, v);
            Menu menu = popupMenu.getMenu();
            for (String s : keySet) {
                menu.add(s).setOnMenuItemClickListener(item -> {
                    // Switching only changes mPath and reloads; unsaved edits to the previous file
                    // are lost once the new text arrives.
                    mPath = pathsByName.get(s);
                    loadString();
                    return true;
                });
            }
            popupMenu.show();
        });
        mBinding.edText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //ignore
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Line numbers are recounted off the UI thread on every edit: one number plus one
                // per newline, so "a\nb\n" gives 1, 2, 3. The thread counts a copy, and a count of
                // text edited since is dropped for the newer one.
                String text = s.toString();
                new Thread(() -> {
                    int index = 1;
                    StringBuilder stringBuilder = new StringBuilder();
                    // The first number is added before any match, so empty text still shows 1.
                    stringBuilder.append(1).append("\n");
                    Pattern newline = Pattern.compile("\n");
                    Matcher matcher = newline.matcher(text);
                    while (matcher.find()) {
                        index = index + 1;
                        stringBuilder.append(index).append("\n");
                    }
                    runOnUiThread(() -> {
                        if (text.equals(mBinding.edText.getText().toString())) {
                            mBinding.tvLines.setText(stringBuilder.toString());
                        }
                    });
                }).start();
            }
        });
    }

    /**
     * Reads the file at mPath on a worker thread and hands the result to setEditorText. The path
     * is copied first, so the thread, the label and the stale-load check stay tied to the file
     * that was requested even if mPath changes. A read failure puts the exception message in the
     * editor instead of the content. The label is the text after the last "/"; for example,
     * "/x/y/UserCustom.ini" gives "UserCustom.ini".
     */
    private void loadString() {
        String path = mPath;
        new Thread(() -> {
            UltraFile ultraFile = UltraFile.file(path);
            int index = path.lastIndexOf("/");
            String tag = path.substring(index + 1);
            String content;
            try {
                content = ultraFile.readString();
            } catch (Exception e) {
                content = e.getMessage();
            }
            // Only non-empty UserCustom.ini text is decrypted and trimmed to the part before the
            // backup marker, which is the same part that saving re-encrypts.
            if (!TextUtils.isEmpty(content) && tag.equals("UserCustom.ini")) {
                content = CodeEncryption.decrypt(content);
                content = StringUtils.cutText(content, null, "[BackUp DeviceProfile]");
            }
            setEditorText(content, tag, path);
        }).start();
    }

    /**
     * A load of a file switched away from meanwhile shows nothing, so the editor always holds the
     * file that saving writes.
     */
    private void setEditorText(String text, String tag, String path) {
        runOnUiThread(() -> {
            if (!path.equals(mPath)) {
                return;
            }
            mBinding.edText.setText(text);
            mBinding.tvLabel.setText(tag);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
