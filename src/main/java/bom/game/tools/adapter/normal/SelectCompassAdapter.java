/*
 * Shows SelectCompassItem images. A tap selects a compass; a long press toggles the item's tuck
 * state in a stored list. The selection is saved in the GameTools_Compass preferences and also
 * broadcast with CompassService.ACTION_SET_COMPASS, carrying compass_type (1 for pro, 0 otherwise)
 * and compass_id. The list under compass_list is a comma-delimited string that begins and ends
 * with a comma, so each id is matched as ,id, and never as part of a longer id.
 */
package bom.game.tools.adapter.normal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import bom.game.tools.adapter.BaseAdapter;
import bom.game.tools.adapter.ViewHolder;
import bom.game.tools.databinding.ItemSelectCompassBinding;
import bom.game.tools.item.SelectCompassItem;
import bom.game.tools.service.CompassService;
import bom.game.tools.util.ToastUtils;

import java.util.List;

public class SelectCompassAdapter extends BaseAdapter<ItemSelectCompassBinding> {

    private final Activity mContext;
    private final List<SelectCompassItem> data;
    private final SharedPreferences mSharedPreferences;
    /**
     * A single editor is created in the constructor and reused for every apply call in both
     * listeners.
     */
    private final SharedPreferences.Editor mEditor;

    public SelectCompassAdapter(Activity mContext, List<SelectCompassItem> data) {
        super(mContext);
        this.mContext = mContext;
        this.data = data;
        mSharedPreferences = mContext.getSharedPreferences("GameTools_Compass", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    @Override
    public ViewHolder<ItemSelectCompassBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        WindowManager wm = mContext.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        ItemSelectCompassBinding bind = ItemSelectCompassBinding.inflate(LayoutInflater.from(mContext));
        // Row height is a fifth of the screen width, so on a screen 1080 pixels wide each row is
        // 216 pixels tall.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, outMetrics.widthPixels / 5);
        bind.getRoot().setLayoutParams(layoutParams);
        ViewHolder<ItemSelectCompassBinding> holder = new ViewHolder<ItemSelectCompassBinding>(bind);
        holder.itemView.setOnClickListener(v -> {
            // The position comes from the tag written in onBindViewHolder, because this listener
            // is set once per holder and outlives any single bind.
            int position = (int) holder.itemView.getTag();
            SelectCompassItem item = data.get(position);
            //广播更新修改指针
            Intent broadcast = new Intent(CompassService.ACTION_SET_COMPASS);
            broadcast.putExtra("compass_type", item.isPro() ? 1 : 0);
            broadcast.putExtra("compass_id", item.getId());
            // The same type and id are written to preferences and put into the broadcast extras,
            // so the stored choice matches what the broadcast announces.
            mEditor.putInt("compass_type", item.isPro() ? 1 : 0).putInt("compass_id", item.getId()).apply();
            mContext.sendBroadcast(broadcast);
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = (int) holder.itemView.getTag();
            SelectCompassItem item = data.get(position);
            // The default is a lone comma, so appending an id plus a comma yields a well-formed
            // list such as ,7,.
            String compassTuckList = mSharedPreferences.getString("compass_list", ",");
            if (item.isTuck()) {
                if (compassTuckList.contains("," + item.getId() + ",")) {
                    // Replacing ,id, with a single comma keeps the delimiters around the
                    // neighbours: removing 7 from ,3,7,9, gives ,3,9,.
                    compassTuckList = compassTuckList.replace("," + item.getId() + ",", ",");
                }
                mEditor.putString("compass_list", compassTuckList).apply();
                ToastUtils.showInfo(mContext, "取消收藏");
                item.setTuck(false);
                notifyItemChanged(position);
            } else {
                // split keeps the leading empty string but drops trailing ones. For example, ,3,7,
                // splits into three parts and a lone comma splits into none. Length 5 is therefore
                // reached with four stored ids, and that is when the limit message appears.
                String[] split = compassTuckList.split(",");
                if (split.length == 5) {
                    ToastUtils.showWarn(mContext, "收藏上限");
                } else {
                    // Skips appending when the id is already present, so a stored list that
                    // disagrees with the item's tuck flag does not gain a duplicate.
                    if (!compassTuckList.contains("," + item.getId() + ",")) {
                        compassTuckList += item.getId() + ",";
                    }
                    mEditor.putString("compass_list", compassTuckList).apply();
                    ToastUtils.showInfo(mContext, "收藏成功");
                    item.setTuck(true);
                    notifyItemChanged(position);
                }
            }
            // Returning true consumes the long press, so the tap listener does not also fire and
            // select the compass.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder<ItemSelectCompassBinding> holder, int position) {
        holder.itemView.setTag(position);
        SelectCompassItem item = data.get(position);
        holder.view.ivCompass.setImageResource(item.getImage());
        holder.view.ivCompassPro.setVisibility(item.isPro() ? View.VISIBLE : View.GONE);
        holder.view.ivCompassTuck.setVisibility(item.isTuck() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
