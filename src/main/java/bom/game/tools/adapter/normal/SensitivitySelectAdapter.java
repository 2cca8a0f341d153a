/*
 * Lists fixed group titles from a string array and passes the tapped one to a callback supplied by
 * the caller. One click listener is set per holder when it is created. It reads the row's position
 * from the tag that onBindViewHolder writes, so the index it uses and the title shown come from
 * the same binding.
 */
package bom.game.tools.adapter.normal;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import bom.game.tools.adapter.BaseAdapter;
import bom.game.tools.adapter.ViewHolder;
import bom.game.tools.databinding.ItemSensitivitySelectBinding;

/**
 * The sensitivity groups to choose from. Tapping a row passes its title to the OnClick.
 */
public class SensitivitySelectAdapter extends BaseAdapter<ItemSensitivitySelectBinding> {

    /**
     * Callback for a tapped row; it receives the title string itself, not its index.
     */
    public interface OnClick {
        void onClick(String title);
    }

    /**
     * Stored as given. Its length fixes the row count, and every index must stay valid while rows
     * are shown.
     */
    private final String[] items;
    private final OnClick onClick;

    public SensitivitySelectAdapter(Activity activity, String[] items, OnClick onClick) {
        super(activity);
        this.items = items;
        this.onClick = onClick;
    }

    @Override
    public ViewHolder<ItemSensitivitySelectBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemSensitivitySelectBinding bind = ItemSensitivitySelectBinding.inflate(LayoutInflater.from(mContext));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bind.getRoot().setLayoutParams(layoutParams);
        ViewHolder<ItemSensitivitySelectBinding> holder = new ViewHolder<ItemSensitivitySelectBinding>(bind);
        holder.itemView.setOnClickListener(v -> {
            // This is the position last bound to this holder, so items[position] is the same title
            // that tvTitle shows.
            int position = (int) holder.itemView.getTag();
            onClick.onClick(items[position]);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder<ItemSensitivitySelectBinding> holder, int position) {
        holder.itemView.setTag(position);
        holder.view.tvTitle.setText(items[position]);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

}
