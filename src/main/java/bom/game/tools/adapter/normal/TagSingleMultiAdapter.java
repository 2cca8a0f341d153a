package bom.game.tools.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import bom.game.tools.adapter.BaseAdapter;
import bom.game.tools.adapter.ViewHolder;
import bom.game.tools.databinding.ItemTagBinding;

import java.util.HashSet;
import java.util.Set;

/**
 * A row of tag chips with single or multiple choice. positionSet holds the selected positions; a
 * selected chip is shown through setSelected(true). Single choice: a tap selects that tag only.
 * Multiple choice: a tap toggles that tag.
 */
public class TagSingleMultiAdapter extends BaseAdapter<ItemTagBinding> {

    public final Set<Integer> positionSet = new HashSet<>();
    private final String[] tags;
    private final boolean multi;

    /**
     * The last argument is 0 at every call site and means that no tag is selected at start:
     * positionSet begins empty, so the callers' "exactly one selected" check fails until the user
     * picks a tag. No other value is given a meaning.
     */
    public TagSingleMultiAdapter(Context context, String[] tags, boolean multi, int selected) {
        super(context);
        this.tags = tags;
        this.multi = multi;
    }

    @Override
    public ViewHolder<ItemTagBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemTagBinding bind = ItemTagBinding.inflate(LayoutInflater.from(mContext));
        // No root params: the callers' FlexboxLayoutManager gives its own (it casts them to FlexItem).
        ViewHolder<ItemTagBinding> holder = new ViewHolder<ItemTagBinding>(bind);
        holder.itemView.setOnClickListener(v -> {
            int position = (int) holder.itemView.getTag();
            if (multi) {
                if (!positionSet.remove(position)) {
                    positionSet.add(position);
                }
            } else {
                positionSet.clear();
                positionSet.add(position);
            }
            notifyDataSetChanged();
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder<ItemTagBinding> holder, int position) {
        holder.itemView.setTag(position);
        holder.view.aliveTypeTv.setText(tags[position]);
        holder.view.aliveTypeTv.setSelected(positionSet.contains(position));
    }

    @Override
    public int getItemCount() {
        return tags.length;
    }

}
