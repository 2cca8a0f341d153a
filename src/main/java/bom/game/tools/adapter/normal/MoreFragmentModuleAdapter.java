/*
 * Shows the tools grid from a caller-given list of items, each with an icon, a name and an
 * activity class. The row's position is kept in the view tag so that the click listener, set once
 * per holder, starts the activity of whatever entry the row shows at that moment.
 */
package bom.game.tools.adapter.normal;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import bom.game.tools.adapter.BaseAdapter;
import bom.game.tools.adapter.ViewHolder;
import bom.game.tools.databinding.ItemModuleBinding;
import bom.game.tools.item.ModuleItem;

import java.util.List;

/**
 * Tools grid. Tapping an entry opens its activity.
 */
public class MoreFragmentModuleAdapter extends BaseAdapter<ItemModuleBinding> {

    private final List<ModuleItem> lists;

    public MoreFragmentModuleAdapter(Context context, List<ModuleItem> lists) {
        super(context);
        // Kept by reference, not copied.
        this.lists = lists;
    }

    @Override
    public ViewHolder<ItemModuleBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root gets explicit full width and content height on
        // the next lines.
        ItemModuleBinding bind = ItemModuleBinding.inflate(LayoutInflater.from(mContext));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bind.getRoot().setLayoutParams(layoutParams);
        ViewHolder<ItemModuleBinding> itemModuleBindingViewHolder = new ViewHolder<ItemModuleBinding>(bind);
        itemModuleBindingViewHolder.itemView.setOnClickListener(v -> {
            final int position = (int) itemModuleBindingViewHolder.itemView.getTag();
            // The item supplies the activity class, and the intent is started from the adapter's
            // context.
            mContext.startActivity(new Intent(mContext, lists.get(position).getActivity()));
        });
        return itemModuleBindingViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder<ItemModuleBinding> itemModuleBindingViewHolder, int position) {
        // Written on every bind, so a reused holder's click opens the new entry.
        itemModuleBindingViewHolder.itemView.setTag(position);
        final ModuleItem item = lists.get(position);
        itemModuleBindingViewHolder.view.ivIcon.setImageResource(item.getIcon());
        itemModuleBindingViewHolder.view.tvName.setText(item.getName());
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

}
