/*
 * Lists GamesItem entries; a tap opens GameActivity only when three checks pass. A file mode must
 * be chosen, the game must support that mode, and the mode's permission must currently be held.
 * The mode is read from the default MMKV store under UltraFileModel on every bind and every click,
 * and notifyAllItem rebinds the rows so cvSupport reflects a changed mode. Each failed check shows
 * its own dialog, whose confirm button opens SelectFileModelActivity with the game's package name.
 */
package bom.game.tools.adapter.normal;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bom.game.tools.App;
import bom.game.tools.activity.normal.GameActivity;
import bom.game.tools.activity.normal.SelectFileModelActivity;
import bom.game.tools.adapter.BaseAdapter;
import bom.game.tools.adapter.ViewHolder;
import bom.game.tools.databinding.ItemGameBinding;
import bom.game.tools.item.GamesItem;
import bom.game.tools.util.ShowDialogAlert;

import com.exclusive.order.ultra.file.UltraFile;
import com.exclusive.order.ultra.file.utils.ShizukuUtil;
import com.tencent.mmkv.MMKV;

import java.util.List;

public class GameFragmentGameAdapter extends BaseAdapter<ItemGameBinding> {

    private final List<GamesItem> list;

    public GameFragmentGameAdapter(Context context, List<GamesItem> list) {
        super(context);
        this.list = list;
    }

    /**
     * Rebinds every row without changing the count, so each row's cvSupport visibility is worked
     * out again against the stored mode.
     */
    public void notifyAllItem() {
        notifyItemRangeChanged(0, list.size());
    }

    @Override
    public ViewHolder<ItemGameBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemGameBinding bind = ItemGameBinding.inflate(LayoutInflater.from(mContext));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bind.getRoot().setLayoutParams(layoutParams);
        ViewHolder<ItemGameBinding> itemGameBindingViewHolder = new ViewHolder<ItemGameBinding>(bind);
        // The listener is attached once per holder and finds its item through the tag written in
        // onBindViewHolder, so it follows whichever position the holder was last bound to.
        itemGameBindingViewHolder.itemView.setOnClickListener(v -> {
            final int position = (int) itemGameBindingViewHolder.itemView.getTag();
            final GamesItem item = list.get(position);
            // The value -1 is the default when no mode has been stored, and it is handled as "not
            // chosen".
            int selectModel = MMKV.defaultMMKV().decodeInt("UltraFileModel", -1);
            // The checks run in a fixed order: chosen, then supported, then permitted. For
            // example, mode 1 on a game whose isDoc is false shows the unsupported dialog without
            // ever checking the doc permission.
            if (selectModel != -1) {
                if (isSupportFileModel(item, selectModel)) {
                    if (isFileModelPermission(selectModel, item.getPackageName())) {
                        final Intent intent = new Intent(mContext, GameActivity.class);
                        intent.putExtra("activityNumber", item.getActivityNumber());
                        intent.putExtra("label", item.getLabel());
                        intent.putExtra("packageName", item.getPackageName());
                        App.setGamePackageName(item.getPackageName());
                        mContext.startActivity(intent);
                    } else {
                        noFileModelPermission(item.getPackageName());
                    }
                } else {
                    noSupportFileModel(item.getPackageName());
                }
            } else {
                noSelectFileModel(item.getPackageName());
            }
        });
        return itemGameBindingViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder<ItemGameBinding> holder, int position) {
        holder.itemView.setTag(position);
        final GamesItem item = list.get(position);
        holder.view.ivIcon.setImageDrawable(item.getDrawable());
        // The label and the tag are joined with no separator.
        String name = item.getLabel() + item.getTag();
        holder.view.tvName.setText(name);
        holder.view.tvPackage.setText(item.getPackageName());
        // When no mode is stored, -1 falls to the default case of isSupportFileModel, so cvSupport
        // is hidden for every game.
        final int selectModel = MMKV.defaultMMKV().decodeInt("UltraFileModel", -1);
        final boolean supportFileModel = isSupportFileModel(item, selectModel);
        if (supportFileModel) {
            holder.view.cvSupport.setVisibility(View.VISIBLE);
        } else {
            holder.view.cvSupport.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The three dialog helpers differ only in their message. Each cancel button only dismisses the
     * dialog, and each confirm button passes gamePkg to SelectFileModelActivity before dismissing.
     */
    private void noFileModelPermission(String gamePkg) {
        final ShowDialogAlert alert = new ShowDialogAlert(mContext);
        alert.setTitle("温馨提示");
        alert.setMessage("当前操作模式权限异常，请前往重新选择操作模式");
        alert.setCancelButton("取消", v -> alert.dismiss());
        alert.setDefineButton("前往", v -> {
            final Intent intent = new Intent(mContext, SelectFileModelActivity.class);
            intent.putExtra("packageName", gamePkg);
            mContext.startActivity(intent);
            alert.dismiss();
        });
        alert.show();
    }

    private void noSupportFileModel(String gamePkg) {
        final ShowDialogAlert alert = new ShowDialogAlert(mContext);
        alert.setTitle("温馨提示");
        alert.setMessage("当前操作模式不支持当前游戏，请前往选择操作模式");
        alert.setCancelButton("取消", v -> alert.dismiss());
        alert.setDefineButton("前往", v -> {
            final Intent intent = new Intent(mContext, SelectFileModelActivity.class);
            intent.putExtra("packageName", gamePkg);
            mContext.startActivity(intent);
            alert.dismiss();
        });
        alert.show();
    }

    private void noSelectFileModel(String gamePkg) {
        final ShowDialogAlert alert = new ShowDialogAlert(mContext);
        alert.setTitle("温馨提示");
        alert.setMessage("未选择文件操作模式，请前往选择操作模式");
        alert.setCancelButton("取消", v -> alert.dismiss());
        alert.setDefineButton("前往", v -> {
            final Intent intent = new Intent(mContext, SelectFileModelActivity.class);
            intent.putExtra("packageName", gamePkg);
            mContext.startActivity(intent);
            alert.dismiss();
        });
        alert.show();
    }

    /**
     * Maps a mode to its permission check. Mode 0 accepts either all-file or storage permission, 1
     * needs doc permission for this package, 2 needs Shizuku permission, and 3 needs root. Any
     * other value returns false.
     */
    private boolean isFileModelPermission(int mode, String packageName) {
        switch (mode) {
            case 0: {
                return UltraFile.hasAllFilePermission() || UltraFile.hasStoragePermission();
            }
            case 1: {
                return UltraFile.hasDocPermission(packageName);
            }
            case 2: {
                // Both parts are required: holding the Shizuku permission is not enough if
                // ShizukuUtil returns no file service.
                return UltraFile.hasShizukuPermission() && ShizukuUtil.getShizukuFileService() != null;
            }
            case 3: {
                return UltraFile.hasRootPermission();
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Uses the same mode numbers as isFileModelPermission, so a mode added to one switch needs a
     * matching case in the other, or it falls to false.
     */
    private boolean isSupportFileModel(GamesItem item, int mode) {
        switch (mode) {
            case 0: {
                return item.isFile();
            }
            case 1: {
                return item.isDoc();
            }
            case 2: {
                return item.isShell();
            }
            case 3: {
                return item.isRoot();
            }
            default: {
                return false;
            }
        }
    }

}
