/*
 * Shows sav keys with editable values. The caller sets or replaces the list, edits are written
 * into the items, and getLists returns them for saving. After a compare, each row also shows a
 * note: the file's value where it differs, or a mark for keys that exist only in the file. The row
 * position kept in the view tag lets one watcher per holder follow a row through reuse.
 */
package bom.game.tools.adapter.normal;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bom.game.tools.adapter.BaseAdapter;
import bom.game.tools.adapter.ViewHolder;
import bom.game.tools.databinding.ItemSavEditorBinding;
import bom.game.tools.item.SavEditorItem;

import java.util.List;

/**
 * Sav editor rows: the key, its editable value, and after a compare the differing file value or a
 * "新增" mark for rows found only in the file. Edits are written back to the row's item.
 */
public class SavEditorAdapter extends BaseAdapter<ItemSavEditorBinding> {

    /**
     * Not final, because setLists swaps in a new list, e.g. after a compare.
     */
    private List<SavEditorItem> lists;

    public SavEditorAdapter(Activity activity, List<SavEditorItem> lists) {
        super(activity);
        this.lists = lists;
    }

    /**
     * Returns the live backing list, edits included.
     */
    public List<SavEditorItem> getLists() {
        return lists;
    }

    /**
     * Replaces the whole list, kept as is, and redraws every row.
     */
    public void setLists(List<SavEditorItem> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder<ItemSavEditorBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root gets explicit full width and content height on
        // the next lines.
        ItemSavEditorBinding bind = ItemSavEditorBinding.inflate(LayoutInflater.from(mContext));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bind.getRoot().setLayoutParams(layoutParams);
        ViewHolder<ItemSavEditorBinding> holder = new ViewHolder<ItemSavEditorBinding>(bind);
        // Set once per holder. The position comes from the tag written in onBindViewHolder before
        // the text is set, so the edit always reaches the item the row currently shows.
        bind.edValue.addTextChangedListener(new TextWatcher() {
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
                int position = (int) holder.itemView.getTag();
                // setText in onBindViewHolder also lands here and writes the item's own value back
                // into it, which changes nothing.
                lists.get(position).setValue(s.toString());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder<ItemSavEditorBinding> holder, int position) {
        holder.itemView.setTag(position);
        SavEditorItem item = lists.get(position);
        holder.view.tvTitle.setText(item.getTitle());
        holder.view.edValue.setText(item.getValue());
        // A differing file value takes precedence over the new-key mark.
        if (item.getNewValue() != null) {
            holder.view.tvValue.setText("文件中：" + item.getNewValue());
            holder.view.tvValue.setVisibility(View.VISIBLE);
        } else if (item.isNewSav()) {
            holder.view.tvValue.setText("新增");
            holder.view.tvValue.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly, because a reused holder would otherwise keep the previous row's
            // note.
            holder.view.tvValue.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

}
