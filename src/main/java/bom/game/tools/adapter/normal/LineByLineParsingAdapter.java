/*
 * Shows ini lines as editable rows. The caller gives the list, the adapter writes each edit into
 * the matching item, and getLists hands the edited list back for saving. Each row's position is
 * stored in its view tag so that a recycled holder's single watcher updates the right item.
 */
package bom.game.tools.adapter.normal;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import bom.game.tools.adapter.BaseAdapter;
import bom.game.tools.adapter.ViewHolder;
import bom.game.tools.databinding.ItemLineByLineParsingBinding;
import bom.game.tools.item.LineByLineParsingItem;

import java.util.List;

/**
 * One editable row per ini line, numbered from 1. Edits are written back to the row's item.
 */
public class LineByLineParsingAdapter extends BaseAdapter<ItemLineByLineParsingBinding> {

    /**
     * Not final, because setLists swaps in a new list.
     */
    private List<LineByLineParsingItem> lists;

    public LineByLineParsingAdapter(Activity activity, List<LineByLineParsingItem> lists) {
        super(activity);
        this.lists = lists;
    }

    /**
     * Returns the live backing list, edits included.
     */
    public List<LineByLineParsingItem> getLists() {
        return lists;
    }

    /**
     * Replaces the whole list, kept as is, and redraws every row.
     */
    public void setLists(List<LineByLineParsingItem> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder<ItemLineByLineParsingBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root gets explicit full width and content height on
        // the next lines.
        ItemLineByLineParsingBinding bind = ItemLineByLineParsingBinding.inflate(LayoutInflater.from(mContext));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bind.getRoot().setLayoutParams(layoutParams);
        ViewHolder<ItemLineByLineParsingBinding> holder = new ViewHolder<ItemLineByLineParsingBinding>(bind);
        // Set once per holder. The position comes from the tag written in onBindViewHolder before
        // the text is set, so the edit always reaches the item the row currently shows.
        bind.edText.addTextChangedListener(new TextWatcher() {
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
                // setText in onBindViewHolder also lands here and writes the item's own value back
                // into the item, which changes nothing.
                int position = (int) holder.itemView.getTag();
                // Every keystroke replaces the item's whole value with the field's full text.
                lists.get(position).setValue(s.toString());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder<ItemLineByLineParsingBinding> holder, int position) {
        holder.itemView.setTag(position);
        // Line numbers are 1-based: position 0 shows "1".
        holder.view.tvLines.setText(String.valueOf(position + 1));
        holder.view.edText.setText(lists.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

}
