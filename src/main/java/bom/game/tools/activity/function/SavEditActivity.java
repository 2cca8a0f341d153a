/*
 * Edits the entries of one save file, whose path comes from the "fileSav" intent extra, limited to
 * the "SettingConfig_C" section handled by SavNewUtils. loadSavData reads the entries on a
 * background thread and installs a new adapter. A popup menu offers save, refresh and compare.
 * Compare rereads the file and merges it into the shown list, marking changed and new entries, and
 * sets isContrast. While isContrast is set, saving is refused until a successful refresh clears
 * it. Each background task posts its result back with runOnUiThread.
 */
package bom.game.tools.activity.function;

import android.os.Bundle;
import android.view.Menu;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;

import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.adapter.normal.SavEditorAdapter;
import bom.game.tools.databinding.ActivitySavEditBinding;
import bom.game.tools.item.SavEditorItem;
import bom.game.tools.util.SavNewUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class SavEditActivity extends BaseAppCompatActivity {

    private ActivitySavEditBinding mBinding;
    /**
     * Null until the first load succeeds; save and compare both refuse to run while it is null.
     */
    private SavEditorAdapter mSavEditorAdapter;
    /**
     * Read from the intent in onCreate before the first load, which reads it on its own thread.
     */
    private String fileSav;
    /**
     * Set by compare and cleared only when loadSavData succeeds.
     */
    private boolean isContrast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivitySavEditBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mBinding.ivBack.setOnClickListener(v -> finish());

        mBinding.ivMore.setOnClickListener(v -> {
            // A fresh popup is built on each click, so the three menu entries are always added to
            // an empty menu.
            PopupMenu popupMenu = new PopupMenu(this, v);
            Menu menu = popupMenu.getMenu();
            menu.add("保存").setOnMenuItemClickListener(item -> {
                if (mSavEditorAdapter == null) {
                    showError("未知异常");
                } else {
                    // After compare the list mixes file values, new-value marks and appended
                    // entries, so writing it back is blocked.
                    if (isContrast) {
                        showWarn("对比数据的情况下无法保存");
                    } else {
                        BottomSheetDialog dialog = loadDialog();
                        new Thread(() -> {
                            boolean saved;
                            try {
                                // Writes the adapter's current list under the same section name
                                // that loadSavData reads.
                                saved = SavNewUtils.setSavEditor(fileSav, "SettingConfig_C", mSavEditorAdapter.getLists());
                            } catch (Exception e) {
                                runOnUiThread(() -> showError(e.getMessage()));
                                saved = false;
                            }
                            // The result is copied into a final local because the lambda below
                            // cannot capture the reassigned variable.
                            boolean finalSaved = saved;
                            runOnUiThread(() -> {
                                dialog.dismiss();
                                if (finalSaved) {
                                    showInfo("保存成功");
                                } else {
                                    showError("保存失败");
                                }
                            });
                        }).start();
                    }
                }
                return true;
            });
            // Refresh builds a new adapter, dropping unsaved edits and compare marks and clearing
            // compare mode.
            menu.add("刷新").setOnMenuItemClickListener(item -> {
                loadSavData();
                return true;
            });
            menu.add("对比").setOnMenuItemClickListener(item -> {
                if (mSavEditorAdapter != null) {
                    // The flag is set before the read, so saving stays blocked even if the reread
                    // fails.
                    isContrast = true;
                    BottomSheetDialog dialog = loadDialog();
                    // The current list is kept and the adapter shows an empty one while the merge
                    // changes these same items off the UI thread.
                    List<SavEditorItem> lists = mSavEditorAdapter.getLists();
                    mSavEditorAdapter.setLists(new ArrayList<>());
                    new Thread(() -> {
                        List<SavEditorItem> editorLists;
                        try {
                            // A failed reread gives an empty list, so no item is marked and none
                            // is added.
                            editorLists = SavNewUtils.getSavEditor(fileSav, "SettingConfig_C");
                        } catch (Exception e) {
                            editorLists = new ArrayList<>();
                        }
                        // Each shown item is paired with the first file entry that has the same
                        // title; the paired entry is removed so it is not later treated as new and
                        // cannot pair twice. Example: shown A=1, B=2 and file A=1, B=3, C=5 give B
                        // a new value of 3, leave A unmarked and leave C over.
                        for (int i = 0; i < lists.size(); i++) {
                            SavEditorItem listItem = lists.get(i);
                            String title = listItem.getTitle();
                            for (int j = 0; j < editorLists.size(); j++) {
                                SavEditorItem editorItem = editorLists.get(j);
                                if (!editorItem.getTitle().equals(title)) continue;
                                if (!editorItem.getValue().equals(listItem.getValue())) {
                                    listItem.setNewValue(editorItem.getValue());
                                }
                                editorLists.remove(j);
                                break;
                            }
                        }
                        // Leftover entries exist in the file but not in the shown list; they are
                        // flagged as new and appended, so in the example C ends up last. Shown
                        // items with no match in the file stay unmarked.
                        if (!editorLists.isEmpty()) {
                            for (int i = 0; i < editorLists.size(); i++) {
                                editorLists.get(i).setNewSav(true);
                            }
                            lists.addAll(editorLists);
                        }
                        runOnUiThread(() -> {
                            mSavEditorAdapter.setLists(lists);
                            dialog.dismiss();
                        });
                    }).start();
                } else {
                    showError("未知异常");
                }
                return true;
            });
            popupMenu.show();
        });
        fileSav = getIntent().getStringExtra("fileSav");
        loadSavData();
    }

    /**
     * On failure the existing adapter and compare state stay as they were and only the exception
     * message is shown; no loading dialog is used here.
     */
    private void loadSavData() {
        new Thread(() -> {
            try {
                List<SavEditorItem> editorLists = SavNewUtils.getSavEditor(fileSav, "SettingConfig_C");
                runOnUiThread(() -> {
                    isContrast = false;
                    // Each successful load installs a new layout manager and a new adapter rather
                    // than updating the old one.
                    mBinding.rvSav.setLayoutManager(new LinearLayoutManager(this));
                    mSavEditorAdapter = new SavEditorAdapter(this, editorLists);
                    mBinding.rvSav.setAdapter(mSavEditorAdapter);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    showError(e.getMessage());
                });
            }
        }).start();
    }

}
